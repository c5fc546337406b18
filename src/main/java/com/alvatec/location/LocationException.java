package com.alvatec.location;

/**
 * This exception is thrown in case that an error is encountered during a
 * location operation. The error code is one of the constants of this class.
 */
public class LocationException extends Exception {

    public static final int ERROR_SUCCESS = 0;
    public static final int NBI_ERROR_9002 = 9002;
    public static final int NBI_ERROR_NO_LOCATION_AVAILABLE = 9030;
    public static final int NBI_ERROR_GPS_TIMEOUT = 9031;
    public static final int NBI_ERROR_NETWORK_TIMEOUT = 9032;
    public static final int NBI_ERROR_GPS_TURNED_OFF = 9033;
    public static final int INTERNAL_SERVER_ERROR = 4003;
    public static final int NBI_NETWORK_ERROR2000 = 2000;
    public static final int NBI_ERROR_LOCATION_SETTING_OFF = 9035;
    public static final int NBI_ERROR9001 = 9001;

    /**
     * ERROR_SUCCESS is only the field default; the constructor always overwrites it.
     */
    private int errorCode = ERROR_SUCCESS;

    /**
     * Creates a location exception with error code.
     * 
     * @param errorCode
     *            error code.
     */
    public LocationException(int errorCode) {
        // No message is passed, so getMessage() returns null. Errors are told apart only by
        // getErrorCode().
        super();
        this.errorCode = errorCode;
    }

    /**
     * Returns the error code of location exception
     * 
     * @return errorcode error code.
     */
    public int getErrorCode() {
        return errorCode;
    }
}
