/*
 * Gathers the values for a JSON request header when it is constructed. The login token, device ID
 * and device name are read from shared preferences through the given context, and the accept type,
 * content type, app name and platform are fixed strings. Only applicationID can be changed
 * afterwards.
 */
package br.com.pelveren.influxdigitalbooks.utils

import android.content.Context

class createHeader(ctx: Context) {
    public val token: String?
    public val accept: String
    public val contentType: String

    public val app: String
    public val platform: String
    public val deviceID: String?
    public val deviceName: String?

    public var applicationID: String


    init {
    token = SharedPreferenceUtilsJava.getInstance(ctx)
            .getValue(InfluxcaConstants.LOGIN_USER_TOKEN, String::class.java)

    accept =  "application/json"

    contentType = "application/json"

    app = "inFlux Digital Books"

    platform = "Android"

    deviceID = SharedPreferenceUtilsJava.getInstance(ctx)
            .getValue(InfluxcaConstants.LOGIN_USER_DEVICEID, String::class.java)

    deviceName = SharedPreferenceUtilsJava.getInstance(ctx)
            .getValue(InfluxcaConstants.LOGIN_USER_DEVICENAME, String::class.java)

    applicationID =  "YOUR_APPLICATION_ID"

}
}
