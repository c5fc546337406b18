/*
 * Wraps an NBException in a checked exception and carries a set of integer error codes as public
 * constants. The wrapping constructor casts its argument and stores it. getErrorCode(), toString()
 * and getInternalObject() all read that one stored object rather than any state of their own.
 */
package com.alvatec.common;

import com.jalnetec.nb.NBException;

/**
 * <p>
 * The NBIException class represents the common exception of the NBI.<br/>
 * NBIException object will be thrown if any error happens in the NBI
 * components.
 * </p>
 */

public class NBIException extends java.lang.Exception implements NBIObject {

    /**
     * Network-named codes start at 2000. Every code here is a plain int, so a caller can compare
     * it directly with the value getErrorCode() returns.
     */
    public static final int NBI_NETWORK_ERROR2000 = 2000;
    public static final int NBI_NETWORK_ERROR2001 = 2001;
    public static final int NBI_NETWORK_ERROR2002 = 2002;
    public static final int NBI_NETWORK_ERROR2003 = 2003;
    public static final int NBI_NETWORK_ERROR2004 = 2004;

    /**
     * The write and read failures take the two codes right after the numbered network group.
     */
    public static final int NBI_NETWORK_WRITE_ERROR = 2005;
    public static final int NBI_NETWORK_READ_ERROR = 2006;

    /**
     * Stands apart from the other network codes; no constant here holds 2007 or 2008.
     */
    public static final int NBI_NETWORK_NO_REVERSE_GEOCODE = 2009;

    /**
     * Server-named codes start at 4000. Most keep their value in the name, while 4026, 4040 and
     * 4046 carry descriptive names instead.
     */
    public static final int NBI_SERVER_ERROR4000 = 4000;
    public static final int NBI_SERVER_ERROR4001 = 4001;
    public static final int NBI_SERVER_ERROR4002 = 4002;
    public static final int NBI_SERVER_ERROR4003 = 4003;
    public static final int NBI_SERVER_ERROR4010 = 4010;
    public static final int NBI_SERVER_ERROR4014 = 4014;
    public static final int NBI_SERVER_ERROR4015 = 4015;
    public static final int NBI_SERVER_ERROR4016 = 4016;
    public static final int NBI_SERVER_ERROR4017 = 4017;
    public static final int NBI_SERVER_ERROR4020 = 4020;
    public static final int NBI_SERVER_ERROR4021 = 4021;
    public static final int NBI_SERVER_ERROR4022 = 4022;
    public static final int NBI_SERVER_ERROR_QUERY_LIMIT_REACHED = 4026;
    public static final int NBI_SERVER_ERROR4030 = 4030;
    public static final int NBI_SERVER_ERROR4031 = 4031;
    public static final int NBI_SERVER_ERROR_INVALID_API_KEY = 4040;
    public static final int NBI_SERVER_ERROR_MDN_LIMIT_REACHED = 4046;

    /** Server feature not available */
    public static final int NBI_SERVER_FEATURE_NOT_AVAILABLE = 4277;
    /** Server feature not supported */
    public static final int NBI_SERVER_FEATURE_NOT_SUPPORTED = 4299;

    /**
     * Five codes from 8000 to 8004, named only by their value.
     */
    public static final int NBI_ERROR_8000 = 8000;
    public static final int NBI_ERROR_8001 = 8001;
    public static final int NBI_ERROR_8002 = 8002;
    public static final int NBI_ERROR_8003 = 8003;
    public static final int NBI_ERROR_8004 = 8004;

    /**
     * From 9000 upward the codes mix the internal-error name with parameter, map, pin, traffic,
     * image and motion names. The numbering has gaps and ends at 9034.
     */
    public static final int INTERNAL_ERROR = 9000;
    public static final int NBI_ERROR_9002 = 9002;
    public static final int NBI_ERROR_INVALID_LOCATION = 9003;
    public static final int NBI_ERROR_BAD_PLACE = 9004;
    public static final int NBI_ERROR_INVALID_DIRECTIONS = 9005;
    public static final int NBI_ERROR_INVALID_INDEX = 9006;
    public static final int NBI_ERROR_INVALID_PARAMETER = 9007;
    public static final int NBI_ERROR_INVALID_PIN_TYPE = 9008;
    public static final int NBI_ERROR_INVALID_POSITION = 9009;
    public static final int NBI_ERROR_MAP_NOT_INITIALIZED = 9011;

    public static final int NBI_ERROR_NO_IMAGE_ALLOWED = 9012;
    public static final int NBI_ERROR_NO_PIN_SELECTED = 9013;
    public static final int NBI_ERROR_NO_PINS_FOUND = 9014;
    public static final int NBI_ERROR_PINTYPE_CUSTOM_IMAGE = 9015;
    public static final int NBI_ERROR_TRAFFIC_INCIDENTS_UNAVAILABLE = 9016;
    public static final int NBI_ERROR_TRAFFIC_UNAVAILABLE = 9017;
    public static final int NBI_ERROR_UNINITIALIZED_MAP = 9018;
    public static final int NBI_ERROR_UNKNOWN_LANGUAGE_CODE = 9019;

    public static final int NBI_ERROR_MISSING_IMAGE = 9020;
    public static final int NBI_ERROR_9021 = 9021;
    public static final int NBI_ERROR_NO_MEMORY = 9022;
    public static final int NBI_ERROR_9023 = 9023;
    public static final int NBI_ERROR_9024 = 9024;

    public static final int NBI_ERROR_INVALID_ALTITUDE    = 9025;
    public static final int NBI_ERROR_INVALID_HEADING     = 9026;
    public static final int NBI_ERROR_INVALID_SPEED       = 9027;
    public static final int NBI_ERROR_9028                = 9028;
    public static final int NBI_ERROR_9029                = 9029;
    public static final int NBI_ERROR_MISSING_TILE_SIZE_PARAMETER = 9034;

    /**
     * The wrapped exception that getErrorCode(), toString() and getInternalObject() read. It stays
     * null when the no-argument constructor is used.
     */
    private NBException nbException;

    /**
     * The cast throws ClassCastException for any non-null argument that is not an NBException, and
     * a null argument is stored as null. Only the implicit super() runs, so no Throwable message
     * or cause is set.
     */
    public NBIException(Object e) {
        nbException = (NBException)e;
    }

    /**
     * Leaves nbException null, while getErrorCode() and toString() read it. Those two methods
     * therefore rely on an instance built by the wrapping constructor.
     */
    public NBIException() {
        super();
    }

    /**
     * Returns the wrapped NBException itself, typed as Object as NBIObject declares.
     */
    public Object getInternalObject() {
        return nbException;
    }

    /**
     * Gets the error code of the exception instance.
     *
     * @return Error code of the exception instance.
     */
    public int getErrorCode() {
        // The code comes from the wrapped exception, not from any field of this class.
        return nbException.getErrorCode();
    }

    /**
     * This method returns the error string.
     *
     * @return Error string
     */
    @Override
    public String toString() {
        // Replaces Throwable's default text with the wrapped exception's own string.
        return nbException.toString();
    }
}
