package com.jalnetec.nb;

import nav.sdk.DataNode;
import nav.sdk.ParamUtil;

/**
 * Exception carrying a numeric error code. It can also hold raw stream error bytes, a wrapped
 * exception, or an arbitrary custom data object.
 */
public class NBException extends Exception
{
	/**
	 * Shared instances built once at class load, so their stack trace points at class
	 * initialisation. Custom data set on one of them is seen by every thrower. The codes used here
	 * are compile-time constants, so referring to them above their declarations is legal.
	 */
	public static final NBException UnknownError   = new NBException(NBException.NE_UNKNOWN);
	public static final NBException OutOfMemoryError = new NBException(NBException.NE_NOMEM);
	public static final NBException InternalError   = new NBException(NBException.NE_INTERNAL_ERROR);
	
	public static final int NE_OK                   = 0;
	
    public static final int NE_NOMEM                = 1;
    public static final int NE_BADDATA              = 2;
    public static final int NE_AGAIN                = 3;
    public static final int NE_NOENT                = 4;
    public static final int NE_INVAL                = 5;
    public static final int NE_PERM                 = 6;
    public static final int NE_NET                  = 7;
    public static final int NE_SOCK                 = 8;
    public static final int NE_NETSVC               = 9;
    public static final int NE_INST                 = 10;
    public static final int NE_EXIST                = 11;
    public static final int NE_FSYS                 = 12;
    public static final int NE_RANGE                = 13;
    public static final int NE_RES                  = 14;
    public static final int NE_GPS                  = 15;
    public static final int NE_API                  = 16;
    public static final int NE_NOTINIT              = 17;
    public static final int NE_NOSUPPORT            = 18;
    public static final int NE_BUSY                 = 19;
    public static final int NE_UNEXPECTED           = 20;
    public static final int NE_INTERRUPTED          = 21;
	/**
	 * Equal to NEGPS_PRIVACY_ACCESS_DENIED, so one switch cannot list both as separate cases.
	 */
	public static final int NE_GPS_PRIVACY			= 22; /* same value as NEGPS_PRIVACY_ACCESS_DENIED */
    public static final int NE_CORRUPTED            = 23;
    public static final int NE_DECLINED             = 24;
    public static final int NE_CANCELLED            = 25;
	public static final int NE_GPS_TIMEOUT			= 26;
	public static final int NE_GPS_NO_INFO			= 27;
	public static final int NE_GPS_BUSY				= 28;
	public static final int NE_GPS_NO_CDMA			= 29;
	
	public static final int NE_NULL_POINTER_ERROR   = 50;
	public static final int NE_IO_EXCEPTION_ERROR   = 51;
	public static final int NE_RECORD_STORE_ERROR   = 52;
	public static final int NE_LOW_BATTERY_NO_GPS           = 54;
	public static final int NE_INTERNAL_ERROR		= 66;
	public static final int NE_DS_STORE_ERROR        = 70;
	public static final int NE_DS_RETRIEVE_ERROR     = 71;
	public static final int NE_BLACKBERRY_PERMISSION = 80;
	public static final int NE_PLACELIST_FULL             = 101; /* PlaceList full */

