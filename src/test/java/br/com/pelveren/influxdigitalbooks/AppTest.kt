package br.com.pelveren.influxdigitalbooks

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import br.com.pelveren.influxdigitalbooks.data.AppDatabase
import br.com.pelveren.influxdigitalbooks.ui.login.LoginActivity
import br.com.pelveren.influxdigitalbooks.utils.SharedPreferenceUtilsJava
import org.robolectric.shadows.ShadowDialog
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode
import standin.StandInServer
import java.io.File

/**
 * Runs each test against the stand-in server in-process on a free port of 127.0.0.1, with the
 * app's settings pointing every host and the connectivity check at it.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
abstract class AppTest {
    lateinit var server: StandInServer

    @Before
    fun startServer() {
        AppDatabase.destroyInstance()
        server = startStandInServer()
    }

    @After
    fun stopServer() {
        server.stop()
        AppDatabase.destroyInstance()
    }

    val app get() = RuntimeEnvironment.getApplication()

    /** Lets the app's background work and the main looper run until the condition holds. */
    fun waitFor(seconds: Int = 15, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        throw AssertionError("condition not met in $seconds s")
    }

    fun idleFor(millis: Long) = AppStart.idle(millis)

    /** Waits for the activity to start another one, and returns that intent. */
    fun startedFrom(activity: Activity): Intent {
        var next: Intent? = null
        waitFor { shadowOf(activity).nextStartedActivity.also { next = it } != null }
        return next!!
    }

    inline fun <reified T : Activity> launch(intent: Intent? = null): T =
        Robolectric.buildActivity(T::class.java, intent).setup().get()

    /** Fills in the login screen and presses its button. */
    fun LoginActivity.logIn(email: String = EMAIL, password: String = PASSWORD) {
        findViewById<AppCompatEditText>(R.id.login2_email_influxcode).setText(email)
        findViewById<AppCompatEditText>(R.id.login2_password).setText(password)
        findViewById<ConstraintLayout>(R.id.login2_btn_login).performClick()
    }

    /** Logs Ana in as a user would, and returns MainActivity once her enrolments are stored. */
    fun loggedIn(): MainActivity {
        val login = launch<LoginActivity>()
        login.logIn()
        val main = launch<MainActivity>(startedFrom(login))
        waitFor { AppDatabase.getAppDatabase(app).matriculaDao().getAll().size == 2 }
        return main
    }

    val preferences get() = SharedPreferenceUtilsJava.getInstance(app)

    /** All the texts of the dialog shown last. */
    fun latestDialogText(): String {
        val texts = ArrayList<String>()
        fun collect(view: View) {
            if (view is TextView) texts.add(view.text.toString())
            if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i))
        }
        collect(ShadowDialog.getLatestDialog().window!!.decorView)
        return texts.joinToString("\n")
    }

    companion object {
        const val EMAIL = "ana@escola.example"
        const val PASSWORD = "senha123"

        fun startStandInServer(): StandInServer {
            // The host plays an Android VM: there Retrofit hands its callbacks to the main thread.
            System.setProperty("java.vm.name", "Dalvik")
            val server = StandInServer(File("stubs/server"), 0).start()
            for (host in listOf("service.example", "api.learning.example", "api.school-platform.example", "api.portal.example")) {
                System.setProperty("server.$host", server.baseUrl())
            }
            System.setProperty("internetcheck.host", "127.0.0.1")
            System.setProperty("internetcheck.port", server.port().toString())
            return server
        }
    }
}
