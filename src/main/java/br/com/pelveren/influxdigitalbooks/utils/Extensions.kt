/*
 * Extension functions on String that treat the receiver as an endpoint address and make blocking
 * HttpURLConnection calls, each returning a status-derived string, a raw status code or nothing.
 * Most of them follow the same sequence: build header values with createHeader(ctx), set them on
 * the connection, write a small JSON body, then branch on responseCode to choose the result. Some
 * pass the receiver through ServerSettings.resolve first, while others open it exactly as given,
 * so callers must pass the matching form of address. Only getUrlTextNewToken writes shared state,
 * storing the new access and refresh tokens in SharedPreferenceUtilsJava.
 */
package br.com.pelveren.influxdigitalbooks.utils

import android.content.Context
import android.graphics.Bitmap

import br.com.pelveren.influxdigitalbooks.data.DataRefreshToken

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.io.File
import java.io.IOException
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import okio.Okio

import org.json.JSONException
import org.json.JSONObject

/**
 * Sends a plain GET with no custom headers and returns the whole response body. The receiver is
 * not resolved, so it must be a complete URL. For a status of 400 or above, HttpURLConnection
 * throws when the input stream is read, so the IOException reaches the caller.
 */
@Throws(IOException::class)
fun String.getUrlText(): String
{
    return URL(this).openConnection().let {
        (it as HttpURLConnection).inputStream.bufferedReader().readText()
    }
}

/**
 * Sends an authenticated GET and turns the outcome into one string. The caller has to tell a body
 * apart from the fixed words or status text returned for the other cases.
 */
fun String.getUrlTextToken(ctx: Context): String {
    val headers: createHeader = createHeader(ctx)

    return URL(ServerSettings.resolve(this)).openConnection().let {
        (it as HttpURLConnection).let {
            var newtoken: String? = null
            // Request properties and the method must be set before the first call to responseCode,
            // because that call opens the connection and sends the request.
            it.setRequestProperty("Accept", headers.accept)
            it.setRequestProperty("Content-Type", headers.contentType)
            it.setRequestProperty("APP", headers.app)
            it.setRequestProperty("Platform", headers.platform)
            it.setRequestProperty("applicationId", headers.applicationID)
            it.setRequestProperty("deviceName", headers.deviceName)
            it.setRequestProperty("deviceNumber", headers.deviceID)
            it.setRequestProperty("Authorization", headers.token)
            it.setRequestMethod("GET")
            // For example, 200 returns the body, 403 or 404 returns the server's reason phrase,
            // 204 returns "204", and 500 returns "Not Found".
            if (it.responseCode==HttpURLConnection.HTTP_OK) {
                        newtoken = it.inputStream.bufferedReader().readText()
            }else if (it.responseCode==HttpURLConnection.HTTP_FORBIDDEN || it.responseCode==HttpURLConnection.HTTP_NOT_FOUND){
                newtoken=it.responseMessage
            }else if (it.responseCode==HttpURLConnection.HTTP_NO_CONTENT){
                // Concatenating with an empty string turns the integer 204 into the text "204".
                newtoken = "" + it.responseCode
            }else{
                newtoken= "Not Found"
            }
            newtoken
        }
    }!!

}

/**
 * POSTs the stored refresh token as {"refresh_token": ...} and, on success, replaces both saved
 * tokens before returning "OK".
 */