    public static final int NE_NIM_RUNTIME_ERROR    = 98;
    public static final int NE_UNKNOWN              = 99;

	
	/**
	 * Positioning codes are this base plus an offset, e.g. NEGPS_TIMEOUT = 1000 + 2 = 1002.
	 */
	public static final int NEGPS_BASE              = 1000;
	public static final int NEGPS_GENERAL            = NEGPS_BASE + 1;   /* complete AGPS failure */
	public static final int NEGPS_TIMEOUT            = NEGPS_BASE + 2;   /* timeout before AGPS:fix  or failure  */
	public static final int NEGPS_ACCURACY_UNAVAIL   = NEGPS_BASE + 3;   /* unable to satisfy accuracy requirements */
	public static final int NEGPS_INFO_UNAVAIL       = NEGPS_BASE + 4;   /* unable to access assistance info during fix */
	public static final int NEGPS_PRIVACY_REFUSED    = NEGPS_BASE + 5;   /* privacy refused by user */
	public static final int NEGPS_RESERVED1          = NEGPS_BASE + 6;   /* reserved */
	public static final int NEGPS_RESERVED2          = NEGPS_BASE + 7;   /* reserved */
	public static final int NEGPS_RESERVED3          = NEGPS_BASE + 8;   /* reserved */
	public static final int NEGPS_RESERVED4          = NEGPS_BASE + 9;   /* reserved */
	public static final int NEGPS_STALE_BS           = NEGPS_BASE + 10;  /* stale base station data */
	public static final int NEGPS_RECEIVER_BUSY      = NEGPS_BASE + 11;  /* receiver busy: request denied */
	public static final int NEGPS_LOCATION_OFF       = NEGPS_BASE + 12;  /* location off: request denied */
	public static final int NEGPS_UNKNOWN            = NEGPS_BASE + 99;  /* unknown positioning error */

	public static final int NEGPS_NO_FIX_IN_ALLOTTED_TIME	= NEGPS_BASE+13; /*could not fix in allotted time*/
	public static final int NEGPS_DEGRADED_FIX_IN_ALLOTTED_TIME = NEGPS_BASE+14; /* could not fix in allotted time but got a degraded fix */
	public static final int NEGPS_TIMEOUT_NO_FIX_NO_ASSIS_DATA = NEGPS_BASE+15; /* timed out without a fix. Assistance data not sufficient */
	public static final int NEGPS_TIMEOUT_DEGRADED_FIX_NO_ASSIST_DATA = NEGPS_BASE+16; /* got a degraded fix. Assistance data not sufficient */
	public static final int NEGPS_LOW_BATTERY = NEGPS_BASE+17; /* power level too low to proceed */
	public static final int NEGPS_CHIPSET_DEAD = NEGPS_BASE+18; /* chipset is dead */
	public static final int NEGPS_INVALID_REQUEST= NEGPS_BASE+19; /* Invalid request */
	/**
	 * Plain 22, not NEGPS_BASE plus an offset, so it falls outside the 1000-range group and equals
	 * NE_GPS_PRIVACY.
	 */
	public static final int NEGPS_PRIVACY_ACCESS_DENIED= 22; /* permission denied */
	public static final int NEGPS_ALMANAC_OUTDATED= NEGPS_BASE+21; /* almanac outdated */
	public static final int NEGPS_SERVICE_UNAVAILABLE= NEGPS_BASE+22; /* service unavailable */
	public static final int NEGPS_GPS_LOCKED= NEGPS_BASE+23; /*GPS locked*/
	public static final int NEGPS_NO_SATELLITE_IN_VIEW=NEGPS_BASE+24; /*no satellite in view*/
	public static final int NEGPS_AUTHENTICATION_FAILURE=NEGPS_BASE+25; /*authentication failed*/
	public static final int NEGPS_NETWORK_CONNECTION_FAILURE=NEGPS_BASE+26; /*network connection failure*/
	public static final int NEGPS_INVALID_NETWORK_CREDENTIAL=NEGPS_BASE+27; /*invalid network credential*/
	public static final int NEGPS_RESTART_IN_ASSISTED_MODE=NEGPS_BASE+28; /*restarting in assisted mode*/
	public static final int NEGPS_RESTART_IN_AUTONOMOUS_MODE=NEGPS_BASE+29; /*restarting in autonomous mode*/
	public static final int NEGPS_RADIO_OFF=NEGPS_BASE+30; /*radio off*/






	public static final int NE_UNKNOWN_NETWORK_ERROR= 2000;
	public static final int NE_REQUEST_FAILED= 2001;
	public static final int NE_REQUEST_TIMEDOUT= 2002;
	public static final int NE_UNKNOWN_LOCAL_ERROR= 2003;
	public static final int NE_CONNECTION_NOT_FOUND= 2004;
	public static final int NE_NETWORK_WRITE_ERROR= 2005;
	public static final int NE_NETWORK_READ_ERROR= 2006;
	public static final int NE_NETWORK_REGISTRATION_SERVICE= 2008;
	public static final int NE_UNSUPPORTED_LOCATION = 2009;

