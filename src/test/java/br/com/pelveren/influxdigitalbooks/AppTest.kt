package br.com.pelveren.influxdigitalbooks

import android.app.Activity
import android.content.Intent
import android.os.Looper
import br.com.pelveren.influxdigitalbooks.data.AppDatabase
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

    companion object {
        const val EMAIL = "ana@escola.example"
        const val PASSWORD = "senha123"

        fun startStandInServer(): StandInServer {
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
