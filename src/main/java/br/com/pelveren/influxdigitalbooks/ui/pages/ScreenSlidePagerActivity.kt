/*
 * Shows a book's pages in a swipeable pager and lets the user bookmark pages, write per-page
 * annotations and play page audio through the player returned by PlayerAudio.getPlayerAudio().
 * Page and audio lists are loaded from JSON files under the app's external "livros" folder.
 * onCreate reads the book, lesson and page IDs from the intent, flags each page as marked or
 * annotated from database counts for the user code in shared preferences, and picks the starting
 * page. The page-change callback keeps the bookmark icon, annotation button and return-to-exercise
 * link in step with currentPageData, which the click handlers and the annotation dialog then read
 * and update. Page fragments start audio by calling passAudioPath through the
 * registerPlayerinParent interface.
 */
package br.com.pelveren.influxdigitalbooks.ui.pages

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import br.com.pelveren.influxdigitalbooks.BuildConfig
import br.com.pelveren.influxdigitalbooks.R
import br.com.pelveren.influxdigitalbooks.data.Annotation
import br.com.pelveren.influxdigitalbooks.data.AppDatabase
import br.com.pelveren.influxdigitalbooks.data.Audio
import br.com.pelveren.influxdigitalbooks.data.Lesson
import br.com.pelveren.influxdigitalbooks.data.Marker
import br.com.pelveren.influxdigitalbooks.data.Matricula
import br.com.pelveren.influxdigitalbooks.data.PageData
import br.com.pelveren.influxdigitalbooks.ui.exercises.ExerciseMainPageDialog
import br.com.pelveren.influxdigitalbooks.ui.login.LoginActivity
import br.com.pelveren.influxdigitalbooks.utils.InfluxcaConstants
import br.com.pelveren.influxdigitalbooks.utils.LanguageUtils
import br.com.pelveren.influxdigitalbooks.utils.PlayerAudio
import br.com.pelveren.influxdigitalbooks.utils.SharedPreferenceUtilsJava
import br.com.pelveren.influxportaldoaluno.utils.StringUtils

import com.google.gson.Gson

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.android.synthetic.main.activity_screen_slide.*