	public static final int NE_ROUTE_NONE=					3000;		/* No path error. */
	public static final int NE_ROUTE_TIMEOUT=				3001;		/* Timeout. */
	public static final int NE_ROUTE_BADDEST=				3002;		/* Destination point not valid. */
	public static final int NE_ROUTE_BADORG=				3003;		/* Origin point not valid. */
	public static final int NE_ROUTE_CANNOTROUTE=			3004;		/* Cannot route between origin and destination. */
	public static final int NE_ROUTE_EMPTYROUTE=			3005; 		/* Error constructing route. */
	public static final int NE_ROUTE_NETERROR=				3006;		/* Network read/write error */
	public static final int NE_ROUTE_UNKNOWN=				3007;		/* Internal error. */
	public static final int NE_ROUTE_NOMATCH=				3008;		/* No match. */
	public static final int NE_ROUTE_SERVERERROR=			3009;		/* Server error. */
	public static final int NE_ROUTE_NODETOUR=			3010;		/* Server failed to generate detour for this route. */
	public static final int NE_ROUTE_PED_TOOLONG=			3011;		/* Pedestrian segment is too long. */ 
	public static final int NE_TPS_LIBRARY_ERROR=           4000;       /* Internal library error. */
	public static final int NE_TPS_PROTOCOL_ERROR=          4001;       /* Protocol error between the client and the server. */
	public static final int NE_TPS_DOCUMENT_ERROR=          4002;       /* Resulting document is not valid. */

	public static final  int NE_TPS_INTERNAL_ERROR=		4003;	/* Unexpected server error. */

	public static final int NE_TPS_UNSUPPORTED_ERROR=       4010;       /* Unsupported on the server side. */
	
	public static final int NE_TPS_UNSUPPORTED_FILESET=	4011;		/* Unsupported fileset. */
	public static final int NE_TPS_UNSUPPORTED_PROUNUN_STYLE=4012;		/* PRoUnUn style. */
	public static final int NE_TPS_UNSUPPORTED_NAV_OPTIMIZATION=4013;       /* Navigation optimization style. */
	public static final int NE_TPS_UNSUPPORTED_NAV_VEHICLE=4014;       /* Navigation optimization vehicle. */
	public static final int NE_TPS_UNSUPPORTED_NAV_AVOID=4015;       /* Navigation optimization avoid. */
	
	public static final int NE_TPS_USER_DATABASE_ERROR=4016;      /* User database error */
	public static final int NE_TPS_PLACE_DATABASE_ERROR=4017;      /* Place database error */
	public static final int NE_TPS_NIM_DS_DATABASE_ERROR=4018;    /* NIM DS database error */
	public static final int NE_TPS_NIM_DS_SEARCHBUILDER_DATABASE_ERROR=4019;    /* NIM DS Search Builder database error */

	
	public static final  int NE_TPS_PROCESSING_ERROR = 4020; /* Requested data could not be produced. */

	public static final  int NE_TPS_SERVER_UNAVAILABLE = 4021; /* Server is unavailable */
	
	public static final  int NE_TPS_EXTERNAL_PROCESSING_ERROR= 4022; /* External system failed to process the request */
	
	public static final int NE_TPS_IMAGE_PROCESSING_ERROR = 4023;/* Image processing error */ 
	public static final int NE_TPS_SMS_GATEWAY_ERROR = 4024;/* SMS gateway error */ 
	public static final int NE_IDEN_MAX_REQUEST_REACHED_ERROR = 4026;/* Maximum number of requests reached */ 
	public static final int NE_TPS_UNSUPPORTED_LANGUAGE_ERROR = 4027; /* Unsupported language has been requested. */ 
	public static final  int NE_TPS_VALUE_ERROR = 4030; /*Parameter(s) with value(s) that cannot be handled by NIM. */
	public static final  int NE_TPS_INVALID_COORDINATE = 4031; /*The coordinate format is valid, but not accepted by the system */
	public static final  int NE_TPS_INVALID_IMAGE = 4032; /* Invalid image. */
	public static final  int NE_TPS_INVALID_MAP_COORDINATE = 4033; /* Invalid map coordinate. */

