/*
 * Runs each kind of exercise from the lesson page of ScreenSlidePagerActivity and checks what the
 * app does with the answers. Tests open the exercise list and click a row by its title. That shows
 * the ExerciseMainPageDialog fragment tagged EXERCISE, and small view-tree helpers then act inside
 * its body. check drives the shared path: wrong answer, wrong animation, right answer, correct
 * animation, then either the next question or a closed dialog with one stored status row. Other
 * tests cover the list after recreation, blocked enrolments, help, audio, saved answers and
 * minimizing.
 */
package br.com.pelveren.influxdigitalbooks.ui.exercises

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.AlertDialog
import android.os.Bundle
import com.airbnb.lottie.LottieAnimationView
import java.util.concurrent.atomic.AtomicBoolean
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import br.com.pelveren.influxdigitalbooks.AppTest
import br.com.pelveren.influxdigitalbooks.R
import br.com.pelveren.influxdigitalbooks.data.AppDatabase
import br.com.pelveren.influxdigitalbooks.ui.exercises.adapters.OrderDialogRecyclerViewAdapter
import br.com.pelveren.influxdigitalbooks.ui.pages.ScreenSlidePagerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import org.robolectric.Shadows.shadowOf
import android.webkit.WebView

class ExercisesJobsTest : AppTest() {
    private lateinit var pages: ScreenSlidePagerActivity
    private val database get() = AppDatabase.getAppDatabase(app)

    /**
     * The exercise session lives in static fields of ExerciseMainPageDialog that outlast any
     * activity. Each test clears them first so that one test's exercise cannot carry into the
     * next.
     */
    @Before
    fun resetExerciseSession() {
        ExerciseMainPageDialog.goBackToQuestion = false
        ExerciseMainPageDialog.exercise = null
        ExerciseMainPageDialog.bookID = null
    }

    /**
     * Defaults to the first lesson of the English book. CA is passed to openPages as it is.
     */
    private fun openList(bookID: String = "ENG1", lessonID: String = "ENG1-L1") {
        pages = openPages(bookID, lessonID, "CA")
    }

    private fun list(): RecyclerView = pages.findViewById(R.id.exercise_page_recyclerView)

    /**
     * A RecyclerView binds only rows near the screen, so each position is scrolled to and given 20
     * ms before its holder is read. The match is a substring test on the row's texts, so the first
     * row that holds the title wins.
     */
    private fun row(title: String): View {
        val list = list()
        for (position in 0 until list.adapter!!.itemCount) {
            list.scrollToPosition(position)
            idleFor(20)
            val row = list.findViewHolderForAdapterPosition(position)!!.itemView
            if (textsOf(row).contains(title)) return row
        }
        throw AssertionError("no row $title")
    }

    /**
     * Returns null once the dialog fragment is gone. Tests use that as the sign that an exercise
     * has closed.
     */
    private fun exercise(): View? =
        (pages.supportFragmentManager.findFragmentByTag("EXERCISE") as ExerciseMainPageDialog?)?.view

    private fun open(title: String): View {
        row(title).performClick()
        idleFor(100)
        return exercise()!!
    }

