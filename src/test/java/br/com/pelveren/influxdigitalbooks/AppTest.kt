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
import br.com.pelveren.influxdigitalbooks.utils.PlayerAudio
import br.com.pelveren.influxdigitalbooks.ui.pages.ScreenSlidePagerActivity
import br.com.pelveren.influxdigitalbooks.ui.pages.interfaces.WebAppInterface
import android.webkit.WebView
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.gtomato.android.ui.widget.CarouselView
import org.json.JSONObject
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
import java.time.Duration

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
        PlayerAudio.setInstance(null)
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
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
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

    /** Logs in and downloads the books at these carousel positions, as a user would. */
    fun downloaded(vararg positions: Int): MainActivity {
        val main = loggedIn()
        val carousel = main.findViewById<CarouselView>(R.id.fragment_home_recyclerview_books)
        val books = AppDatabase.getAppDatabase(app).bookDao()
        for (position in positions) {
            carousel.smoothScrollToPosition(position)
            waitFor { carousel.findViewHolderForAdapterPosition(position) != null }
            idleFor(500)
            carousel.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
            waitFor { books.getAll()[position].downloaded }
        }
        return main
    }

    /** Opens a lesson's pages as HomeFragment and the markers tab do. */
    fun openPages(bookID: String, lessonID: String, pageID: String? = null): ScreenSlidePagerActivity {
        val intent = Intent(app, ScreenSlidePagerActivity::class.java)
            .putExtra("bookID", bookID).putExtra("lessonID", lessonID)
        if (pageID != null) intent.putExtra("pageID", pageID)
        val pages = launch<ScreenSlidePagerActivity>(intent)
        idleFor(300)
        return pages
    }

    fun ScreenSlidePagerActivity.currentFragment(): Fragment =
        supportFragmentManager.findFragmentByTag("f" + findViewById<ViewPager2>(R.id.pager).currentItem)!!

    fun ScreenSlidePagerActivity.webView(): WebView = currentFragment().requireView().findViewById(R.id.web_view_html)

    /** What the page's script does: a message to the app through appInterface. */
    fun ScreenSlidePagerActivity.postFromPage(funcName: String, param: String) {
        val bridge = shadowOf(webView()).getJavascriptInterface("appInterface") as WebAppInterface
        bridge.postMessage(JSONObject().put("funcName", funcName).put("param", param).toString())
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** What the WebView does once the page has loaded. */
    fun ScreenSlidePagerActivity.pageFinished() {
        shadowOf(webView()).webViewClient.onPageFinished(webView(), shadowOf(webView()).lastLoadedUrl)
    }

    fun bookFile(bookID: String, path: String) = File(app.getExternalFilesDir("livros"), "digitalbooks/$bookID/$path")

    /** All the texts shown in the view and its children. */
    fun textsOf(view: View): String {
        val texts = ArrayList<String>()
        fun collect(view: View) {
            if (view is TextView && view.isShown) texts.add(view.text.toString())
            if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i))
        }
        collect(view)
        return texts.joinToString("\n")
    }

    /** All the texts of the dialog shown last. */
    fun latestDialogText(): String = textsOf(ShadowDialog.getLatestDialog().window!!.decorView)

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
