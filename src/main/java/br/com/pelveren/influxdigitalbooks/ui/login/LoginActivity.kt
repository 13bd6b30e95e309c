/*
 * Runs the sign-in screen: it checks the typed email and password, confirms connectivity, then
 * either posts the credentials to the login endpoint or asks the server to mail a new password. A
 * successful login decodes the returned JWT into the User, saves the session to shared preferences
 * and to the local database, and on HTTP 200 starts two background loads. One load merges the
 * server's book list with the stored books and then opens MainActivity; the other stores the
 * Matricula list. The fields user, dialog and actionAsForgotPassword carry state between steps:
 * the toggle sets the mode, isValid fills user, accept reads the mode, and the network callbacks
 * dismiss the current dialog. Each load refreshes the token once when the server rejects it, and
 * logs the user out if that refresh fails.
 */
package br.com.pelveren.influxdigitalbooks.ui.login

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout

import br.com.pelveren.influxdigitalbooks.MainActivity
import br.com.pelveren.influxdigitalbooks.R
import br.com.pelveren.influxdigitalbooks.data.AppDatabase
import br.com.pelveren.influxdigitalbooks.data.Book
import br.com.pelveren.influxdigitalbooks.data.DataUser
import br.com.pelveren.influxdigitalbooks.data.Matricula
import br.com.pelveren.influxdigitalbooks.data.User
import br.com.pelveren.influxdigitalbooks.data.remote.UserRemote
import br.com.pelveren.influxdigitalbooks.internet.InternetCheck
import br.com.pelveren.influxdigitalbooks.utils.AlertUtils
import br.com.pelveren.influxdigitalbooks.utils.InfluxcaConstants
import br.com.pelveren.influxdigitalbooks.utils.LanguageUtils
import br.com.pelveren.influxdigitalbooks.utils.ServerSettings
import br.com.pelveren.influxdigitalbooks.utils.SharedPreferenceUtilsJava
import br.com.pelveren.influxdigitalbooks.utils.getUrlTextNewToken
import br.com.pelveren.influxdigitalbooks.utils.getUrlTextToken
import br.com.pelveren.influxdigitalbooks.utils.postRegisterFirebaseToken
import br.com.pelveren.influxdigitalbooks.utils.recoverPassword
import br.com.pelveren.influxportaldoaluno.utils.StringUtils

import com.auth0.android.jwt.JWT
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

import java.lang.ref.WeakReference
import java.net.HttpURLConnection
import java.util.Locale
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Implements InternetCheck.Consumer so that accept receives the connectivity result before any
 * network call is made.
 */
class LoginActivity : AppCompatActivity(), InternetCheck.Consumer {

    /**
     * Built by isValid in login mode and later filled from the JWT claims. It is lateinit, so
     * loginCall, its interceptor and saveUserData all need a successful isValid first.
     */
    private lateinit var user: User
    /**
     * Both dialog fields are replaced on each loginCall or forgotPasswordCall, and the callbacks
     * and coroutines dismiss whichever dialog was assigned last.
     */
    private lateinit var builder: AlertDialog.Builder
    private lateinit var dialog: AlertDialog
    /**
     * Whitespace-stripped copies of the inputs: login is set in both modes, password only in login
     * mode.
     */
    private var password = ""
    private var login = ""
    /**
     * Filled by loadFromServerMatriculaList and written to the database after each attempt; it is
     * cleared only when a reply is parsed.
     */
    val listMatriculas: ArrayList<Matricula> = ArrayList()
    /**
     * Checked before callbacks dismiss dialogs or finish the screen.
     */
    private lateinit var activityReference: WeakReference<LoginActivity>
    /**
     * Rebuilt on every loginCall with the credential-posting interceptor.
     */
    private lateinit var client: OkHttpClient
    /**
     * True while the forgot-password toggle is on: isValid then stops after the email check, and
     * accept calls forgotPasswordCall instead of loginCall.
     */
    private var actionAsForgotPassword = false

