/*
 * Checks the home tab of MainActivity: the book carousel, the lessons of the book in front,
 * downloading and updating books, and the bottom bar. Carousel rows are read only after their
 * holders are bound. download waits on both the stored flag and the row label. Several tests edit
 * a stored book row and then reopen MainActivity through LauncherActivity, so the tab is built
 * again from the database. File checks look in the books folder under the app's external files.
 */
package br.com.pelveren.influxdigitalbooks.ui.home

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import br.com.pelveren.influxdigitalbooks.AppTest
import br.com.pelveren.influxdigitalbooks.LauncherActivity
import br.com.pelveren.influxdigitalbooks.MainActivity
import br.com.pelveren.influxdigitalbooks.R
import br.com.pelveren.influxdigitalbooks.data.AppDatabase
import br.com.pelveren.influxdigitalbooks.ui.pages.ScreenSlidePagerActivity
import com.airbnb.lottie.LottieAnimationView
import com.gtomato.android.ui.widget.CarouselView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import java.io.File

class HomeJobsTest : AppTest() {

    private val database get() = AppDatabase.getAppDatabase(app)

    private fun MainActivity.carousel() = findViewById<CarouselView>(R.id.fragment_home_recyclerview_books)

    /**
     * Waits until the carousel has bound a holder at this position, since an unbound position
     * returns null.
     */
    private fun MainActivity.bookItem(position: Int): View {
        waitFor { carousel().findViewHolderForAdapterPosition(position) != null }
        return carousel().findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Lessons are compared as text, so contains matches titles anywhere inside the list's combined
     * texts.
     */
    private fun MainActivity.lessons() = textsOf(findViewById<RecyclerView>(R.id.fragment_home_recyclerview_lessons))

    /** Opens MainActivity afresh, as the launcher does, so that HomeFragment reads the database. */
    private fun reopenMain(): MainActivity = launch(startedFrom(launch<LauncherActivity>()))

    /**
     * The same position indexes both the carousel and getAll, so the books must come back in
     * carousel order.
     */
    private fun MainActivity.download(position: Int) {
        bookItem(position).performClick()
        waitFor { database.bookDao().getAll()[position].downloaded && textsOf(bookItem(position)).contains("BAIXADO") }
    }

    @Test
    fun homeShowsTheBooksAndTheSelectedBooksLessons() {
        val main = loggedIn()
        // Both books start undownloaded, with BAIXAR under their titles.
        assertTrue(textsOf(main.bookItem(0)).contains("English Starter\nBAIXAR"))
        assertTrue(textsOf(main.bookItem(1)).contains("Español Inicial\nBAIXAR"))
        waitFor { main.lessons().contains("Lesson 1") }
        assertTrue(main.lessons().contains("Unit 1"))

        // Bringing the second book to the front replaces the lesson list with that book's own
        // lessons.
        main.carousel().smoothScrollToPosition(1)
        waitFor { main.lessons().contains("Lección 1") }
        assertFalse(main.lessons().contains("Lesson 1"))
    }

    @Test
    fun theSelectedActiveBookDownloadsAndUpdates() {
        loggedIn()
        var main = reopenMain()
        // A file where the archive's pages folder goes leaves the archive half unpacked.
        val folder = File(app.getExternalFilesDir("livros"), "digitalbooks/ENG1")
        folder.mkdirs()
        File(folder, "pages").writeText("")
        main.bookItem(0).performClick()
        // The failed unpack shows an error and leaves the book not downloaded. The blocking file
        // is then removed so the next try can succeed.
        waitFor { textsOf(main.window.decorView).contains("Erro ao descompactar arquivo zipado") }
        assertFalse(database.bookDao().find("ENG1")!!.downloaded)
        File(folder, "pages").delete()

        main.bookItem(0).performClick()
        // The label changes to BAIXANDO right after the click, before download waits for the end.
        assertTrue(textsOf(main.bookItem(0)).contains("BAIXANDO"))
        main.download(0)
        assertTrue(File(folder, "pages/p1.html").isFile)
        // The unpacked book yields two lessons, with 11 exercises in the first.
        assertEquals(listOf("ENG1-L1", "ENG1-L2"), database.lessonDao().getLessonsfromBook("ENG1").map { it.id })
        assertEquals(11, database.exerciseDao().getExercisesfromLesson("ENG1-L1")!!.size)

        // Stored version 0 against the server's 1 makes the reopened row offer ATUALIZAR. Updating
        // brings the version to 1 and clears the update flag.
        database.bookDao().update(database.bookDao().find("ENG1")!!.apply { version = 0 })
        main = reopenMain()
        waitFor { textsOf(main.bookItem(0)).contains("ATUALIZAR") }
        main.download(0)
        assertEquals(1, database.bookDao().find("ENG1")!!.version)
        assertFalse(database.bookDao().find("ENG1")!!.update)
    }

    @Test
    fun anInactiveBookDoesNotDownload() {
        loggedIn()
        // Port 1 makes the connectivity check fail while the row is marked inactive.
        System.setProperty("internetcheck.port", "1")
        database.bookDao().update(database.bookDao().find("ENG1")!!.apply { active = false })
        val main = reopenMain()
        assertTrue(textsOf(main.bookItem(0)).contains("BLOQUEADO"))
        // The click on a BLOQUEADO book is given one second, after which nothing is downloaded or
        // unpacked.
        main.bookItem(0).performClick()
        idleFor(1000)
        assertFalse(database.bookDao().find("ENG1")!!.downloaded)
        assertFalse(File(app.getExternalFilesDir("livros"), "digitalbooks/ENG1/pages.json").exists())
    }

    @Test
    fun aLessonOpensOnlyOnceItsBookIsDownloaded() {
        val main = loggedIn()
        waitFor { main.lessons().contains("Lesson 1") }
        // This is a lambda, so the lesson view is looked up again after the list rebuilds.
        val lesson = { main.findViewById<View>(R.id.lesson_iten_adapter_details_principal) }
        lesson().performClick()
        waitFor { textsOf(main.window.decorView).contains("Livro ainda não foi baixado") }

        main.download(0)
        waitFor { main.lessons().contains("Lesson 1") }
        lesson().performClick()
        // The lesson's intent names the pager activity and carries the book and lesson ids.
        val pages = startedFrom(main)
        assertEquals(ScreenSlidePagerActivity::class.java.name, pages.component!!.className)
        assertEquals("ENG1", pages.getStringExtra("bookID"))
        assertEquals("ENG1-L1", pages.getStringExtra("lessonID"))
    }

    @Test
    fun theBottomBarSwitchesBetweenTheThreeTabs() {
        val main = loggedIn()
        // single fails unless exactly one fragment is visible. Tags 1, 2 and 3 belong to the home,
        // markers and configurations buttons.
        fun shown(): String? = main.supportFragmentManager.fragments.single { (it as Fragment).isVisible }.tag
        assertEquals("1", shown())
        main.findViewById<LottieAnimationView>(R.id.activity_main_btn_markers).performClick()
        idleFor(300)
        assertEquals("2", shown())
        main.findViewById<LottieAnimationView>(R.id.activity_main_btn_configurations).performClick()
        idleFor(300)
        assertEquals("3", shown())
        main.findViewById<LottieAnimationView>(R.id.activity_main_btn_home).performClick()
        idleFor(300)
        assertEquals("1", shown())
        // Recreated, e.g. on rotation, it shows the home tab alone.
        val state = Bundle()
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(main, state)
        val recreated = Robolectric.buildActivity(MainActivity::class.java).setup(state).get()
        idleFor(300)
        assertEquals("1", recreated.supportFragmentManager.fragments.single { (it as Fragment).isVisible }.tag)
    }
}
