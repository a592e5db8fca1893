/*
 * Holds the web-service endpoint URLs, request parameter keys, font asset paths and fixed message
 * strings used across the app. BASE_URL comes from the docucam.base_url system property, with a
 * built-in default, and the init block builds every endpoint by appending a script name to it. The
 * endpoints are vals computed once, when the object is first accessed, so they keep whatever
 * BASE_URL held at that moment.
 */
package com.dorvolor.docucam.common

object Constants {
    val SAND_BOX: String
    val STRIPE_CUSTOMER_ID = "stripe_customer_id"
    val TERMS_CONDITION: String
    /*Api Url*/
    var BASE_URL: String = System.getProperty("docucam.base_url", "https://www.service.example/webservice_live/")
    val KEYTOKEN: String
    val COUNTRY_CODE: String
    val VIDEO_DETAIL: String
    val REGISTRATION_PROFILE: String
    val WEB_INVITATION: String
    val RETRIVE_SAVE_CARD_LIST_CLONE: String
    val SIGN_UP: String
    val UPDATE_PROFILE: String
    val SIGN_IN: String
    val CRASH_LOG: String
    val FORGOT_PASSWORD: String
    val VIDEO_UPLOAD: String
    val CANCEL_PLAN: String
    val BUY_SUBSCRIPTION_PLAN: String
    val GET_SAVE_CARD: String
    val CHANGE_PASSWORD: String
    val RETRIVE_PROFILE: String
    val VIDEOLIST: String
    val DELETE_VIDEO: String
    val RETRIVE_CATEGORY: String
    val SHARED_SUGGESTED_VIDEO: String
    val AUTO_GENERATED_VIDEO_ID: String
    val EXPIRE_PLAYVIDEO: String
    val GET_STORAGE: String
    val GET_STRIPE_CUSTOMER_ID: String
    val PLAN_LIST: String
    val VERIFY_COUPON: String
    val GET_AWS_KEY: String
    val URL_POST_DELETE_STRIPE_CARD_DETAILS: String

    val GET_APP_URL_OF_PLAY_STORE: String
    val AUTHKEY = "Auth-Key"
    val AUTHTOKEN = "Auth-Token"

    val REQUEST_PARAM_MISSING = "Request parameter missing"
    val TOKEN_NOT_FOUND = "Token not authorized."
    val SESSION = "Your session has expired. You have to  log in again to proceed further."

    /*Api Params Name*/
    var FLAG = "flag"
    var EMAIL_ID = "email_id"
    val FROM_SCREEN = "from_screen"
    val AUTHORITY_FILE = "file://"
    var TXTUSERID = "user_id"
    val KEY_DATA = "data"
    var ERROR = "error"
    var ERROR_MSG = "error_msg"
    var TXTFNAME = "txtfname"
    var TXTLNAME = "txtlname"
    var TXTEMAIL = "txtemail"
    var TXTPASSWORD = "txtpassword"
    var TXTCOMPANYNAME = "txtcompanyname"
    var TXTNEWPASSWORD = "txtnewpassword"
    var TXTCPASSWORD = "txtcpassword"
    var TXTPHONE = "txtphone"


    var textlato_regular = "font/Lato_Regular.ttf"
    var textlato_light = "font/Lato_Light.ttf"
    var textlato_semibold = "font/Lato_Semibold.ttf"

    /**
     * Two-digit month strings in calendar order, so index 0 is "01" for January and index 11 is
     * "12". The zero padding keeps every entry the same width.
     */
    var monthArray = arrayOf("01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12")

    /**
     * Kotlin requires each val declared above without an initializer to be assigned exactly once
     * here. Every endpoint is BASE_URL plus a script name, so with the default base SIGN_IN
     * becomes ".../webservice_live/login.php".
     */
    init {
        TERMS_CONDITION = "$BASE_URL" + "terms_condition.php"
        REGISTRATION_PROFILE = "$BASE_URL" + "user_register.php"

        KEYTOKEN = "$BASE_URL" + "get_token.php"
        COUNTRY_CODE = "$BASE_URL" + "get_country_code.php"
        WEB_INVITATION = "$BASE_URL" + "web_invitation.php"
        RETRIVE_SAVE_CARD_LIST_CLONE = "$BASE_URL" + "get_save_cards.php"

        SIGN_UP = "$BASE_URL" + "signup.php"
        // Same script as SIGN_UP; the two constants differ only in name.
        UPDATE_PROFILE = "$BASE_URL" + "signup.php"
        SIGN_IN = "$BASE_URL" + "login.php"
        CRASH_LOG = "$BASE_URL" + "crashlog.php"
        FORGOT_PASSWORD = "$BASE_URL" + "forgot_password.php"
        VIDEO_UPLOAD = "$BASE_URL" + "video_upload.php"
        VIDEO_DETAIL = "$BASE_URL" + "video_detail.php"
        CANCEL_PLAN = "$BASE_URL" + "cancel_subscription.php"
        BUY_SUBSCRIPTION_PLAN = "$BASE_URL" + "buy_subscription_plan.php"
        // Same script as RETRIVE_SAVE_CARD_LIST_CLONE.
        GET_SAVE_CARD = "$BASE_URL" + "get_save_cards.php"
        CHANGE_PASSWORD = "$BASE_URL" + "change_password.php"
        RETRIVE_PROFILE = "$BASE_URL" + "retrive_profile.php"
        SAND_BOX = "$BASE_URL" + "sandbox.php"
        VIDEOLIST = "$BASE_URL" + "videolist.php"
        DELETE_VIDEO = "$BASE_URL" + "delete_video.php"
        RETRIVE_CATEGORY = "$BASE_URL" + "video_category.php"
        SHARED_SUGGESTED_VIDEO = "$BASE_URL" + "share_suggested_video.php"
        AUTO_GENERATED_VIDEO_ID = "$BASE_URL" + "auto_generate_number.php"
        EXPIRE_PLAYVIDEO = "$BASE_URL" + "expire_or_playvideo.php"
        GET_STORAGE = "$BASE_URL" + "get_storage.php"
        GET_STRIPE_CUSTOMER_ID = "$BASE_URL" + "get_stripe_customer_id.php"

        PLAN_LIST = "$BASE_URL" + "planlist.php"
        VERIFY_COUPON = "$BASE_URL" + "verify_coupon.php"
        GET_AWS_KEY = "$BASE_URL" + "aws_key.php"
        URL_POST_DELETE_STRIPE_CARD_DETAILS = "$BASE_URL" + "delete_stripe_card_details.php"

        // Read from its own system property rather than built from BASE_URL, so it does not follow
        // a change of base URL.
        GET_APP_URL_OF_PLAY_STORE = System.getProperty("docucam.store_url", "https://play.google.com/store/apps/details?id=com.dorvolor.docucam");
    }


}