	public static final int  NE_IDEN_AUTHORIZATION_ERROR = 4040; /* Server can't authorize the client user at application level. */
	public static final int  NE_IDEN_CLIENTID_ERROR= 4041; /* Client id is invalid. */
	public static final int  NE_IDEN_CONFIG_ERROR= 4042; /* Configuration is invalid. */
	public static final int  NE_IDEN_DOCUMENT_ERROR= 4043; /* The document is rejected by the server. */
	public static final int  NE_IDEN_FILESET_IS_MISSING= 4045; /* File set or a portion of a file set is missing. */
	public static final int  NE_IDEN_MAX_USERS_ERROR= 4046; /* Maximum number of client users exceeded. */

	public static final int  NE_TPS_EXTERNAL_ERROR= 4100; /* Error while connecting with (or requesting data from) external service */

	public static final int  NE_TPS_EXTERNAL_TIMEOUT= 4101; /* Timeout connecting or requesting data from external service */
	public static final int  NE_TPS_EXTERNAL_GET_SUB_ERROR= 4102; /* nim.get external service error. */
	public static final int  NE_TPS_EXTERNAL_GET_SUB_TIMEOUT= 4103; /* nim.get external service timeout error. */
	public static final int  NE_TPS_EXTRENAL_VOL_CHAGED_ERROR= 4104; /* Volume changed. */
	public static final int  NE_TPS_EXTERNAL_VOL_CHAREGED_TIMEOUT= 4105; /* Volume changed timeout. */
	public static final int  NE_TPS_EXTERNAL_GET_FAMILY_ERROR= 4106; /* Get family error. */
	public static final int  NE_TPS_EXTERNAL_GET_FAMILY_TIMEOUT= 4107; /* Get family timeout. */
	public static final int  NE_TPS_EXTERNAL_LOCATION_ERROR= 4108; /* Find-by-location error. */
	public static final int  NE_TPS_EXTERNAL_LOCATION_TIMEOUT= 4109; /* Find-by-location timeout. */

	
	public static final  int NE_LICENSE_FEATURE_EXPIRED= 4299; /* The feature is not enabled due to expired license */
	public static final  int NE_LICENSE_REGION_EXPIRED= 4277; /* The region is not enabled due to expired license */
    
    public static final  int NE_TPS_NIM_DB_FAILED_CONNECT =         4300; /* Failed to connect to database server */
    public static final  int NE_TPS_NIM_DB_NO_CONNECTION =          4302; /* All database connections are busy */
    public static final  int NE_TPS_NIM_DB_CONNECTION_TIMEOUT =    4303; /* Unable to obtain database connection */
    public static final  int NE_TPS_NIM_DB_QUERY_TIMEOUT =          4304; /* Execution of query timed out */
    public static final  int NE_TPS_NIM_DB_QUERY_ERROR =            4305; /* Bad query or a general error in the database engine */
	public static final  int NE_TPS_NIM_DB_BYPASS_ERROR = 			4399;	    /* Access to an external database/library denied. */ 

    
    /**
     * HTTP codes are this base plus the HTTP status, e.g. status 404 gives 5404.
     * translateHttpStatusErrorCode builds them this way.
     */
    public static final int NE_HTTP_BASE= 5000;
	public static final int NE_HTTP_NOT_MODIFIED= 5304; 
	public static final int NE_HTTP_BAD_REQUEST= 5400; 
	public static final int NE_HTTP_FORBIDDEN= 5403; 
	public static final int NE_HTTP_NOT_FOUND= 5404; 
	public static final int NE_HTTP_METHOD_NOT_ALLOWED= 5405; 
	public static final int NE_HTTP_NOT_ACCEPTABLE= 5406; 
	public static final int NE_HTTP_NO_CONTENT= 5204; 
	public static final int NE_HTTP_NIM_IO_ERROR = 5418; /* IO error. */

