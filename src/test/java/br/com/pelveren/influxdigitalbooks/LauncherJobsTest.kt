package br.com.pelveren.influxdigitalbooks

import android.app.AlertDialog
import android.widget.ImageView
import br.com.pelveren.influxdigitalbooks.data.AppDatabase
import br.com.pelveren.influxdigitalbooks.ui.login.LoginActivity
import br.com.pelveren.influxdigitalbooks.utils.InfluxcaConstants.Companion.LOGIN_LOGGED
import br.com.pelveren.influxdigitalbooks.utils.InfluxcaConstants.Companion.LOGIN_USER_REFRESH_TOKEN
import br.com.pelveren.influxdigitalbooks.utils.InfluxcaConstants.Companion.LOGIN_USER_TOKEN
import com.airbnb.lottie.LottieAnimationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class LauncherJobsTest : AppTest() {

    /**
     * This waits, for waitFor's default of up to 15 seconds, until the launcher starts something,
     * then returns that activity's class name.
     */
    private fun launchAndFollow(): String = startedFrom(launch<LauncherActivity>()).component!!.className

    @Test
    fun withNoOneLoggedInLaunchOpensLogin() {
        assertEquals(LoginActivity::class.java.name, launchAndFollow())
    }

    @Test
    fun loggedInLaunchOpensMainOnlineAndOffline() {
        loggedIn()
        val database = AppDatabase.getAppDatabase(app)
        // Every book is first marked inactive, so the wait below can only pass once the online
        // launch has set active again on every book.
        database.bookDao().getAll().forEach { database.bookDao().update(it.apply { active = false }) }
        assertEquals(MainActivity::class.java.name, launchAndFollow())
        waitFor { database.bookDao().getAll().all { it.active } }

        // The check now targets port 1 instead of the server, so it is expected to fail. The
        // offline launch must still open MainActivity and keep both stored books.
        System.setProperty("internetcheck.port", "1")
        assertEquals(MainActivity::class.java.name, launchAndFollow())
        assertEquals(2, database.bookDao().getAll().size)
    }

    @Test
    fun aRefusedTokenIsRefreshedAndARefusedRefreshLogsOut() {
        loggedIn()
        // The server refuses this token. The launch must still reach MainActivity, and the wait
        // passes only once a refresh has replaced the stored token.
        preferences.save(LOGIN_USER_TOKEN, "Bearer refused")
        assertEquals(MainActivity::class.java.name, launchAndFollow())
        waitFor { preferences.getValue(LOGIN_USER_TOKEN, String::class.java) != "Bearer refused" }

        preferences.save(LOGIN_USER_TOKEN, "Bearer refused")
        // With the refresh token refused too, the launch falls back to login and LOGIN_LOGGED
        // reads false.
        preferences.save(LOGIN_USER_REFRESH_TOKEN, "refused")
        assertEquals(LoginActivity::class.java.name, launchAndFollow())
        assertFalse(preferences.getValue(LOGIN_LOGGED, java.lang.Boolean::class.java) as Boolean)
    }

    @Test
    fun logOutFromTheProfileClearsTheSession() {
        val main = loggedIn()
        // This opens the configuration screen. The half-second idle lets it appear before the
        // log-out icon is clicked and the dialog's positive button confirms.
        main.findViewById<LottieAnimationView>(R.id.activity_main_btn_configurations).performClick()
        idleFor(500)
        main.findViewById<ImageView>(R.id.fragment_configuration_img_logOut).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals(LoginActivity::class.java.name, startedFrom(main).component!!.className)
        assertFalse(preferences.getValue(LOGIN_LOGGED, java.lang.Boolean::class.java) as Boolean)
        // A fresh launch after logging out must no longer land on MainActivity.
        assertNotEquals(MainActivity::class.java.name, launchAndFollow())
    }
}