class ScreenSlidePagerActivity : FragmentActivity(),
    ScreenSlidePageFragment.registerPlayerinParent {

    /**
     * The pager widget that shows the book's pages.
     */
    private lateinit var mPager: ViewPager2
    // Set by createFragment to whichever fragment it built last; each call overwrites it, so it
    // need not be the page on screen.
    var fragment: Fragment? = null
    val PAGE_FRAGMENT = 7399
    // These three IDs come from the intent extras and are "" when the extra is missing; a pageID
    // of "CA" is handled specially when the start page is chosen.
    var lessonID: String = ""
    var bookID: String = ""
    var pageID: String = ""
    // Filled from pages.json in onCreate; the adapter's item count and positions index this list,
    // so a pager position is also an index here.
    var listPagesData: ArrayList<PageData> = ArrayList()
    var listAudiosData: ArrayList<Audio> = ArrayList()
    var listLessonsData: ArrayList<Lesson> = ArrayList()
    var initialPage: String = ""
    // Key under which marker and annotation rows are stored and looked up; an empty value triggers
    // logout in onCreate.
    lateinit var userInfluxCode: String
    // Read only in onCreate: true asks for dark status-bar icons on the white status bar.
    var shouldChangeStatusBarTintToDark = true
    var isOpened = false
    var screenWidth = 0
    var screenHeight = 0
    // Assigned by the start-page search or by onPageSelected; the bookmark, annotation and dialog
    // code all read it, so it must be set before any of them runs.
    lateinit var currentPageData: PageData
    // Lets the first onPageSelected, fired for the initial page, leave the player alone; later
    // page changes stop and hide it.
    var firstTime = true
    // Governs the loop in startMediaObserver; it starts true, so no loop runs until
    // startMediaObserver sets it to false.
    val stop = AtomicBoolean(true)
    var rightDX: Float = 0.toFloat()
    var rightDY: Float = 0.toFloat()
    // Assigned by showDialogAnnotations; closeDialogAnnotations needs that to have happened first.
    lateinit var dialogAnnotations: AlertDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        // The pages' fragments get their data from getInstance/newInstance, not from arguments,
        // so nothing of an earlier instance is restored, the pager's state included: a recreated
        // activity builds its pages afresh from the intent.
        savedInstanceState?.clear()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_screen_slide)
        // Any exception while reading the stored user code falls back to "", which the next check
        // treats as not logged in.
        userInfluxCode = try {
            SharedPreferenceUtilsJava.getInstance(this)
                .getValue(InfluxcaConstants.LOGIN_USER_INFLUXCODE, String::class.java)
        } catch (e: Exception) {
            ""
        }

        if (userInfluxCode == "") {
            LoginActivity.logOut(this)
        }
        // Binds the audio player to this activity's player layout; the same call is repeated on
        // every page change.
        PlayerAudio.getPlayerAudio().setViews(
            this,
            activity_screen_slide_audio_player,
            85F
        )




        // On API 23 and later: a white, non-translucent status bar, with the light-status-bar flag
        // giving dark icons when shouldChangeStatusBarTintToDark is true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = ResourcesCompat.getColor(resources, R.color.White, null)
            val decorView = window.decorView
            if (shouldChangeStatusBarTintToDark) {
                decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                decorView.systemUiVisibility = 0
            }
        }

        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(
            displayMetrics
        )
        // Stores the display size in pixels.
        screenWidth = displayMetrics.widthPixels
        screenHeight = displayMetrics.heightPixels

        // extras!! throws if the intent carries no extras at all; a missing individual key just
        // yields "".
        bookID = intent.extras!!.getString("bookID", "")
        lessonID = intent.extras!!.getString("lessonID", "")
        pageID = intent.extras!!.getString("pageID", "")

        val book = AppDatabase.getAppDatabase(this).bookDao().find(bookID)
        exercise_label_text?.text = LanguageUtils.getExerciseLabelText(book)
        mPager = findViewById<ViewPager2>(R.id.pager)
        // Runs whenever a page becomes current, including the initial one, and refreshes the
        // toolbar state for that page.
        mPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                PlayerAudio.getPlayerAudio().setViews(
                    this@ScreenSlidePagerActivity,
                    activity_screen_slide_audio_player,
                    85F
                )

                // Safe as an index because getItemCount returns listPagesData.size.
                currentPageData = listPagesData[position]
                // The return-to-exercise link is shown only while an exercise is minimized and has
                // a non-empty title; onActivityResult applies the same test.
                if (ExerciseMainPageDialog.goBackToQuestion && ExerciseMainPageDialog.exerciseTitle?.isNotEmpty() == true) {
                    findViewById<LinearLayout>(R.id.back_exercise).visibility =
                            LinearLayout.VISIBLE
                } else {
                    findViewById<LinearLayout>(R.id.back_exercise).visibility =
                            LinearLayout.INVISIBLE
                }
                // Activity pages hide both the bookmark icon and the annotation button. Other
                // pages show the bookmark at full opacity when marked and at 0.3 otherwise. The
                // button is tinted colorPrimary when annotations exist and green otherwise.
                if (currentPageData.activity) {
                    findViewById<ImageView>(R.id.influx_portal_activity_imgMark).visibility =
                            View.INVISIBLE
                    fab.visibility = View.INVISIBLE
                } else {
                    findViewById<ImageView>(R.id.influx_portal_activity_imgMark).visibility =
                            View.VISIBLE
                    if (currentPageData.marked) {
                        findViewById<ImageView>(R.id.influx_portal_activity_imgMark).alpha = 1f
                    } else {
                        findViewById<ImageView>(R.id.influx_portal_activity_imgMark).alpha =
                                .3f
                    }

                    fab.visibility = View.VISIBLE
                    if (currentPageData.hasAnnotations) {
                        fab.backgroundTintList = ContextCompat.getColorStateList(
                            this@ScreenSlidePagerActivity,
                            R.color.colorPrimary
                        )
                    } else {
                        fab.backgroundTintList = ContextCompat.getColorStateList(
                            this@ScreenSlidePagerActivity,
                            R.color.color_portal_green
                        )
                    }
                }
                // Leaving a page stops any audio that is playing and hides the player; mPlayer!!
                // assumes the player exists by this point.
                if (!firstTime) {
                    if (PlayerAudio.getPlayerAudio().mPlayer!!.isPlaying) {
                        PlayerAudio.getPlayerAudio().stopPlayer()
                    }
                    PlayerAudio.getPlayerAudio().hidePlayer()
                }
                firstTime = false
                super.onPageSelected(position)
            }
        })


        // getItemCount reads the listPagesData field each time, not a copy, so the list assigned
        // later in onCreate is the one the pager lays out.
        val pagerAdapter = ScreenSlidePagerAdapter(this, this)
        mPager.adapter = pagerAdapter

        var currentItem = 0
        val gson = Gson()
        listLessonsData.addAll(
            AppDatabase.getAppDatabase(this).lessonDao().getLessonsfromBook(bookID)
        )

        // Reads <external files>/livros/digitalbooks/<bookID>/audios.json; a null result keeps the
        // empty list. getExternalFilesDir returns null when shared storage is unavailable, and the
        // !! then throws.
        var jsonPages: String? = StringUtils.getJsonDataFromBookLocation(
            baseContext.getExternalFilesDir("livros")!!.absolutePath + "/digitalbooks/" + bookID + "/audios.json"
        )
        if (jsonPages != null) {
            Log.i("Pages json", jsonPages)
            // The TypeToken subclass keeps the element type at runtime, so Gson builds Audio
            // objects instead of generic maps.
            listAudiosData = gson.fromJson(jsonPages, AudioListTypeToken().getType())
        }
        jsonPages = StringUtils.getJsonDataFromBookLocation(
            baseContext.getExternalFilesDir("livros")!!.absolutePath + "/digitalbooks/" + bookID + "/pages.json"
        )
        if (jsonPages != null) {
            Log.i("Pages json", jsonPages)
            listPagesData = gson.fromJson(jsonPages, PageListTypeToken().getType())
        }
        // With no pages, onCreate returns before any click or touch listener below is installed.
        if (listPagesData.size == 0) {
            return
        }
        // For each page: index becomes its position, and marked and hasAnnotations are switched on
        // when the database holds at least one marker or annotation row for that page and user.
        // These flags are only ever set to true here, so otherwise they keep the values parsed
        // from JSON.
        for (pageData in listPagesData) {

            pageData.index = listPagesData.indexOf(pageData).toLong()

            if (AppDatabase.getAppDatabase(this).markerDao()
                    .countfromMarker(pageData.id, userInfluxCode) > 0
            ) {
                pageData.marked = true
            }

            if (AppDatabase.getAppDatabase(this).annotationDao()
                    .countfromAnnotation(pageData.id, userInfluxCode) > 0
            ) {
                pageData.hasAnnotations = true
            }
        }
        // Choosing the start page. With pageID "CA", it is the first activity page of the lesson.
        // With any other pageID, it is the page with that id in the lesson. With no pageID, it is
        // the lesson's first page. For example, lessonID "L2", no pageID and pages in lessons [L1,
        // L1, L2] give item 2. No match leaves item 0 and currentPageData unset until
        // onPageSelected.
        for (pageData in listPagesData) {
            if (pageID != "") {
                // "CA" opens the activity page of the lesson
                if (pageID == "CA" && pageData.lessonid == lessonID && pageData.activity) {
                    currentPageData = pageData
                    currentItem = listPagesData.indexOf(pageData)
                    break
                } else if (pageData.id == pageID && pageData.lessonid == lessonID) {
                    currentPageData = pageData
                    currentItem = listPagesData.indexOf(pageData)
                    break
                }
            } else {
                if (pageData.lessonid == lessonID) {
                    currentPageData = pageData
                    currentItem = listPagesData.indexOf(pageData)
                    break
                }
            }
        }
        mPager.currentItem = currentItem

        // Toggles the bookmark, but only when the fragment tagged for the current item is a
        // ScreenSlidePageFragment; otherwise the icon is hidden. An existing marker is deleted and
        // the icon dimmed; otherwise a new Marker with the current timestamp and lesson title is
        // upserted. The icon and the page flag change only when the DAO reports at least one
        // affected row.
        findViewById<ImageView>(R.id.influx_portal_activity_imgMark).setOnClickListener {
            if (mPager.findCurrentFragment(supportFragmentManager) is ScreenSlidePageFragment) {
                findViewById<ImageView>(R.id.influx_portal_activity_imgMark).visibility =
                        View.VISIBLE
                // RESULT_OK goes back to a caller that started this screen for a result, whether
                // the toggle adds or removes a marker.
                setResult(Activity.RESULT_OK)
                if (AppDatabase.getAppDatabase(this).markerDao()
                        .countfromMarker(currentPageData.id, userInfluxCode) > 0
                ) {
                    var delete = AppDatabase.getAppDatabase(this).markerDao()
                        .deleteByPageUser(currentPageData.id, userInfluxCode)
                    if (delete >= 1) {
                        findViewById<ImageView>(R.id.influx_portal_activity_imgMark).alpha =
                            .3f
                        currentPageData.marked = false
                    }
                } else {
                    val currentDate =
                        SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().time)
                    var lessonName = ""
                    // Finds the lesson title: the last lesson whose id matches wins, and it stays
                    // "" when none matches.
                    for (lesson in listLessonsData) {
                        if (lesson.id == currentPageData.lessonid) {
                            lessonName = lesson.title
                        }
                    }

                    var marker = Marker(
                            currentPageData.id,
                            userInfluxCode,
                            currentPageData.index.toLong(),
                        currentPageData.title,
                        currentPageData.lessonid,
                        lessonName,
                        bookID,
                        currentDate,
                        true
                    )
                    val save = AppDatabase.getAppDatabase(this).markerDao().upsert(marker)
                    if (save >= 1) {
                        findViewById<ImageView>(R.id.influx_portal_activity_imgMark).alpha =
                                1f
                        currentPageData.marked = true
                    }
                }
            } else {
                findViewById<ImageView>(R.id.influx_portal_activity_imgMark).visibility =
                        View.INVISIBLE

            }
        }
        findViewById<ImageView>(R.id.influx_portal_imgBack).setOnClickListener {
            // Audio is stopped before finishing, so it does not keep playing after this screen
            // closes.
            PlayerAudio.getPlayerAudio().stopPlayer()
            finish()
        }
        fab.setOnClickListener {
            showDialogAnnotations()
        }
        findViewById<LinearLayout>(R.id.back_exercise).setOnClickListener {
            // Reopens the minimized exercise from the static exercise and bookID kept in
            // ExerciseMainPageDialog; both must be non-null. Closing it hides the link (GONE), and
            // minimizing shows it again.
            ExerciseMainPageDialog.getInstance(ExerciseMainPageDialog.exercise!!, ExerciseMainPageDialog.bookID!!, object : ExerciseMainPageDialog.ExerciseListener {
                override fun onCloseExercise() {
                    ExerciseMainPageDialog.goBackToQuestion = false
                    findViewById<LinearLayout>(R.id.back_exercise).visibility = LinearLayout.GONE
                }

                override fun onMinimizeExercise() {
                    ExerciseMainPageDialog.goBackToQuestion = true
                    findViewById<LinearLayout>(R.id.back_exercise).visibility = LinearLayout.VISIBLE
                }
            }).show(supportFragmentManager, "EXERCISE")
        }
        // Swiping up on the player while audio is playing closes it. For example, down at y=100
        // and up at y=80 gives 20 > 15. Returning true consumes every touch on the player layout.
        findViewById<ConstraintLayout>(R.id.activity_screen_slide_audio_player).setOnTouchListener(object :
            View.OnTouchListener {
            var downYPos = 0f
            var upYPos = 0f
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {

                if (event!!.action == MotionEvent.ACTION_DOWN) {
                    downYPos = event.y
                }
                if (event.action == MotionEvent.ACTION_UP) {
                    // Paused, the touch counts as a tap.
                    upYPos = if (PlayerAudio.getPlayerAudio().mPlayer!!.isPlaying) event.y else downYPos
                    // swiping the player up closes it
                    if ((downYPos - upYPos) > 15) {
                        PlayerAudio.getPlayerAudio().stopPlayer()
                        PlayerAudio.getPlayerAudio().hidePlayer()
                    }
                }
                return true
            }
        })
        // Toggles play and pause; any exception, such as a missing player, is printed and not
        // rethrown.
        activity_screen_slide_btn_play.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
                try {
                    if (PlayerAudio.getPlayerAudio().mPlayer!!.isPlaying) {
                        PlayerAudio.getPlayerAudio().pausePlayer()
                    } else {
                        PlayerAudio.getPlayerAudio().playaudio()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

        })


        val counterClockwise =
            AnimationUtils.loadAnimation(this, R.anim.counter_clockwise_rotation)
        val clockwise =
            AnimationUtils.loadAnimation(this, R.anim.clockwise_rotation)
        // Rewinds 5 s. From 12000 ms it seeks to 7000 and animates. From 3000 ms, newpos is -2000,
        // so it seeks to 0 and still animates because 3000 > 300. From 200 ms it seeks to 0
        // without animating.
        activity_screen_slide_btn_return.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                val mPlayer = PlayerAudio.getPlayerAudio().mPlayer
                val newpos = mPlayer!!.currentPosition - 5000
                if (newpos >= 0) {
                    mPlayer.seekTo(newpos)
                    v?.startAnimation(counterClockwise)
                } else {
                    if (mPlayer.currentPosition > 300) {
                        v?.startAnimation(counterClockwise)
                    }
                    mPlayer.seekTo(0)
                }

            }
        })
        // Skips ahead 5 s only when the result stays within the duration: at 57000 ms of 60000 the
        // target 62000 is ignored and nothing moves.
        activity_screen_slide_btn_forward.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val mPlayer = PlayerAudio.getPlayerAudio().mPlayer
                val newpos = mPlayer!!.currentPosition + 5000
                if (newpos <= mPlayer.duration) {
                    mPlayer.seekTo(newpos)
                    v?.startAnimation(clockwise)
                }
            }
        })
    }

    // Called by page fragments through registerPlayerinParent. It shows the player only if nothing
    // is playing, then prepares and plays the given path.
    override fun passAudioPath(audioPath: String) {
        if (!PlayerAudio.getPlayerAudio().mPlayer!!.isPlaying) {
            PlayerAudio.getPlayerAudio().showPlayer()
        }

        PlayerAudio.getPlayerAudio().preparePlayAudio(audioPath, this)
        PlayerAudio.getPlayerAudio().playaudio()

    }

    override fun onPause() {
        // Pausing audio here means it does not keep playing while the activity is in the
        // background.
        PlayerAudio.getPlayerAudio().pausePlayer()
        super.onPause()
    }

    /**
     * Pager adapter with one fragment per page; activity pages use ExercisePageFragment.
     */
    private inner class ScreenSlidePagerAdapter(
        fa: FragmentActivity,
        val playerView: ScreenSlidePageFragment.registerPlayerinParent
    ) :
        FragmentStateAdapter(fa) {
        override fun getItemCount(): Int = this@ScreenSlidePagerActivity.listPagesData.size

        /**
         * Activity pages get an ExercisePageFragment, which is handed the back_exercise view.
         * Other pages get a ScreenSlidePageFragment with the audio list and playerView. playerView
         * is the activity itself, passed in onCreate, so audio requests come back to
         * passAudioPath.
         */
        override fun createFragment(position: Int): Fragment {
            if (this@ScreenSlidePagerActivity.listPagesData[position].activity) {
                this@ScreenSlidePagerActivity.fragment =
                    ExercisePageFragment.newInstance(listPagesData[position], bookID, initialPage,this@ScreenSlidePagerActivity.findViewById(R.id.back_exercise))
            } else {
                this@ScreenSlidePagerActivity.fragment =
                    ScreenSlidePageFragment.getInstance(
                        listPagesData[position],
                        bookID,
                        listAudiosData,
                        playerView,
                        this@ScreenSlidePagerActivity
                    )
            }
            return this@ScreenSlidePagerActivity.fragment!!
        }
    }

    // Builds the annotation dialog for currentPageData, pre-filled with any saved text. In the
    // DigitalBook flavor, dataFim and isActive are taken from the last enrollment row for the
    // book. Editing is disabled when that date has passed or isActive is not "1". An empty
    // enrollment list leaves active as "", which also disables editing.
    fun showDialogAnnotations() {
        var flag = false

        var inflater = LayoutInflater.from(this)
        var annotations_view: View = inflater.inflate(R.layout.dialog_annotations, null)
        var annotations_edt: EditText = annotations_view.findViewById(R.id.dialog_annotations_edt)
        var annotations_btn_close: ConstraintLayout =
            annotations_view.findViewById(R.id.dialog_annotations_btn_close)

        var book = AppDatabase.getAppDatabase(this).bookDao().find(bookID)
        var bookMatriculas: List<Matricula>? = null
        if (book != null) {
            bookMatriculas = AppDatabase.getAppDatabase(this)
                .matriculaDao()
                .getByBookCode(book.bookCode)

        }
        var date = Date()
        var today = Date()
        // annotations are editable only while the last enrollment is active and not expired
        if (BuildConfig.FLAVOR == "DigitalBook" && bookMatriculas != null) {
            var active = ""
            for (matricula in bookMatriculas) {
                date = SimpleDateFormat("yyyy-MM-dd").parse(matricula.dataFim)
                active = matricula.isActive
            }
            flag = today.after(date) || active != "1"
            annotations_edt.setEnabled(!flag)
        }
        // Loads the saved annotation text for this page and user into the editor.
        if (AppDatabase.getAppDatabase(this).annotationDao()
                .countfromAnnotation(currentPageData.id, userInfluxCode) > 0
        ) {
            var annotation = AppDatabase.getAppDatabase(this).annotationDao()
                .findAnnotationbyPage(currentPageData.id, userInfluxCode)
            annotations_edt.setText(annotation!!.annotation)
        }

        var alertBuilder = AlertDialog.Builder(this)
        alertBuilder.setView(annotations_view)

        // Text that is empty once newlines are removed, such as "\n\n", deletes any saved
        // annotation and turns the button green. Other text, even just spaces, is saved. The
        // dialog closes in both cases.
        annotations_btn_close.setOnClickListener {
            if (annotations_edt.text.toString().replace("\n", "") == "") {
                if (AppDatabase.getAppDatabase(this).annotationDao()
                        .countfromAnnotation(currentPageData.id, userInfluxCode) > 0
                ) {
                    var delete = AppDatabase.getAppDatabase(this).annotationDao()
                        .deleteByPageUser(currentPageData.id, userInfluxCode)
                    if (delete >= 1) {
                        fab.backgroundTintList = ContextCompat.getColorStateList(
                            this,
                            R.color.color_portal_green
                        )
                        currentPageData.hasAnnotations = false
                    }
                }
            } else {
                saveAnnotations(annotations_edt.getText().toString())
            }
            closeDialogAnnotations()
        }

        // Created only after the close listener is wired. The window background is made
        // transparent so only the inflated layout's own drawing shows.
        dialogAnnotations = alertBuilder.create()
        dialogAnnotations.show()
        dialogAnnotations.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    // Upserts the annotation with the current timestamp and lesson title; the button turns
    // colorPrimary and the page flag is set only when the DAO reports a saved row.
    fun saveAnnotations(annotation: String) {
        val currentDate =
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().time)
        var lessonName = ""
        for (lesson in listLessonsData) {
            if (lesson.id == currentPageData.lessonid) {
                lessonName = lesson.title
            }
        }
        var newAnnotation = Annotation(
                currentPageData.id,
                userInfluxCode,
                currentPageData.index.toLong(),
            currentPageData.title,
            currentPageData.lessonid,
            lessonName,
            bookID,
            currentDate,
            annotation
        )
        val save = AppDatabase.getAppDatabase(this).annotationDao().upsert(newAnnotation)
        if (save >= 1) {
            fab.backgroundTintList = ContextCompat.getColorStateList(this, R.color.colorPrimary)
            currentPageData.hasAnnotations = true
        }
    }

    fun closeDialogAnnotations() {
        dialogAnnotations.dismiss()
    }

    // FragmentStateAdapter tags each fragment "f" plus its item id, and the default item id is the
    // position, so page 3 is "f3"; the result is null before that page's fragment exists.
    fun ViewPager2.findCurrentFragment(fragmentManager: FragmentManager): Fragment? =
        fragmentManager.findFragmentByTag("f$currentItem")

    // The loop runs on its own thread until stop is set to true or an exception ends it; any
    // exception is swallowed. The views are updated on the UI thread.
    fun startMediaObserver() {

        // Every 200 ms, reads the playback position and formats it as mm:ss in UTC, so the
        // millisecond count is not shifted by the local zone. For example, 75000 ms becomes
        // "01:15", and the progress bar is set to 75 (whole seconds).
        val calendar = Calendar.getInstance()
        stop.set(false)
        Thread {
            try {
                while (!stop.get()) {

                    val position = PlayerAudio.getPlayerAudio().mPlayer!!.currentPosition
                    calendar.timeInMillis = position.toLong()
                    val time = SimpleDateFormat("mm:ss", Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(calendar.time)
                    runOnUiThread {
                        findViewById<ProgressBar>(R.id.activity_screen_slide_progressbar).progress = position / 1000
                        findViewById<TextView>(R.id.activity_screen_slide_txt_time).setText(time)
                    }

                    Thread.sleep(200)

                }
            } catch (ignored: Exception) {

            }
        }.start()
    }

    override fun onBackPressed() {
        // Stops audio before the default back handling closes the screen.
        PlayerAudio.getPlayerAudio().stopPlayer()
        super.onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Re-checks the return-to-exercise link after any activity result, using the same test as
        // onPageSelected.
        if (ExerciseMainPageDialog.goBackToQuestion &&
            ExerciseMainPageDialog.exerciseTitle?.isNotEmpty() == true
        ) {
            findViewById<LinearLayout>(R.id.back_exercise).visibility =
                LinearLayout.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.back_exercise).visibility =
                LinearLayout.INVISIBLE
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
}