    fun initData() {
        activityReference = WeakReference(this)
    }
    /**
     * requestWindowFeature has to run before setContentView. The soft-input mode starts with the
     * keyboard hidden and pans the layout instead of resizing it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.login2)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        initData()
        initListeners()
    }

    /**
     * Wires the login button and the forgot-password toggle; the email field's click listener has
     * an empty body.
     */
    fun initListeners() {

        findViewById<AppCompatEditText>(R.id.login2_email_influxcode).setOnClickListener {

        }

        // Validation runs first. Creating InternetCheck with this consumer leads to accept, which
        // picks the call that matches the current mode.
        findViewById<ConstraintLayout>(R.id.login2_btn_login).setOnClickListener {
            if (isValid()) {
                InternetCheck(this)
            }
        }

        // The view tag holds the toggle state as "unselected" or "selected", starting unselected.
        findViewById<TextView>(R.id.login2_forgot_password).tag = "unselected"
        findViewById<TextView>(R.id.login2_forgot_password).setOnClickListener {
            // Turning the toggle on hides the password field, relabels the link and switches the
            // mode; turning it off restores all three.
            if (it.tag == "unselected") {
                it.tag = "selected"
                findViewById<AppCompatEditText>(R.id.login2_password).visibility = View.GONE
                findViewById<TextView>(R.id.login2_forgot_password).text = "cancelar"

                actionAsForgotPassword = true
            } else {
                it.tag = "unselected"
                findViewById<AppCompatEditText>(R.id.login2_password).visibility = View.VISIBLE
                findViewById<TextView>(R.id.login2_forgot_password).text = "esqueci minha senha"

                actionAsForgotPassword = false
            }
        }
    }

    private fun isValid(): Boolean {
        if (!StringUtils.hasValue(findViewById<AppCompatEditText>(R.id.login2_email_influxcode).text.toString())) {
            AlertUtils.showMessage(
                this,
                getString(R.string.label_attention),
                getString(R.string.message_login_need_email)
            )
            return false
        }

        login = findViewById<AppCompatEditText>(R.id.login2_email_influxcode).text.toString().replace("\\s+".toRegex(), "")

        // Only the email is needed to recover a password, so user is not rebuilt in this mode.
        if (actionAsForgotPassword) {
            return true
        }

        if (!StringUtils.hasValue(findViewById<AppCompatEditText>(R.id.login2_password).text.toString())) {
            AlertUtils.showMessage(
                this,
                getString(R.string.label_attention),
                getString(R.string.message_login_need_password)
            )
            return false
        }

        // ANDROID_ID identifies the device; when the lookup returns null, Build.SERIAL is used
        // instead.
        var android_id = Settings.Secure.getString(
            getContentResolver(),
            Settings.Secure.ANDROID_ID
        )
        if (android_id == null) {
            android_id = Build.SERIAL
        }
        val deviceName = getDeviceName()

        // Whitespace anywhere is removed, so a typed "my pass" is sent as "mypass".
        password = findViewById<AppCompatEditText>(R.id.login2_password).text.toString().replace("\\s+".toRegex(), "")

        user = User(
            deviceID = android_id,
            deviceName = deviceName,
            email = login,
            password = password
        )
        return true
    }

    /**
     * The model alone is used when it already begins with the manufacturer, compared
     * case-sensitively. For example, "Google" with "Google Pixel" gives "Google Pixel", while
     * "samsung" with "SM-G991B" gives "Samsung SM-G991B".
     */
    fun getDeviceName(): String {
        val manufacturer: String = Build.MANUFACTURER
        val model: String = Build.MODEL
        return if (model.startsWith(manufacturer)) {
            capitalize(model)
        } else {
            capitalize(manufacturer) + " " + model
        }
    }

    /**
     * Null or empty input gives "". Only the first character is changed, so "abc" becomes "Abc"
     * and "Abc" is returned unchanged.
     */
    private fun capitalize(s: String?): String {
        if (s == null || s.isEmpty()) {
            return ""
        }
        val first = s[0]
        return if (Character.isUpperCase(first)) {
            s
        } else {
            first.uppercaseChar().toString() + s.substring(1)
        }
    }

