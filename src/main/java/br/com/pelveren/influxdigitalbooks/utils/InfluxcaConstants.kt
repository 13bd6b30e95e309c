/*
 * Shared constants kept in an interface's companion object: web service base URL and route
 * segments, notification names, string identifiers for stored login state, language codes,
 * notification categories, time offsets in milliseconds, gap markers and number words. Most string
 * identifiers hold their own name as their value, so renaming a constant leaves its value
 * unchanged unless the string is edited too.
 */
package br.com.pelveren.influxdigitalbooks.utils

interface InfluxcaConstants
{
    companion object
    {

    val ASSETS_FOLDER_PATH: String           = "file:///android_asset/"
    // The base ends with a slash and the route segments have none, so plain concatenation yields a
    // single slash, e.g. ".../v1/" + "book" gives ".../v1/book".
    val WEBSERVICE_REQUEST_URL: String       = "https://service.example/v1/"
    val WEBSERVICE_REQUEST_URL_MATRICULA: String       = "student/enrollments"
    val WEBSERVICE_ROUTE_USER: String        = "auth"
    val WEBSERVICE_ROUTE_BOOK: String        = "book"
    val WEBSERVICE_ROUTE_LESSON: String        = "lesson"
    val WEBSERVICE_NODE_DEFAULT: String      = "data"
    val WEBSERVICE_DEVICEID_CHECK: String      = "device"
    // 60000 equals 60 seconds when read as milliseconds.
    val HTTP_CONNECTION_TIMEOUT: Int            = 60000

    val NOTIFY_LOGIN_AFTER_SIGNUP: String    = "NOTIFY_LOGIN_AFTER_SIGNUP"
    val NOTIFY_CLOSE_MENU: String    = "NOTIFY_CLOSE_MENU"
    val NOTIFY_LOGIN: String                 = "NOTIFY_LOGIN"
    val NOTIFY_LOGOFF: String                = "NOTIFY_LOGOFF"
    val NOTIFY_OPEN_MENU_TO_LOGIN: String    = "NOTIFY_OPEN_MENU_TO_LOGIN"

    val LOGIN_RESPONSE_ERROR: String         = "LOGIN_RESPONSE_ERROR"
    val LOGIN_LOGGED: String                 = "LOGIN_LOGGED"
    val LOGIN_USER_EMAIL: String             = "LOGIN_USER_EMAIL"
    val LOGIN_USER_DEVICEID: String          = "LOGIN_USER_DEVICEID"
    val LOGIN_USER_DEVICENAME: String        = "LOGIN_USER_DEVICENAME"
    val LOGIN_USER_TOKEN: String             = "LOGIN_USER_TOKEN"
    val LOGIN_USER_NAME: String              = "LOGIN_USER_NAME"
    val LOGIN_USER_ROLE: String              = "LOGIN_USER_ROLE"
    val FIREBASE_USER_TOKEN: String          = "FIREBASE_USER_TOKEN"
    val LOGIN_USER_INFLUXCODE: String        = "LOGIN_USER_INFLUXCODE"
    val LOGIN_USER_REFRESH_TOKEN: String     = "LOGIN_USER_REFRESH_TOKEN"
    val LOGIN_USER_TOKEN_EXPIRATE_DATE: String     = "LOGIN_USER_TOKEN_EXPIRATE_DATE"
    val LOGIN_USER_LAST_SYNC: String         = "LOGIN_USER_LAST_SYNC"
    val LOGIN_USER_LAST_VERSION: String         = "LOGIN_USER_LAST_VERSION"

    // These values equal the API strings that LanguageUtils maps, so its conversions between the
    // two forms return the same text.
    val LANGUAGE_ENGLISH: String = "LANGUAGE_ENGLISH"
    val LANGUAGE_SPANISH: String = "LANGUAGE_SPANISH"

    val USER_NOTIFICATION_SURVEY: String = "USER_NOTIFICATION_SURVEY"
    val USER_NOTIFICATION_TUTOR: String = "USER_NOTIFICATION_TUTOR"
    val USER_NOTIFICATION_GRADES: String = "USER_NOTIFICATION_GRADES"
    val USER_NOTIFICATION_EVENT: String = "USER_NOTIFICATION_EVENT"
    val USER_NOTIFICATION_NEWS: String = "USER_NOTIFICATION_NEWS"
    val USER_NOTIFICATION_QUESTIONS: String = "USER_NOTIFICATION_QUESTIONS"
    val USER_NOTIFICATION_GENERAL: String = "USER_NOTIFICATION_GENERAL"

    // The L suffix makes the product a Long: 1000 × 60 × 60 × 12 = 43,200,000 ms, or 12 hours.
    val LOGIN_USER_TIME_SYNC_OFFSET: Long   = 1000L * 60 * 60 * 12 // a cada 12 horas se sincroniza
    // 1000 × 60 × 60 × 24 × 5 = 432,000,000 ms, or 5 days.
    val LOGIN_USER_TOKEN_EXPIRATE_OFFSET: Long   = 1000L * 60 * 60 * 24 * 5 // token expira em 5 dias
    val BOOKS_RESPONSE: String               = "BOOKS_RESPONSE"
    val LOGIN_USER_DEVICEID_LAST_CHECK: String     = "LOGIN_USER_DEVICEID_LAST_CHECK"
    // These values are lowercase words rather than their constant names.
    val PRESENCE_ATTENDED: String     = "attended"
    val PRESENCE_MISSED: String     = "missed"

    const val GAP: String = "[____]"
    // In source, "\\[" yields a literal backslash before the bracket, so as a regex this matches
    // GAP literally instead of opening a character class.
    const val GAP_ESCAPE: String = "\\[____]"
    // Both '+' and '|' are regex metacharacters, so splitting on this by regex needs escaping.
    const val SEPARATOR: String = "+|+"

    // Index n holds the word for n with a leading space, from 1 to 19 (numNames[7] is " seven"),
    // and index 0 is empty, so entries can be appended straight after other text.
    val numNames = arrayOf(
                "",                 " one",             " two",     " three",
                " four",            " five",            " six",     " seven",
                " eight",           " nine",            " ten",     " eleven",
                " twelve",          " thirteen",        " fourteen"," fifteen",
                " sixteen",         " seventeen",       " eighteen"," nineteen")
}

}