	public static final int NE_HTTP_INTERNAL_SERVER_ERROR= 5500; 
	public static final int NE_HTTP_NOT_IMPLEMENTED= 5501; 
	public static final int NE_HTTP_BAD_GATEWAY= 5502; 
	public static final int NE_HTTP_SERVICE_UNAVAILABLE= 5503; 
	public static final int NE_HTTP_GATEWAY_TIMEOUT= 5504; 
	public static final int NE_HTTP_VERSION_NOT_SUPPORTED= 5505;
	/**
	 * Base plus 999, the largest value translateHttpStatusErrorCode can return.
	 */
	public static final int NE_HTTP_LAST= 5999;
	
	public static final int NE_WEB_REQUEST_FAILED= 6001;
	public static final int NE_WEB_REQUEST_TIMEOUT= 6002;
	public static final int NE_FSYS_OPEN_ERROR= 6500;
	public static final int NE_FSYS_PERMISSION_ERROR= 6501;
	public static final int NE_FSYS_WRITE_ERROR= 6502;
	public static final int NE_FSYS_NETWORK_READ_ERROR= 6503;
	public static final int NE_FSYS_UNZIP_READ_ERROR= 6504;
	public static final int NE_FSYS_CLOSE_ERROR= 6505;
	public static final int NE_FSYS_DELETE_ERROR= 6506;
	public static final int NE_FSYS_RENAME_ERROR= 6507;

	public static final int NE_FACEBOOK_SYSTEM_ERROR=	7000;
	public static final int NE_FACEBOOK_WEB_ERROR=		7001;
	public static final int NE_FACEBOOK_ACTIVATION_FAILURE=		7002;
	public static final int NE_FACEBOOK_MESSAGING_FAILURE=		7003;
	public static final int NE_FACEBOOK_INVALID_TOKEN=		7004;

	public static final int NE_PROXPOI_EXTERNAL_CONNECTION_ERROR = 8000;
	public static final int NE_PROXPOI_EXTERNAL_REQUEST_ERROR =	8001;
	public static final int NE_PROXPOI_EXTERNAL_REQUEST_TIMEOUT = 8002;
	
	public static final
	int NE_LOCATION_NO_LOCATION_AVAILABLE = 9030; /* No location available. */

	public static final	int NE_UNKNOWN_HOST_EXCEPTION_ERROR = 9450; /* UnknownHostException occurred. */
	
	//nbm
	public static final int NE_NBM_READ_TILE_STREAM_ERROR                                       = 9500;
	public static final int NE_NBM_READ_TILE_STREAM_EMPTY                                       = 9501;
	public static final int NE_NBM_LAM_NOT_EXIST                                                = 9502;

	private int errorCode;
	/**
	 * Stored as given, without a copy, so later changes to the caller's array show through
	 * getStreamError.
	 */
	private byte[] streamError;
	/**
	 * Kept apart from the Throwable cause mechanism; only getInnerException and the overridden
	 * printStackTrace() expose it.
	 */
	private Exception innerException;
	/**
	 * Can still be replaced after construction through setCustomData.
	 */
	private Object customData;	
	
	public NBException(int errorCode, String message)
	{
		super(message);
		this.errorCode = errorCode;
	}	
	
	public NBException(int errorCode, String message, Object customData)
	{
		super(message);
		this.errorCode = errorCode;
		this.customData = customData;
	}
	
	public NBException(int errorCode)
	{
		// Default message embeds the code, e.g. code 5 gives "Error Code: 5".
		this(errorCode, "Error Code: " + errorCode);
	}
	
