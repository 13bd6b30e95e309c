/*
 * Drives the book-page screen as a user and the page scripts would. Each test logs in and
 * downloads books with downloaded, opens a lesson with openPages, then calls appInterface through
 * postFromPage or reports the load through pageFinished. Results are read from the database DAOs,
 * the views, the shadow WebView's last URL or script, and the shadow MediaPlayer.
 */
package br.com.pelveren.influxdigitalbooks.ui.pages

import android.app.Activity
import android.app.AlertDialog
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import br.com.pelveren.influxdigitalbooks.AppTest
import br.com.pelveren.influxdigitalbooks.R
import br.com.pelveren.influxdigitalbooks.data.AppDatabase
import br.com.pelveren.influxdigitalbooks.utils.PlayerAudio
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

class PagesJobsTest : AppTest() {

    /**
     * A getter, so each use fetches the instance current in this test, since AppTest destroys the
     * database before and after every test.
     */
    private val database get() = AppDatabase.getAppDatabase(app)

    @Test
    fun pagesLoadTheirFilesAndPage() {
        downloaded(0)
        val pages = openPages("ENG1", "ENG1-L1")
        // CustomWebView.loadUrl turns a bare absolute path into a file: URL, so the first page
        // reads pages/p1.html from the book's downloaded folder.
        assertEquals("file://" + bookFile("ENG1", "pages/p1.html").absolutePath, shadowOf(pages.webView()).lastLoadedUrl)
        // Index 1 creates the fragment tagged f1, which webView() finds after idleFor lets it load
        // p2.html.
        pages.findViewById<ViewPager2>(R.id.pager).currentItem = 1
        idleFor(300)
        assertTrue(shadowOf(pages.webView()).lastLoadedUrl.endsWith("/pages/p2.html"))
        pages.findViewById<ImageView>(R.id.influx_portal_imgBack).performClick()
        assertTrue(pages.isFinishing)
    }

    @Test
    fun pageFieldsAreSavedRestoredAndLockedWhenTheEnrolmentExpired() {
        downloaded(0, 1)
        var pages = openPages("ENG1", "ENG1-L1")
        // A datarecord param is the field id and the value joined by #|#; after two records for
        // one id, the later value is the one found.
        pages.postFromPage("datarecord", "eng1-p1-greeting#|#Good morning")
        pages.postFromPage("datarecord", "eng1-p1-greeting#|#Good morning, Tom")
        pages.postFromPage("datarecord", "eng1-p1-score#|#3")
        assertEquals("Good morning, Tom", database.pageDataRecordDao().find("eng1-p1-greeting")!!.value)

        // A fresh activity per check leaves one dataload's script in lastEvaluatedJavascript, read
        // only after pageFinished.
        pages = openPages("ENG1", "ENG1-L1")
        pages.postFromPage("dataload", "eng1-p1-greeting")
        pages.pageFinished()
        assertEquals("javascript:setValueForComponent(\"eng1-p1-greeting\",\"Good morning, Tom\")",
            shadowOf(pages.webView()).lastEvaluatedJavascript)
        pages = openPages("ENG1", "ENG1-L1")
        pages.postFromPage("dataload", "eng1-p1-score")
        pages.pageFinished()
        // Text comes back quoted, while the stored 3 is passed unquoted.
        assertEquals("javascript:setValueForComponent(\"eng1-p1-score\",3)", shadowOf(pages.webView()).lastEvaluatedJavascript)

        pages = openPages("ESP1", "ESP1-L1")
        pages.postFromPage("dataload", "esp1-p1-saludo")
        pages.pageFinished()
        // For the ESP1 field the app sends setReadOnlyForComponent instead of a value.
        assertEquals("javascript:setReadOnlyForComponent(\"esp1-p1-saludo\")", shadowOf(pages.webView()).lastEvaluatedJavascript)
    }

    @Test
    fun pageAudioPlaysPausesSeeksAndHides() {
        downloaded(0)
        // ShadowMediaPlayer needs media info before it can prepare a data source; this registers
        // the book's hello.wav as 12000 ms long.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(bookFile("ENG1", "audios/hello.wav").absolutePath),
            ShadowMediaPlayer.MediaInfo(12000, 0))
        val pages = openPages("ENG1", "ENG1-L1", "ENG1-P2")
        val player = pages.findViewById<ConstraintLayout>(R.id.activity_screen_slide_audio_player)
        // A lambda, so each check reads whatever player PlayerAudio holds at that moment.
        val media = { PlayerAudio.getPlayerAudio().mPlayer!! }
        pages.postFromPage("playaudio", "hello")
        assertEquals(View.VISIBLE, player.visibility)
        assertTrue(media().isPlaying)