fun String.getUrlTextNewToken(refreshToken: String, ctx: Context): String {
    val headers: createHeader = createHeader(ctx)

    return URL(ServerSettings.resolve(this)).openConnection().let {
        (it as HttpURLConnection).let {
            var newtoken: String? = null
            it.setRequestProperty("Accept", headers.accept)
            it.setRequestProperty("Content-Type", headers.contentType)
            it.setRequestProperty("APP", headers.app)
            it.setRequestProperty("Platform", headers.platform)
            it.setRequestProperty("applicationId", headers.applicationID)
            it.setRequestProperty("deviceName", headers.deviceName)
            it.setRequestProperty("deviceNumber", headers.deviceID)
            it.setRequestProperty("Authorization", headers.token)
            it.setRequestMethod("POST")
            // doOutput must be true before getOutputStream is called, otherwise HttpURLConnection
            // refuses to hand out a stream for the body.
            it.doOutput = true
            val json = JSONObject()
            try {
                json.put(
                        "refresh_token",
                        refreshToken
                )
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            // Getting the output stream connects, so no header can change after this point. The
            // body is written and flushed before responseCode is read, which sends it.
            val wr = OutputStreamWriter(it.getOutputStream())
            wr.write(json.toString())
            wr.flush()

            // Any other error status has no token to read and counts as a refused refresh. A success
            // is parsed as a DataRefreshToken, and the method returns "OK" once both tokens are
            // saved.
            if (it.responseCode==HttpURLConnection.HTTP_FORBIDDEN){
                newtoken=it.responseMessage
            }else if (it.responseCode >= HttpURLConnection.HTTP_BAD_REQUEST){
                newtoken="Forbidden"
            }else{
                // This branch takes every status below 400, and the body is expected to be the
                // DataRefreshToken JSON.
                val readText = it.inputStream.bufferedReader().readText()
                val gson = Gson()
                val refreshTokenJson: DataRefreshToken = gson.fromJson(readText, object:TypeToken<DataRefreshToken>(){}.type)

                //salva novo token
                SharedPreferenceUtilsJava.getInstance(ctx).save(InfluxcaConstants.LOGIN_USER_TOKEN, "Bearer " + refreshTokenJson.data.token)
                // The refresh token is replaced as well as the access token, so the next refresh
                // sends the value the server just issued.
                SharedPreferenceUtilsJava.getInstance(ctx).save(InfluxcaConstants.LOGIN_USER_REFRESH_TOKEN, refreshTokenJson.data.refresh_token)

                newtoken="OK"
            }
            newtoken
        }
    }!!

}

/**
 * POSTs {"email": ...} to the resolved address to start a password recovery.
 */
fun String.recoverPassword(ctx: Context, email:String): String {
    val headers: createHeader = createHeader(ctx)
    var retorno:String? = null

    return URL(ServerSettings.resolve(this)).openConnection().let {
        (it as HttpURLConnection).let {
            it.setRequestProperty("Accept", headers.accept)
            it.setRequestProperty("Content-Type", headers.contentType)
            it.setRequestProperty("APP", headers.app)
            it.setRequestProperty("Platform", headers.platform)
            it.setRequestProperty("applicationId", headers.applicationID)
            it.setRequestProperty("deviceName", headers.deviceName)
            it.setRequestProperty("deviceNumber", headers.deviceID)
            it.setRequestProperty("Authorization", headers.token)
            it.setRequestMethod("POST")
            it.doOutput = true
            val json = JSONObject()
            try {
                json.put(
                        "email",
                        email
                )
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            val wr = OutputStreamWriter(it.getOutputStream())
            wr.write(json.toString())
            wr.flush()

            // Both 200 and 201 count as success. Any other status except 403 is reported as "Not
            // Found", for example 500.
            if (it.responseCode == HttpURLConnection.HTTP_OK || it.responseCode == HttpURLConnection.HTTP_CREATED) {
                retorno = "OK"
            }else{
                if (it.responseCode == HttpURLConnection.HTTP_FORBIDDEN) {
                    retorno = it.responseMessage
                }else {
                    retorno = "Not Found"
                }
            }
            retorno
        }
    }!!

}

/**
 * POSTs an answer as {"referenceCode": ..., "answer": ...} to the receiver exactly as given,
 * without resolving it.
 */
@Throws(IOException::class)
fun String.postSendAnswer(ctx: Context, referenceCode: String, answer: String): String {
    val headers: createHeader = createHeader(ctx)
    var retorno:String? = null

    return URL(this).openConnection().let {
        (it as HttpURLConnection).let {
            it.setRequestProperty("Accept", headers.accept)
            it.setRequestProperty("Content-Type", headers.contentType)
            it.setRequestProperty("APP", headers.app)
            it.setRequestProperty("Platform", headers.platform)
            it.setRequestProperty("applicationId", headers.applicationID)
            it.setRequestProperty("deviceName", headers.deviceName)
            it.setRequestProperty("deviceNumber", headers.deviceID)
            it.setRequestProperty("Authorization", headers.token)
            it.setRequestMethod("POST")
            it.doOutput = true
            val json = JSONObject()
            try {
                json.put("referenceCode", referenceCode)
                json.put("answer", answer)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            val wr = OutputStreamWriter(it.getOutputStream())
            wr.write(json.toString())
            wr.flush()

            // Only a 2xx status is reported as "OK"; any other returns the status message.
            if (it.responseCode / 100 != 2){
                retorno = it.responseMessage
            }else{
                retorno = "OK"
            }
            retorno
        }
    }!!

}

/**
 * Sends a PUT whose body has a single key named by typeNotification, holding the boolean selected
 * value.
 */
@Throws(IOException::class)
fun String.postSendNotificationSetting(ctx: Context, typeNotification:String, selected:Boolean) : String {
    val headers: createHeader = createHeader(ctx)
    var retorno:String? = null

    return URL(this).openConnection().let {
        (it as HttpURLConnection).let {
            it.setRequestProperty("Accept", headers.accept)
            it.setRequestProperty("Content-Type", headers.contentType)
            it.setRequestProperty("APP", headers.app)
            it.setRequestProperty("Platform", headers.platform)
            it.setRequestProperty("applicationId", headers.applicationID)
            it.setRequestProperty("deviceName", headers.deviceName)
            it.setRequestProperty("deviceNumber", headers.deviceID)
            it.setRequestProperty("Authorization", headers.token)
            it.setRequestMethod("PUT")
            it.doOutput = true
            val json = JSONObject()
            try {
                // If typeNotification is "x" and selected is true, the body is {"x":true}.
                json.put(typeNotification, selected)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            val wr = OutputStreamWriter(it.getOutputStream())
            wr.write(json.toString())
            wr.flush()

            // Integer division groups statuses by their first digit. For example, 204 / 100 = 2
            // gives "OK", and 404 / 100 = 4 returns the reason phrase.
            if (it.responseCode / 100 != 2){
                retorno = it.responseMessage
            }else{
                retorno = "OK"
            }
            retorno
        }
    }!!

}

/**
 * Registers the stored device token with the server, but only when createHeader produced an
 * authorization token.
 */
fun String.postRegisterFirebaseToken(ctx: Context): String {
    val headers: createHeader = createHeader(ctx)
    var retorno:String? = null
    // Reads the device token saved under FIREBASE_USER_TOKEN. It may be null if nothing was saved.
    val deviceToken: String? = SharedPreferenceUtilsJava.getInstance(ctx).getValue(InfluxcaConstants.FIREBASE_USER_TOKEN, String::class.java)

    // With no authorization token, no request is made and the fixed message in the else branch is
    // returned.
    if (headers.token != null) {
        return URL(ServerSettings.resolve(this)).openConnection().let {
            (it as HttpURLConnection).let {
                it.setRequestProperty("Accept", headers.accept)
                it.setRequestProperty("Content-Type", headers.contentType)
                it.setRequestProperty("APP", headers.app)
                it.setRequestProperty("Platform", headers.platform)
                it.setRequestProperty("applicationId", headers.applicationID)
                it.setRequestProperty("deviceName", headers.deviceName)
                it.setRequestProperty("deviceNumber", headers.deviceID)
                it.setRequestProperty("Authorization", headers.token)
                it.setRequestMethod("POST")
                it.doOutput = true
                val json = JSONObject()
                try {
                    // With Android's org.json, putting a null value removes the key, so a missing
                    // device token sends {}.
                    json.put("deviceToken", deviceToken)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                val wr = OutputStreamWriter(it.getOutputStream())
                wr.write(json.toString())
                wr.flush()

                // Only exactly 200 returns the response body. Any other status, including 201,
                // returns the reason phrase.
                if (it.responseCode != HttpURLConnection.HTTP_OK) {
                    retorno = it.responseMessage
                } else {
                    retorno = it.inputStream.bufferedReader().readText()
                }
                retorno!!
            }
        }
    }else{
        retorno = "Bearer Token está nulo, usuário ainda não logou"
        return retorno!!
    }

}

/**
 * POSTs {"bookCode": ...} and returns the raw HTTP status, leaving the caller to interpret it.
 */
@Throws(IOException::class)
fun String.postActivationCode(ctx: Context, bookCode: String): Int {
    val headers: createHeader = createHeader(ctx)

    return URL(this).openConnection().let {
        (it as HttpURLConnection).let {
            it.setRequestProperty("Accept", headers.accept)
            it.setRequestProperty("Content-Type", headers.contentType)
            it.setRequestProperty("APP", headers.app)
            it.setRequestProperty("Platform", headers.platform)
            it.setRequestProperty("applicationId", headers.applicationID)
            it.setRequestProperty("deviceName", headers.deviceName)
            it.setRequestProperty("deviceNumber", headers.deviceID)
            it.setRequestProperty("Authorization", headers.token)
            it.setRequestMethod("POST")
            it.doOutput = true
            val json = JSONObject()
            try {
                json.put("bookCode", bookCode)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            val wr = OutputStreamWriter(it.getOutputStream())
            wr.write(json.toString())
            wr.flush()

            // Reading responseCode sends the flushed body and becomes the function's Int result.
            it.responseCode
        }
    }

}

/**
 * Sets a new password using the token passed in rather than the stored one. It returns the
 * response body on 200 and "error" for any other status.
 */
@Throws(IOException::class)
fun String.postFirstAccess(ctx: Context, newPassword: String, token:String): String {
    val headers: createHeader = createHeader(ctx)
    var retorno: String? = null

    return URL(this).openConnection().let {
        (it as HttpURLConnection).let {
            it.setRequestProperty("Accept", headers.accept)
            it.setRequestProperty("Content-Type", headers.contentType)
            it.setRequestProperty("APP", headers.app)
            it.setRequestProperty("Platform", headers.platform)
            it.setRequestProperty("applicationId", headers.applicationID)
            it.setRequestProperty("deviceName", headers.deviceName)
            it.setRequestProperty("deviceNumber", headers.deviceID)
            // Authorization comes from the token argument rather than headers.token, so this call
            // works without a saved login.
            it.setRequestProperty("Authorization", token)
            it.setRequestMethod("POST")
            it.doOutput = true
            val json = JSONObject()
            try {
                json.put("newPassword", newPassword)
                // The same value fills both fields, so the server's confirmation check always sees
                // matching passwords.
                json.put("confirmNewPassword", newPassword)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            val wr = OutputStreamWriter(it.getOutputStream())
            wr.write(json.toString())
            wr.flush()

            if (it.responseCode == HttpURLConnection.HTTP_OK) {
                retorno = it.inputStream.bufferedReader().readText()
            }else
                retorno = "error"

            retorno
        }
    }.toString()
}

/**
 * Uploads a multipart form over HttpURLConnection and discards the response status. Only the
 * Accept and Authorization headers from createHeader are sent.
 */
@Throws(IOException::class)
fun String.sendImageBitmap(ctx: Context, image: Bitmap) {
    val headers: createHeader = createHeader(ctx)


    URL(this).openConnection().let {
        (it as HttpURLConnection).let {
            it.setRequestProperty("Accept", headers.accept)
            // This value is overwritten below once the body's boundary is known.
            it.setRequestProperty("Content-Type", "multipart/form-data")
            it.setRequestProperty("Authorization", headers.token)
            it.setRequestMethod("POST")

            it.setDoOutput(true)

            // The multipart body is assembled with OkHttp's MultipartBody but written through the
            // plain HttpURLConnection stream.
            val requestBody = MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("cellphone", "123")
                    .addFormDataPart("image", "user.png",
                            RequestBody.create(MediaType.parse("application/octet-stream"),
                                    File("/Users/jdoe/Desktop/user.png")))
                    .build()

            // The header has to carry the body's boundary.
            it.setRequestProperty("Content-Type", requestBody.contentType().toString())
            // The Okio buffered sink keeps bytes in memory until flushed, so the flush is what
            // pushes the multipart body onto the connection.
            val sink = Okio.buffer(Okio.sink(it.getOutputStream()))
            requestBody.writeTo(sink)
            sink.flush()
            // Reading the status sends the request.
            it.responseCode
        }
    }

}