	/**
	 * Stream error bytes are set after the delegated constructor, so the message is the default
	 * "Error Code: n" one.
	 */
	public NBException(int errorCode, byte []streamError)
	{
		this(errorCode); 
		this.streamError = streamError;
	}
	
	/**
	 * Message is the default one; the wrapped exception's message is not copied into it.
	 */
	public NBException(int errorCode, Exception innerException)
	{
		this(errorCode);
		this.innerException = innerException;
	}
	public NBException(int errorCode, String message, Exception innerException)
	{
		super(message);
		this.errorCode = errorCode;
		this.innerException = innerException;
	}
	
	public int getErrorCode()
	{
		return this.errorCode;
	}
	
	public boolean hasStreamError()
	{
		if(streamError != null){			
			return true;
		}
		return false;
	}
	public byte[] getStreamError()
	{
		return this.streamError;
	}
	
	public boolean hasInnerException()
	{
		if(null != this.innerException){
			return true;
		}
		return false;
	}

    public Exception getInnerException()
	{
		return this.innerException;
	}
    
	/**
	 * Reads the "code" value of a reply error node. A null node yields 2000, which is
	 * NE_UNKNOWN_NETWORK_ERROR. Text that does not parse as an int yields 99.
	 */
	public static int getReplyErrorCode(DataNode error){
		String  code = error != null ? ParamUtil.getStringOrEmpty(error, "code") : "2000";

		try{
			return Integer.parseInt(code);
		}
		catch (NumberFormatException e){
			return NE_UNKNOWN;
		}		
	}
	
	/* returns the custom data attached to this exception;
	 * the caller is expected to cast the return value
	 * to the original type
	 */ 
	public Object getCustomData()
	{
		return customData;
	}
	/**
	 * Applied to one of the shared static instances above, this changes what every later thrower
	 * of that instance carries.
	 */
	public void setCustomData(Object customData)
	{
		this.customData = customData;
	}

	/**
	 * The inner exception is never handed to the superclass as a cause, so this override is what
	 * prints its trace, after this one's. The overloads taking a stream or writer are not
	 * overridden and omit it.
	 */
	@Override
	public void printStackTrace()
	{
	    super.printStackTrace();
	    if (innerException != null)
	    {
	        innerException.printStackTrace();
	    }
	}

	/**
	 * Only values above 999 are rejected. Zero and negative statuses pass and map below
	 * NE_HTTP_BASE, e.g. 0 gives 5000. 999 gives 5999, which is NE_HTTP_LAST.
	 */
	public static int translateHttpStatusErrorCode(int statusCode)
	{
		if(statusCode > 999)
		{
			throw new IllegalArgumentException("Http Status Code is expected to be larger than 1 and smaller than 999. The real number = " + statusCode);
		}
		return statusCode + NBException.NE_HTTP_BASE;
	}
	
	/**
	 * Maps a file operation result to an error code. 0 means success and 2 means cancelled. 10 to
	 * 17 map in order to 6500 to 6507, i.e. value plus 6490. 1 and every unlisted value give
	 * NE_FSYS.
	 */
	public static int translateFileOperationErrorCode(int operation)
	{
		switch(operation)
		{
			case 0:
				return NBException.NE_OK;
			case 1:
				return NBException.NE_FSYS;
			case 2:
				return NBException.NE_CANCELLED;
			case 10:
				return NBException.NE_FSYS_OPEN_ERROR;
			case 11:
				return NBException.NE_FSYS_PERMISSION_ERROR;
			case 12:
				return NBException.NE_FSYS_WRITE_ERROR;
			case 13:
				return NBException.NE_FSYS_NETWORK_READ_ERROR;
			case 14:
				return NBException.NE_FSYS_UNZIP_READ_ERROR;
			case 15:
				return NBException.NE_FSYS_CLOSE_ERROR;
			case 16:
				return NBException.NE_FSYS_DELETE_ERROR;
			case 17:
				return NBException.NE_FSYS_RENAME_ERROR;
		}
		return NBException.NE_FSYS;
	}




}