        pages.findViewById<Button>(R.id.activity_screen_slide_btn_play).performClick()
        assertFalse(media().isPlaying)
        pages.findViewById<Button>(R.id.activity_screen_slide_btn_play).performClick()
        assertTrue(media().isPlaying)
        // Forward reaches 5000 ms or more and return goes below it; idleFor(50) lets each seek
        // settle first.
        pages.findViewById<Button>(R.id.activity_screen_slide_btn_forward).performClick()
        idleFor(50)
        assertTrue(media().currentPosition >= 5000)
        pages.findViewById<Button>(R.id.activity_screen_slide_btn_return).performClick()
        idleFor(50)
        assertTrue(media().currentPosition < 5000)

        val now = SystemClock.uptimeMillis()
        // A touch pressed at y 50 and released at y 10, 40 px up within 100 ms, pauses the audio
        // and hides the bar.
        player.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10f, 50f, 0))
        player.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10f, 10f, 0))
        assertFalse(media().isPlaying)
        assertEquals(View.GONE, player.visibility)

        pages.postFromPage("playaudio", "no-such-audio")
        assertTrue(textsOf(pages.window.decorView).contains("Áudio não encontrado no-such-audio"))
    }

    @Test
    fun theMarkButtonMarksAndUnmarksThePage() {
        downloaded(0)
        val pages = openPages("ENG1", "ENG1-L1")
        val mark = pages.findViewById<ImageView>(R.id.influx_portal_activity_imgMark)
        // Each press toggles the mark on ENG1-P1, with the icon at alpha 1 when marked and 0.3
        // when not.
        mark.performClick()
        assertEquals(1, database.markerDao().countfromMarker("ENG1-P1", "1001"))
        assertEquals(1f, mark.alpha)
        mark.performClick()
        assertEquals(0, database.markerDao().countfromMarker("ENG1-P1", "1001"))
        assertEquals(0.3f, mark.alpha)
    }

    @Test
    fun theMarkersTabListsMarkedPagesOpensThemAndRefreshes() {
        val main = downloaded(0)
        openPages("ENG1", "ENG1-L1", "ENG1-P2").findViewById<ImageView>(R.id.influx_portal_activity_imgMark).performClick()
        main.findViewById<LottieAnimationView>(R.id.activity_main_btn_markers).performClick()
        idleFor(500)
        val list = { main.findViewById<RecyclerView>(R.id.tab_marker_fragment_recyclerView) }
        assertTrue(textsOf(main.window.decorView).contains("Español Inicial"))
        assertTrue(textsOf(list()).contains("Listen"))

        // Robolectric only records the started activity, so the test launches its intent itself.
        list().getChildAt(0).performClick()
        val opened = shadowOf(main).nextStartedActivityForResult
        val pages = launch<ScreenSlidePagerActivity>(opened.intent)
        assertEquals("ENG1-P2", (pages.currentFragment() as ScreenSlidePageFragment).page.id)
        pages.findViewById<ImageView>(R.id.influx_portal_activity_imgMark).performClick()
        // Unmarking and then returning RESULT_OK to main makes the tab reload its list without
        // Listen.
        shadowOf(main).receiveResult(opened.intent, Activity.RESULT_OK, null)
        idleFor(300)
        assertFalse(textsOf(list()).contains("Listen"))
    }

    @Test
    fun annotationsAreSavedEditedDeletedAndReadOnlyWhenExpired() {
        downloaded(0, 1)
        val pages = openPages("ENG1", "ENG1-L1")
        val fab = pages.findViewById<FloatingActionButton>(R.id.fab)
        fun dialog(): View = (ShadowDialog.getLatestDialog() as AlertDialog).window!!.decorView
        // Opens the dialog from the fab, types into it and closes it, which is the step that
        // stores the note.
        fun write(text: String) {
            fab.performClick()
            dialog().findViewById<EditText>(R.id.dialog_annotations_edt).setText(text)
            dialog().findViewById<View>(R.id.dialog_annotations_btn_close).performClick()
        }
        write("Practise the greetings")
        assertEquals("Practise the greetings", database.annotationDao().findAnnotationbyPage("ENG1-P1", "1001")!!.annotation)
        assertEquals(app.getColor(R.color.colorPrimary), fab.backgroundTintList!!.defaultColor)
        fab.performClick()
        assertEquals("Practise the greetings", dialog().findViewById<EditText>(R.id.dialog_annotations_edt).text.toString())
        // An empty text removes the note, and the fab is tinted color_portal_green.
        write("")
        assertEquals(0, database.annotationDao().countfromAnnotation("ENG1-P1", "1001"))
        assertEquals(app.getColor(R.color.color_portal_green), fab.backgroundTintList!!.defaultColor)

        // For ESP1 the dialog opens with its text field disabled.
        openPages("ESP1", "ESP1-L1").findViewById<FloatingActionButton>(R.id.fab).performClick()
        assertFalse(dialog().findViewById<EditText>(R.id.dialog_annotations_edt).isEnabled)
    }
}