    /** Becomes true once the animation starts playing. */
    private fun View.played(id: Int): AtomicBoolean {
        // The listener must be hooked before the answer is given, or a start that comes first is
        // missed. Only starts are recorded, not ends.
        val played = AtomicBoolean(false)
        findViewById<LottieAnimationView>(id).addAnimatorListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) = played.set(true)
        })
        return played
    }

    private fun View.next() = findViewById<View>(R.id.exercise_main_page_btn_next).performClick()

    private fun View.body(): ViewGroup = findViewById(R.id.exercise_main_page_layout_activity_body)

    /**
     * Depth-first search that begins with this view itself and returns the first match in child
     * order, or null.
     */
    private fun View.find(match: (View) -> Boolean): View? {
        if (match(this)) return this
        if (this is ViewGroup) for (i in 0 until childCount) getChildAt(i).find(match)?.let { return it }
        return null
    }

    /** Taps the shown word or option with this text. */
    private fun View.tap(text: String) {
        // Edit fields and hidden views are ruled out, so a typed field never counts as an option.
        // Text is trimmed before comparing. On a miss, the error lists the body's texts.
        val option = body().find { it is TextView && it !is EditText && it.isShown && it.text.toString().trim() == text }
        (option ?: throw AssertionError("no $text in ${textsOf(body())}")).performClick()
    }

    /** Types into the exercise's fields, in order. */
    private fun View.type(vararg answers: String) {
        // Only shown and enabled fields are taken, in depth-first order, and the i-th answer goes
        // to the i-th field. Giving more answers than there are fields fails with an index error.
        val fields = ArrayList<EditText>()
        fun collect(view: View) {
            if (view is EditText && view.isShown && view.isEnabled) fields.add(view)
            if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i))
        }
        collect(body())
        answers.forEachIndexed { i, answer -> fields[i].setText(answer) }
    }

    /** Taps the gap and writes the answer in the dialog it opens. */
    private fun View.fillGap(answer: String, gap: Int = 0) {
        // The typed gaps carry their index as tag.
        body().find { it is TextView && it.tag == gap }!!.performClick()
        // The gap opens an AlertDialog. Its field is searched for anywhere in the dialog's window,
        // the positive button confirms, and 50 ms lets the answer land.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        (dialog.window!!.decorView.find { it is EditText } as EditText).setText(answer)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleFor(50)
    }

    /**
     * A wrong answer plays the wrong animation; the right one the correct animation, then moves on:
     * to the next question where one is named, else out of the finished exercise.
     */
    private fun check(title: String, wrong: View.() -> Unit, right: View.() -> Unit, nextQuestion: String? = null) {
        // Downloads the first book so the lesson's files exist. At the end, single expects exactly
        // one status row and throws otherwise.
        downloaded(0)
        openList()
        val exercise = open(title)
        val wrongPlayed = exercise.played(R.id.exercise_type_write_animation_wrong)
        val correctPlayed = exercise.played(R.id.exercise_type_write_animation_correct)
        // Next with the wrong answer must start only the wrong animation. The same dialog view is
        // then reused for the right answer.
        exercise.wrong()
        exercise.next()
        waitFor { wrongPlayed.get() }
        assertFalse(correctPlayed.get())
        exercise.right()
        exercise.next()
        waitFor { correctPlayed.get() }
        if (nextQuestion != null) {
            waitFor { textsOf(exercise).contains(nextQuestion) }
            return
        }
        // With no next question named, the dialog must close and record the try as done with one
        // correct answer.
        waitFor { exercise() == null }
        val status = database.exerciseStatusDao().getAll()!!.single()
        assertTrue(status.done)
        assertEquals(1, status.lastTryCorrects)
    }

    @Test
    fun write() = check("Write the greeting", { type("Good night") }, { type("Good morning") }, "What do you say when you leave?")

    @Test
    fun multipleAnswers() = check("Answer the sums", { type("two", "four") }, { type("two", "three") })

    @Test
    fun uniqueAnswer() = check("Complete the sentence", { fillGap("is"); fillGap("student", 1) }, { fillGap("am") })

    @Test
    fun uniqueChoice() = check("Choose the verb", { tap("are"); tap("were") }, {
        tap("is")
        // After the right tap, the option were, tapped in the wrong try, is still expected to be
        // selected.
        assertTrue(body().find { it is TextView && it.text == "were" }!!.isSelected)
    })

    @Test
    fun multipleChoice() = check("Choose the colours", { tap("red"); tap("dog") }, { tap("dog"); tap("blue") })

    @Test
    fun fillTheBlanksChoice() = check("Fill in the blanks", { tap("dog") }, { tap("dog"); tap("cat") })

    @Test
    fun orderDialog() {
        // This is a lambda, so each call reads the adapter from the current view instead of one
        // captured earlier.
        val adapter = { exercise()!!.findViewById<RecyclerView>(R.id.exercise_order_dialog_activity_recyclerview).adapter as OrderDialogRecyclerViewAdapter }
        fun View.order(vararg titles: String) {
            titles.forEachIndexed { to, title ->
                val from = adapter().getmOptions().indexOfFirst { it.title == title }
                if (from != to) adapter().onItemMove(from, to)
            }
        }
        check("Put the dialogue in order", { order("Fine, thanks.", "Hello!", "Hi! How are you?") },
            { order("Hello!", "Hi! How are you?", "Fine, thanks.") })
    }

    @Test
    fun writeDialog() = check("Write your part of the dialogue", { type("I'm sad") }, { type("I am fine") })

    @Test
    fun chooseOrRewrite() = check("Choose or rewrite", { type("I am Ana") }, { type("My name is Ana") })

    @Test
    fun dialog() = check("Complete the dialogue", { tap("are"); tap("am") }, { tap("are"); tap("is") })

    private fun helpContent(tag: String): String {
        val help = pages.supportFragmentManager.findFragmentByTag(tag) as ExerciseHelpDialog
        // Reads the help text from the HTML last loaded into the dialog's WebView through
        // loadDataWithBaseURL.
        return shadowOf(help.requireView().findViewById<WebView>(R.id.exercise_help_webview)).lastLoadDataWithBaseURL.data
    }

    @Test
    fun theListShowsTheStoredResultAndRestartsFinishedExercises() {
        downloaded(0)
        openList()
        // Recreated, e.g. on rotation, the list is built again.
        val state = Bundle()
        // Saving state and building a new activity from the same intent and bundle stands for
        // recreation.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(pages, state)
        pages = Robolectric.buildActivity(ScreenSlidePagerActivity::class.java, pages.intent).setup(state).get()
        idleFor(300)
        // The row's text is expected to hold its number 4 above the title, and its done mark
        // starts hidden.
        assertTrue(textsOf(row("Choose the verb")).contains("4\nChoose the verb"))
        assertEquals(View.GONE, row("Choose the verb").findViewById<View>(R.id.exercise_page_cel_done).visibility)

        val exercise = open("Choose the verb")
        exercise.tap("is")
        exercise.tap("were")
        exercise.next()
        // One question answered right closes the exercise. The stored status for ENG1-E4 then
        // holds a best result of 100 and is marked to restart.
        waitFor { exercise() == null }
        val status = database.exerciseStatusDao().find("ENG1-E4", "1001")!!
        assertEquals(100, status.bestResult)
        assertTrue(status.restart)
        assertEquals(View.VISIBLE, row("Choose the verb").findViewById<View>(R.id.exercise_page_cel_done).visibility)
        assertEquals(1f, row("Choose the verb").findViewById<View>(R.id.exercise_page_star_3).alpha)

        // Reopened, two skips close it again. The try counts one wrong, yet the best result stays
        // 100, so a worse try does not lower it.
        val skip = open("Choose the verb").findViewById<View>(R.id.exercise_main_page_skip)
        skip.performClick()
        skip.performClick()
        waitFor { exercise() == null }
        assertEquals(1, database.exerciseStatusDao().find("ENG1-E4", "1001")!!.lastTryWrongs)
        assertEquals(100, database.exerciseStatusDao().find("ENG1-E4", "1001")!!.bestResult)
    }

    @Test
    fun anExpiredOrMissingEnrolmentBlocksTheExercises() {
        // Both books are downloaded. The Spanish one is expected to be blocked with the expired
        // message and no dialog fragment.
        downloaded(0, 1)
        openList("ESP1", "ESP1-L1")
        row("Escribe el saludo").performClick()
        idleFor(100)
        assertTrue(latestDialogText().contains("expirou"))
        assertEquals(null, exercise())

        // One without questions says so each time it is opened.
        openList()
        repeat(2) { time ->
            row("Listen and write").performClick()
            idleFor(100)
            // Counting every shown dialog with the no-questions text gives 1 after the first open
            // and 2 after the second, so a new dialog appears each time.
            assertEquals(time + 1, ShadowDialog.getShownDialogs().count { textsOf(it.window!!.decorView).contains("Nenhuma Questão cadastrada") })
            assertEquals(null, exercise())
        }

        // With every enrolment row deleted, even the English exercise is blocked.
        database.matriculaDao().deleteAll()
        openList()
        row("Write the greeting").performClick()
        idleFor(100)
        assertTrue(latestDialogText().contains("expirou"))
        assertEquals(null, exercise())
    }

    @Test
    fun helpAudioAndImageOfAQuestion() {
        downloaded(0)
        openList()
        val exercise = open("Write the greeting")
        assertEquals(View.VISIBLE, exercise.findViewById<View>(R.id.image_card).visibility)
        // Registers the question audio's path with ShadowMediaPlayer as 12000 ms long with no
        // preparation delay, so playback can start and the clock can reach 00:01.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(bookFile("ENG1", "resources/audios/activities/q_write.wav").absolutePath),
            ShadowMediaPlayer.MediaInfo(12000, 0))
        exercise.findViewById<View>(R.id.exercise_main_page_layout_btn_play_page).performClick()
        idleFor(100)
        // mPlayerQuestion is a static field of ExerciseMainPageDialog and is read directly here.
        assertTrue(ExerciseMainPageDialog.mPlayerQuestion!!.isPlaying)
        waitFor { exercise.findViewById<TextView>(R.id.exercise_main_page_layout_txt_time).text == "00:01" }

        exercise.findViewById<View>(R.id.exercise_type_write_help).performClick()
        idleFor(100)
        assertTrue(helpContent("HELP").contains("SKIP moves on"))
    }

    @Test
    fun theAnswersIconShowsTheSavedAnswers() {
        downloaded(0)
        openList()
        val exercise = open("Write the greeting")
        exercise.type("Good night")
        exercise.next()
        // Skip after a wrong answer moves on to the next question.
        exercise.findViewById<View>(R.id.exercise_main_page_skip).performClick()
        waitFor { textsOf(exercise).contains("What do you say when you leave?") }
        exercise.type("Bye")
        exercise.next()
        waitFor { exercise() == null }

        row("Write the greeting").findViewById<View>(R.id.exercise_page_cel_img_answers).performClick()
        idleFor(100)
        val answers = helpContent("Answers")
        assertTrue(answers.contains("<h1>Write the greeting</h1>"))
        // The saved page marks each answer after its paragraph. These checks match the exact
        // markup, whitespace included, so any change to the HTML layout breaks them.
        assertTrue(answers.contains("<p>Good night</p></div>\n            <div class=\"check wrong\">"))
        assertTrue(answers.contains("<p>Bye</p></div>\n            <div class=\"check correct\">"))
    }

    @Test
    fun aMinimizedExerciseResumesAtItsQuestion() {
        downloaded(0)
        openList()
        val exercise = open("Write the greeting")
        exercise.type("Good morning")
        exercise.next()
        // Minimized before the next question is built.
        exercise.findViewById<View>(R.id.exercise_main_page_layout_activity_btn_minimize).performClick()
        // After 1100 ms the dialog is expected to be gone and the resume button shown.
        idleFor(1100)
        assertEquals(null, exercise())
        val resume = pages.findViewById<View>(R.id.back_exercise)
        assertEquals(View.VISIBLE, resume.visibility)

        resume.performClick()
        idleFor(100)
        // The answer given before minimizing still counts, so the resumed dialog opens at the
        // second question.
        assertTrue(textsOf(exercise()!!).contains("What do you say when you leave?"))
    }

    @Test
    fun aResumedGapClearsBackToItsCellsOption() {
        downloaded(0)
        openList()
        val exercise = open("Complete the dialogue")
        exercise.tap("is")
        exercise.tap("am")
        exercise.findViewById<View>(R.id.exercise_main_page_layout_activity_btn_minimize).performClick()
        idleFor(100)
        pages.findViewById<View>(R.id.back_exercise).performClick()
        idleFor(100)
        // After the resume, tapping am a second time must leave an am text shown in the body, the
        // option that the gap gives back.
        exercise()!!.tap("am")
        assertTrue(exercise()!!.body().find { it is TextView && it.text.toString() == "am" }!!.isShown)
    }
}
