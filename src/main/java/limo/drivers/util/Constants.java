/*
 * Central table of string keys, endpoint names, request codes and numeric settings shared across
 * the app. Endpoint names are meant to be appended to BASE_URL; SendActivity, for example, builds
 * its forgot-password URL as BASE_URL + FORGOT_PASSWORD. Key constants name preference entries,
 * request parameters and JSON fields. SendActivity sends MOBILE and COUNTRY_CODE as POST
 * parameters, reads APP_LANGUAGE from preferences, and parses every reply through RESPONSE_STATUS,
 * RESPONSE_MSG and RESPONSE_DATA. Apart from checkedValue, every member is a compile-time
 * constant.
 */
package limo.drivers.util;

public class Constants {


    public static final long ANIMATION_TIME=60000;
    public static final String SERVICE_RQ_TP="service_rq_tp";
    public static final String PASSENGER_DROPPED="passengerdrop";
    public static final String PASSENGER_DROPPED_PACKAGE="passengerdroppackage";
    public static final String CANCEL="cancelrequest";
    public static final String LOCATION_UPDATE="GPSLocationUpdates";
    /**
     * MOBILE and USER_MOBILE below hold the same value, so reads and writes through either name
     * reach the same key.
     */
    public static final String MOBILE = "mobile";
    public static final String EMAIL = "email";
    public static final String COUNTRY_CODE = "country_code";
    public static final String DEVICE_ID = "device_id";
    public static final String DEVICE_TOKEN = "device_token";
    public static final String LICENCE_NO = "licence_no";
    public static final String EXPIRY_DATE = "licence_expiry_date";
    public static final String IS_HOME_OPEN = "ish_ome_open";
    public static final String USER_NAME = "user_name";
    public static final String USER_EMAIL = "user_email";
    public static final String USER_ID = "user_id";
    public static final String IS_ARRIVED = "is_arrived";
    public static final String APP_LANGUAGE = "app_language";
    public static final String RIDE_STATUS = "status";
    public static final String USER_PASSWORD = "user_password";
    public static final String STRIPE_STATUS = "stripe_connect_status";
    public static final String WALLET_BALANCE = "wallet_balance";
    public static final String IS_RATING_OPEN = "is_rating_open";
    public static final String USER_MOBILE = "mobile";
    public static final String USER_IMAGE = "user_image";
    public static final String APPOINTMENT_ID = "appointment_id";
    public static final String SESSION_TOKEN = "session_token";
    public static final String DRIVER_CURRENT_LATITUDE = "driver_latitude";
    public static final String DRIVER_CURRENT_LONGITUDE = "driver_longitude";
    public static final String VEHICLE_MAKE_TITLE = "vehicle_make_title";
    public static final String VEHICLE_REG_NO = "vehicle_reg_no";
    public static final String DRIVER_BEARING = "bearing";
    public static  final float MAP_ZOOM_FOR_REQUEST=11.5f;
    /**
     * Unlike its neighbours, this field is not final, so any class can change it at runtime. Every
     * reader then sees the latest value, which starts as true.
     */
    public static boolean checkedValue=true;
    /**
     * A server reply is read as a JSON object with these three keys: an int status, a message
     * string, and an optional data object that is read only on success.
     */
    public static final String RESPONSE_STATUS = "response_status";
    public static final String RESPONSE_MSG = "response_msg";
    public static final String RESPONSE_DATA = "response_data";

    /**
     * The four permission request codes are distinct ints, 100, 101, 102 and 105, so a result can
     * be matched back to the request that produced it.
     */
    public static final int PERMISSIONS_REQUEST_PHONE = 105;
    public static final int PERMISSIONS_REQUEST_CAMERA = 102;
    public static final int PERMISSIONS_REQUEST_PHONE_STORAGE_CAMERA = 100;
    public static final int PERMISSIONS_REQUEST_PHONE_STORAGE_GALLERY = 101;

    public static  final String ACCEPT_REQUEST="acceptrequest";
    public static  final String CANCEL_APPOINTMENT_BROADCAST="cancel_appointment_broadcast";
    public static  final String NEW_APPOINTMENT_BROADCAST="com.newAppointment.notification";
    public static  final String NEW_PAYMENT_BROADCAST="com.newPayment.notification";
    public static final String PUBNUB_SUBSCRIBE_KEY = "YOUR_PUBNUB_SUBSCRIBE_KEY";
    public static final String PUBNUB_PUBLISH_KEY = "YOUR_PUBNUB_PUBLISH_KEY";
    /**
     * SEND_FEEDBACK and the SENDFEEDBACK endpoint further down are different strings, so picking
     * one for the other changes the value used.
     */
    public static final String SEND_FEEDBACK = "sendfeedback";
    public static final String PUBNUB_SERVER_CHANNEL = "server_channel";
    public static final String PUBNUB_CHANNEL = "pubnub_channel";
    public static final String SELECTED_ROUTE = "selected_route";
    public static final String MAPTYPE = "mapType";
    public static final String CURRENCY_SIGN = "RS";
    public static final String IMAGE_BASE_URL_CUSTOMER = "http://203.0.113.1/public/media/customer/";
    public static final String IMAGE_BASE_URL = "http://203.0.113.1/public/media/driver/";
    public static final String TEMP_PHOTO_FILE_NAME = "temp.png";

    /**
     * Used as the initial timeout in the Volley DefaultRetryPolicy of SendActivity's requests,
     * alongside one retry and a backoff multiplier of 1.
     */
    public static final int MY_SOCKET_TIMEOUT_MS = 30000;

    public static final String PROFILE_PIC = "profile_pic";
    public static final String COUNTRY_NAME = "country_name";
    public static final String HISTORY = "history";
    public static final String VERSION = "1.0";



    /**
     * Endpoint constants below are relative names; a full request URL is this base followed
     * directly by the name, with no separator added.
     */
    public static final String BASE_URL = "http://203.0.113.1/driverapi/";
    public static final String GENERATE_OTP_FOR_FORGOT_PASSWORD = "generateforgortotp";
    /**
     * MAP_ZOOM is an int while MAP_ZOOM_FOR_REQUEST above is a float, so callers that need a float
     * get an int-to-float widening here.
     */
    public static final int MAP_ZOOM = 17;
    public static final String SIGN_UP = "signup";
    public static final String LOGIN = "login";
    public static final String FORGOT_PASSWORD = "forgotpassword";
    public static final String CONTACT_US = "contactus";
    public static final String GET_HOME_DETAILS = "gethomedata";
    public static final String GET_PROFILE = "getprofile";
    public static final String SENDFEEDBACK = "addsupportfeedback";
    public static final String UPDATE_PROFILE = "editprofile";
    public static final String UPDATE_PASSWORD = "changepassword";
    public static final String LOGOUT = "logout";
    public static final String REJECT_REQUEST = "rejectrequest";
    public static final String UPDATE_REQUEST = "updaterequest";
    public static final String UPDATE_STATUS = "updatestatus";
    public static final String PAGES = "pages";
    public static final String LOCATION_KEY = "location-key";
    public static final String GET_CAR_DETAIL = "getcardetail";
    public static final String STATISTICS = "statisticsdata";
    public static final String GETWALLET = "wallethistory";
    public static final String GETCONTACTS = "supportmaster";
    public static final String VEHICLETYPE = "vehicletype";
    public static final String GET_APPOINTMENT = "getappointment";
    public static final String UPDATE_STRIPE_DETAIL = "editstripeconnect";
}