    /**
     * Shows a non-cancelable progress dialog, then enqueues the login request. Every result path
     * either dismisses the dialog or hands it on to loadFromServerBookList, which dismisses it.
     */
    private fun loginCall() {

        builder = AlertDialog.Builder(this)
        builder.setCancelable(false)
        builder.setView(R.layout.layout_login_dialog)
        dialog = builder.create()
        dialog.show()

        // Connect and read each wait up to 60000 ms, which is 60 s.
        val httpClient = OkHttpClient.Builder()
        httpClient.connectTimeout(60000L, TimeUnit.MILLISECONDS)
            .readTimeout(60000L, TimeUnit.MILLISECONDS)
        // Every request of this client is turned into a POST carrying the login credentials as JSON
        httpClient.addInterceptor {
            // Starts from the request Retrofit produced, so the URL is kept while the headers and
            // body are replaced.
            val original = it.request()
            val originalBuilder = if ("DigitalBook" == "OnBusiness") {
                original.newBuilder()
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Accept", "application/json")
                    .addHeader(
                        "applicationId", "YOUR_ONBUSINESS_APPLICATION_ID"
                    )
            } else if ("DigitalBook" == "inFlux Traveler") {
                original.newBuilder()
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Accept", "application/json")
                    .addHeader(
                        "applicationId", "YOUR_TRAVELER_APPLICATION_ID"
                    )
            } else {
                original.newBuilder()
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Accept", "application/json")
            }

            val JSON = MediaType.parse("application/form-data; charset=utf-8")
            // The credentials are read from user when the request runs, so user must already hold
            // the values built by isValid.
            val json = JSONObject()
            try {
                json.put("login", user.email)
                json.put("password", user.password)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            // post() sets the method to POST with this body, whatever method the Retrofit call
            // declared.
            val body: RequestBody = RequestBody.create(JSON, json.toString())
            originalBuilder.post(body)
            it.proceed(originalBuilder.build())
        }

        client = httpClient.build()

        val gson = GsonBuilder().serializeNulls().create()

        // getUser() only creates the Call; nothing is sent until enqueue.
        val userRemote = Retrofit.Builder()
            .client(client)
            .baseUrl(ServerSettings.resolve("https://api.learning.example/"))
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build().create(UserRemote::class.java)
            .getUser()

        // On Android, Retrofit delivers these callbacks on the main thread, so dialogs and alerts
        // can be touched directly.
        userRemote.enqueue(object : Callback<DataUser> {
            override fun onResponse(call: Call<DataUser>, response: Response<DataUser>) {

                val dataUser: DataUser? = response.body()
                // Only 200 or 202 with a parsed body count as success; any other code or an empty
                // body shows the invalid-login alert.
                if (dataUser != null && (response.code() == HttpURLConnection.HTTP_OK || response.code() == HttpURLConnection.HTTP_ACCEPTED)) {
                    try {
                        val bearer = dataUser.data.bearer
                        // The token is decoded locally to read its claims.
                        val jwt = JWT(dataUser.data.bearer.token)
                        val influxCode = jwt.getClaim("influxCode").asString()
                        val role = jwt.getClaim("role").asString()
                        val userNameFromJwt = jwt.getClaim("name").asString()
                        val token = bearer.token

                        // A token without an influxCode claim is treated as a refused login.
                        if (influxCode == null) {
                            AlertUtils.showMessage(
                                this@LoginActivity,
                                getString(R.string.message_invalid_login),
                                getString(R.string.message_invalid_login_message)
                            )
                            dialog.dismiss()
                            return
                        }

                        // If the name, role or exp claim is missing, the !! throws, and the catch
                        // below shows the same invalid-login alert.
                        user.name = userNameFromJwt!!
                        user.role = role!!
                        user.influxCode = influxCode
                        user.bearer = bearer
                        // The stored token carries the "Bearer " prefix, so anything reading it
                        // from preferences gets the prefixed form.
                        user.token = "Bearer $token"
                        val exp = jwt.getClaim("exp").asString()
                        user.bearer.expirate_date = exp!!
                        // saveUserData reads the fields just set. The password is cleared after it
                        // runs and before the upsert, so the database row is written with an empty
                        // password.
                        saveUserData()
                        user.password = ""
                        AppDatabase.getAppDatabase(this@LoginActivity).userDao().upsert(user)

                        // With 200 both background loads start, and the book load later opens
                        // MainActivity. With 202 the screen just closes, without loading data or
                        // starting MainActivity.
                        if (response.code() == HttpURLConnection.HTTP_OK) {
                            loadFromServerBookList()
                            loadFromServerMatriculaList()
                        } else if (response.code() == HttpURLConnection.HTTP_ACCEPTED) {
                            if (activityReference.get() == null) return
                            dialog.dismiss()
                            finish()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        if (activityReference.get() == null) return
                        AlertUtils.showMessage(
                            this@LoginActivity,
                            getString(R.string.message_invalid_login),
                            getString(R.string.message_invalid_login_message)
                        )
                        dialog.dismiss()
                    }
                } else {
                    if (activityReference.get() == null) return
                    AlertUtils.showMessage(
                        this@LoginActivity,
                        getString(R.string.message_invalid_login),
                        getString(R.string.message_invalid_login_message)
                    )
                    dialog.dismiss()
                }
            }

            // A network failure or timeout gives the same alert as a refused login.
            override fun onFailure(call: Call<DataUser>, t: Throwable) {
                if (activityReference.get() == null) return
                AlertUtils.showMessage(
                    this@LoginActivity,
                    getString(R.string.message_invalid_login),
                    getString(R.string.message_invalid_login_message)
                )
                dialog.dismiss()
            }
        })

    }

    /**
     * Posts the device registration from a new MainScope on the Default dispatcher; a "Forbidden"
     * reply marks the attempt as failed.
     */
    fun registerFirebaseToken() {
        val scope = MainScope()
        scope.launch {
            var succeeded = false
            withContext(Dispatchers.Default) {
                val result = "https://api.learning.example/v1/device".postRegisterFirebaseToken(
                    this@LoginActivity
                )
                succeeded = !(result.equals("Forbidden"))
            }
        }
    }

    /**
     * With a connection, the mode picks the call, and an exception while starting it is printed
     * and leaves the screen unchanged. Without a connection, only a long toast is shown.
     */
    override fun accept(internet: Boolean, indetifier: String) {
        if (internet) {
            if (!actionAsForgotPassword) {
                try {
                    loginCall()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                try {
                    forgotPasswordCall()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } else {
            Toast.makeText(
                this,
                "Não há conexão com a Internet, por favor verifique.",
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * The dialog is built here but shown inside forgotPasswordServer, so it must be assigned
     * before that call.
     */
    fun forgotPasswordCall() {
        builder = AlertDialog.Builder(this)
        builder.setCancelable(false)
        builder.setView(R.layout.layout_sending_view)

        dialog = builder.create()

        forgotPasswordServer(login)
    }

    /**
     * The dialog is shown on the main thread, the request runs on Default, and the result is
     * handled back on the main thread.
     */
    fun forgotPasswordServer(email: String) {
        val scope = MainScope()
        scope.launch {
            var result = ""
            dialog.show()
            withContext(Dispatchers.Default) {

                result = "https://api.learning.example/v1/forgot-password".recoverPassword(
                    this@LoginActivity,
                    email
                )

            }

            dialog.dismiss()

            // "Forbidden" and "Not Found" both mean the email is unknown. "OK" confirms the email
            // was sent. Any other reply only dismisses the dialog.
            if (result.equals("Forbidden") || result.equals("Not Found")) {
                Toast.makeText(
                    this@LoginActivity,
                    "Email não encontrado, por favor verifique",
                    Toast.LENGTH_LONG
                ).show()
            } else if (result.equals("OK")) {
                Toast.makeText(
                    this@LoginActivity,
                    "Nova senha foi enviada para o seu email",
                    Toast.LENGTH_LONG
                ).show()
                // After a successful recovery the screen returns to login mode: the password field
                // shows again, the tag and label are reset, and focus goes to the email field.
                actionAsForgotPassword = false

                findViewById<AppCompatEditText>(R.id.login2_password).visibility = View.VISIBLE
                findViewById<TextView>(R.id.login2_forgot_password).tag = "unselected"
                findViewById<TextView>(R.id.login2_forgot_password).text = "esqueci minha senha"

                findViewById<AppCompatEditText>(R.id.login2_email_influxcode).requestFocus()
            }
        }
    }

    /**
     * Writes the session to preferences one key at a time, including the prefixed token, the
     * refresh token, the expiry and the current time as the last sync. It must run after user has
     * been filled from the JWT.
     */
    private fun saveUserData() {
        SharedPreferenceUtilsJava.getInstance(this)
            .save(InfluxcaConstants.LOGIN_LOGGED, true)
        SharedPreferenceUtilsJava.getInstance(this)
            .save(InfluxcaConstants.LOGIN_USER_EMAIL, user.email)
        SharedPreferenceUtilsJava.getInstance(this)
            .save(InfluxcaConstants.LOGIN_USER_TOKEN, user.token)
        SharedPreferenceUtilsJava.getInstance(this)
            .save(InfluxcaConstants.LOGIN_USER_NAME, user.name)
        SharedPreferenceUtilsJava.getInstance(this)
            .save(InfluxcaConstants.LOGIN_USER_ROLE, user.role)
        SharedPreferenceUtilsJava.getInstance(this)
            .save(InfluxcaConstants.LOGIN_USER_INFLUXCODE, user.influxCode)
        SharedPreferenceUtilsJava.getInstance(this)
            .save(InfluxcaConstants.LOGIN_USER_REFRESH_TOKEN, user.bearer.refresh_token)
        SharedPreferenceUtilsJava.getInstance(this)
            .save(InfluxcaConstants.LOGIN_USER_TOKEN_EXPIRATE_DATE, user.bearer.expirate_date)
        SharedPreferenceUtilsJava.getInstance(this)
            .save(InfluxcaConstants.LOGIN_USER_LAST_SYNC, System.currentTimeMillis())
        SharedPreferenceUtilsJava.getInstance(this)
            .save(InfluxcaConstants.LOGIN_USER_DEVICEID, user.deviceID)
        SharedPreferenceUtilsJava.getInstance(this)
            .save(InfluxcaConstants.LOGIN_USER_DEVICENAME, user.deviceName)

        // Crash reports are tagged with the influxCode as the user id, plus the name, email and
        // device id.
        FirebaseCrashlytics.getInstance().setUserId(user.influxCode)
        FirebaseCrashlytics.getInstance()
            .setCustomKey(InfluxcaConstants.LOGIN_USER_NAME, user.name)
        FirebaseCrashlytics.getInstance()
            .setCustomKey(InfluxcaConstants.LOGIN_USER_EMAIL, user.email)
        FirebaseCrashlytics.getInstance()
            .setCustomKey(InfluxcaConstants.LOGIN_USER_DEVICEID, user.deviceID.toString())

    }

    /**
     * Fetches the book list on Default, then works on the main thread: it seeds the database on
     * first use, merges the server list into it, closes this screen and opens MainActivity. The
     * parameter retried is true only for the single repeat after a token refresh.
     */
    fun loadFromServerBookList(retried: Boolean = false) {
        val scope = MainScope()
        scope.launch {
            var success = true
            var listBooks = ArrayList<Book>()
            withContext(Dispatchers.Default) {
                // The course path in the URL is fixed.
                val response = "${InfluxcaConstants.WEBSERVICE_REQUEST_URL}books/list-course-books/REGULAR_ENGLISH/2".getUrlTextToken(
                    this@LoginActivity
                )
                // After this branch this attempt stops: the retry or the new login screen takes
                // over, and MainActivity is started only by an attempt that got an answer.
                if (response.equals("Forbidden") || response.equals("Not Found")) {
                    // Token rejected: try to refresh it, otherwise log the user out
                    success = false
                    val refreshToken = SharedPreferenceUtilsJava.getInstance(this@LoginActivity)
                        .getValue(
                            InfluxcaConstants.LOGIN_USER_REFRESH_TOKEN,
                            String::class.java
                        )
                    val responseToken = if (retried) "Forbidden" else "https://api.learning.example/v1/refresh-token".getUrlTextNewToken(
                        refreshToken!!,
                        this@LoginActivity
                    )
                    // A refresh answered with "Forbidden" clears the session and opens a new login
                    // screen. Any other answer retries the whole load once in a new coroutine; a
                    // retry that is rejected again counts as refused.
                    if (responseToken.equals("Forbidden")) {
                        logOut(this@LoginActivity)
                        startActivity(
                            Intent(
                                this@LoginActivity,
                                br.com.pelveren.influxdigitalbooks.ui.login.LoginActivity::class.java
                            )
                        )
                    } else {
                        try {
                            loadFromServerBookList(true)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                } else {
                    val gson = Gson()
                    val type = object : TypeToken<List<Book>>() {}.type
                    listBooks.clear()
                    // An empty or non-list answer leaves listBooks empty.
                    try {
                        listBooks.addAll(
                            gson.fromJson<List<Book>>(
                                response,
                                type
                            )
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            // A rejected attempt stops here, leaving the database as it was.
            if (!success) return@launch

            val localBooks = ArrayList<Book>()
            // Every seeded, merged or new book is stamped with this influxCode from preferences.
            val influxCode = SharedPreferenceUtilsJava.getInstance(this@LoginActivity)
                .getValue(
                    InfluxcaConstants.LOGIN_USER_INFLUXCODE,
                    String::class.java
                )
            // With an empty book table, the list bundled in the app's assets is stored first, with
            // every book inactive, so the merge below always works against a local list.
            if (AppDatabase.getAppDatabase(this@LoginActivity).bookDao()
                    .count() <= 0
            ) {
                val jsonFileString: String =
                    StringUtils.getJsonDataFromAsset(
                        applicationContext,
                        "DIGITALBOOK/books.json"
                    )!!
                Log.i("Books json", jsonFileString)
                val gson = Gson()
                val listOfMyClassObject =
                    object : TypeToken<ArrayList<Book?>?>() {}.type

                localBooks.addAll(
                    gson.fromJson<ArrayList<Book>>(
                        jsonFileString,
                        listOfMyClassObject
                    )
                )

                for (book in localBooks) {
                    book.active = false
                    book.userInfluxCode = influxCode
                    book.language =
                        LanguageUtils.convertApiLanguageToInternal(book.language)
                }

                AppDatabase.getAppDatabase(this@LoginActivity).bookDao()
                    .upsertAll(localBooks)
            } else {
                localBooks.addAll(
                    AppDatabase.getAppDatabase(this@LoginActivity).bookDao()
                        .getAll()
                )
            }

            // An empty or unparsable server list skips the merge, so the stored books stay as they
            // are. For example, local [A, B] with server [B, C] gives [A inactive, B's server copy
            // active, C new and active].
            if (listBooks.size > 0) {
                val mergedBooks = ArrayList<Book>()
                for (book in localBooks) {
                    // Each local book first goes in as inactive; only books that match a server
                    // code are replaced by the active server copy.
                    book.active = false
                    book.userInfluxCode = influxCode

                    // This add must come before the inner loop, because set() below writes to the
                    // same index in mergedBooks.
                    mergedBooks.add(book)
                    for (serverBook in listBooks) {
                        if (book.code.equals(serverBook.code)) {
                            serverBook.active = true
                            serverBook.userInfluxCode = influxCode
                            serverBook.covername = book.covername
                            serverBook.language =
                                LanguageUtils.convertApiLanguageToInternal(serverBook.language)

                            // A local version of 2 against a server version of 3 gives version 2,
                            // versionToUpdate 3 and update true. The same happens when the server
                            // already flags update.
                            if (book.version < serverBook.version || serverBook.update) {
                                serverBook.versionToUpdate = serverBook.version
                                serverBook.version = book.version
                                serverBook.update = true
                            }

                            // The server copy keeps the local downloaded flag and cover name, so
                            // an update does not lose what the device already holds.
                            serverBook.downloaded = book.downloaded
                            // localBooks and mergedBooks are filled in the same order, so this
                            // index points at the slot just added for book.
                            mergedBooks.set(localBooks.indexOf(book), serverBook)
                        }
                    }

                }

                var newBooks = ArrayList<Book>()
                // Server books with no matching local code are added. This pass is skipped when
                // every server book is already local.
                if (listBooks.any { serverBook -> localBooks.none { it.code.equals(serverBook.code) } }) {

                    for (serverBook in listBooks) {
                        if (localBooks.none { it.code.equals(serverBook.code) }) {
                            serverBook.active = true
                            serverBook.userInfluxCode = influxCode
                            // The cover name for a new book comes from its name, so " My Book "
                            // becomes "my book".
                            serverBook.covername = serverBook.name.trim().lowercase(Locale.getDefault())
                            serverBook.language =
                                LanguageUtils.convertApiLanguageToInternal(serverBook.language)
                            newBooks.add(serverBook)
                        }
                    }

                }

                // Server books with no local match go after the local ones, and the whole list is
                // upserted at once.
                mergedBooks.addAll(newBooks)
                AppDatabase.getAppDatabase(this@LoginActivity).bookDao()
                    .upsertAll(mergedBooks)
            }


            // The dialog is dismissed and the screen finished only while the reference still
            // resolves, but MainActivity is started either way.
            if (activityReference.get() != null) {
                dialog.dismiss()
                finish()
            }
            startActivity(Intent(this@LoginActivity, MainActivity::class.java))
        }
    }

    /**
     * Same flow as the book load, for the Matricula list: the fetch runs on Default, and the
     * result is written to the database on the main thread.
     */
    fun loadFromServerMatriculaList(retried: Boolean = false) {
        val scope = MainScope()
        scope.launch {
            var success = true
            withContext(Dispatchers.Default) {
                val response = (InfluxcaConstants.WEBSERVICE_REQUEST_URL + InfluxcaConstants.WEBSERVICE_REQUEST_URL_MATRICULA).getUrlTextToken(
                    this@LoginActivity
                )
                if (response.equals("Forbidden") || response.equals("Not Found")) {
                    success = false
                    val refreshToken = SharedPreferenceUtilsJava.getInstance(this@LoginActivity)
                        .getValue(
                            InfluxcaConstants.LOGIN_USER_REFRESH_TOKEN,
                            String::class.java
                        )
                    var responseToken = ""
                    // An exception during the refresh is handled like a "Forbidden" reply, so it
                    // logs the user out, and so is a retry that is rejected again.
                    try {
                        responseToken = if (retried) "Forbidden" else "https://api.learning.example/v1/refresh-token".getUrlTextNewToken(
                            refreshToken!!,
                            this@LoginActivity
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                        responseToken = "Forbidden"
                    }
                    if (responseToken.equals("Forbidden")) {
                        logOut(this@LoginActivity)
                        startActivity(
                            Intent(
                                this@LoginActivity,
                                br.com.pelveren.influxdigitalbooks.ui.login.LoginActivity::class.java
                            )
                        )
                    } else {
                        try {
                            loadFromServerMatriculaList(true)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                } else {
                    val gson = Gson()
                    val type = object : TypeToken<List<Matricula>>() {}.type
                    // The list is cleared only on a parsed reply. A rejected attempt leaves
                    // whatever it held before.
                    listMatriculas.clear()
                    try {
                        listMatriculas.addAll(
                            gson.fromJson<List<Matricula>>(
                                response,
                                type
                            )
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            // The upsert runs after every attempt, rejected ones included, and writes whatever
            // listMatriculas holds at that moment.
            AppDatabase.getAppDatabase(this@LoginActivity).matriculaDao()
                .upsertAll(listMatriculas)
        }
    }


    companion object {
        /**
         * Static so any Context can end the session. It clears every login key saved by
         * saveUserData; an exception from the preference helper is printed, and the keys after it
         * are left as they were.
         */
        fun logOut(ctx: Context) {
            try {
                SharedPreferenceUtilsJava.getInstance(ctx)
                    .clear(InfluxcaConstants.LOGIN_LOGGED)
                SharedPreferenceUtilsJava.getInstance(ctx)
                    .clear(InfluxcaConstants.LOGIN_USER_EMAIL)
                SharedPreferenceUtilsJava.getInstance(ctx)
                    .clear(InfluxcaConstants.LOGIN_USER_LAST_SYNC)
                SharedPreferenceUtilsJava.getInstance(ctx)
                    .clear(InfluxcaConstants.LOGIN_USER_TOKEN)
                SharedPreferenceUtilsJava.getInstance(ctx)
                    .clear(InfluxcaConstants.LOGIN_USER_NAME)
                SharedPreferenceUtilsJava.getInstance(ctx)
                    .clear(InfluxcaConstants.LOGIN_USER_ROLE)
                SharedPreferenceUtilsJava.getInstance(ctx)
                    .clear(InfluxcaConstants.LOGIN_USER_REFRESH_TOKEN)
                SharedPreferenceUtilsJava.getInstance(ctx)
                    .clear(InfluxcaConstants.LOGIN_USER_TOKEN_EXPIRATE_DATE)
                SharedPreferenceUtilsJava.getInstance(ctx)
                    .clear(InfluxcaConstants.LOGIN_USER_INFLUXCODE)
                SharedPreferenceUtilsJava.getInstance(ctx)
                    .clear(InfluxcaConstants.LOGIN_USER_DEVICEID)
                SharedPreferenceUtilsJava.getInstance(ctx)
                    .clear(InfluxcaConstants.LOGIN_USER_DEVICENAME)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

}
