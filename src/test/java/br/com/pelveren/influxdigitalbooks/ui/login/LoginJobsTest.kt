/*
 * Checks LoginActivity against the test server. A successful login stores the session in
 * preferences and the user and books in the database. A book list still missing after login sends
 * the user back. The form reports empty fields and a wrong password, and handles a password reset.
 * preferences.getValue takes a Java class, so the logged flag is asked for as java.lang.Boolean
 * and then cast.
 */
package br.com.pelveren.influxdigitalbooks.ui.login

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import br.com.pelveren.influxdigitalbooks.AppTest
import br.com.pelveren.influxdigitalbooks.MainActivity
import br.com.pelveren.influxdigitalbooks.R
import br.com.pelveren.influxdigitalbooks.data.AppDatabase
import br.com.pelveren.influxdigitalbooks.utils.InfluxcaConstants.Companion.LOGIN_LOGGED
import br.com.pelveren.influxdigitalbooks.utils.InfluxcaConstants.Companion.LOGIN_USER_INFLUXCODE
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class LoginJobsTest : AppTest() {

    @Test
    fun logInStoresTheSessionAndOpensMainAgainAfterLogOut() {
        loggedIn()
        assertTrue(preferences.getValue(LOGIN_LOGGED, java.lang.Boolean::class.java) as Boolean)
        assertEquals("1001", preferences.getValue(LOGIN_USER_INFLUXCODE, String::class.java))
        val database = AppDatabase.getAppDatabase(app)
        assertEquals("ana@escola.example", database.userDao().find("1001")!!.email)
        // Both of Ana's books are stored as active.
        assertEquals(listOf(true, true), database.bookDao().getAll().map { it.active })

        LoginActivity.logOut(app)
        val login = launch<LoginActivity>()
        login.logIn("bruno@escola.example", "senha456")
        // Logging in as a second user right after logOut must reach MainActivity again.
        assertEquals(MainActivity::class.java.name, startedFrom(login).component!!.className)
        // His list holds as many books as the stored one, but one of them is new.
        assertEquals(listOf("ENG1", "ENG2", "ESP1"), database.bookDao().getAll().map { it.code }.sorted())
    }

    @Test
    fun aBookListStillMissingAfterARefreshLogsOut() {
        // Pointing the service URL at a path under /gone leaves the book list unavailable. The
        // login then lands back on LoginActivity and the logged flag must end false.
        System.setProperty("server.service.example", server.baseUrl() + "/gone")
        val login = launch<LoginActivity>()
        login.logIn()
        assertEquals(LoginActivity::class.java.name, startedFrom(login).component!!.className)
        waitFor { !(preferences.getValue(LOGIN_LOGGED, java.lang.Boolean::class.java) as Boolean) }
    }

    @Test
    fun missingFieldsAndAWrongPasswordShowTheirMessages() {
        val login = launch<LoginActivity>()
        // The checks run in order: empty email first, then the default email with an empty
        // password, then a wrong password. Only the wrong password needs the server, so only that
        // message is waited for.
        login.logIn(email = "", password = "")
        assertTrue(latestDialogText().contains(app.getString(R.string.message_login_need_email)))
        login.logIn(password = "")
        assertTrue(latestDialogText().contains(app.getString(R.string.message_login_need_password)))
        login.logIn(password = "wrong")
        waitFor { latestDialogText().contains(app.getString(R.string.message_invalid_login_message)) }
        // A failed login leaves the logged flag false and starts no activity.
        assertFalse(preferences.getValue(LOGIN_LOGGED, java.lang.Boolean::class.java) as Boolean)
        assertEquals(null, shadowOf(login).nextStartedActivity)
    }

    @Test
    fun forgotPasswordSendsForAKnownEmailOnly() {
        val login = launch<LoginActivity>()
        login.findViewById<TextView>(R.id.login2_forgot_password).performClick()
        // Forgot-password mode hides the password field, and the login button then sends a reset
        // request.
        assertEquals(View.GONE, login.findViewById<AppCompatEditText>(R.id.login2_password).visibility)

        login.findViewById<AppCompatEditText>(R.id.login2_email_influxcode).setText("nobody@escola.example")
        login.findViewById<ConstraintLayout>(R.id.login2_btn_login).performClick()
        // An unknown email gets the not-found toast. EMAIL gets the sent toast, and the password
        // field comes back.
        waitFor { ShadowToast.getTextOfLatestToast() == "Email não encontrado, por favor verifique" }

        login.findViewById<AppCompatEditText>(R.id.login2_email_influxcode).setText(EMAIL)
        login.findViewById<ConstraintLayout>(R.id.login2_btn_login).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "Nova senha foi enviada para o seu email" }
        assertEquals(View.VISIBLE, login.findViewById<AppCompatEditText>(R.id.login2_password).visibility)
    }
}
