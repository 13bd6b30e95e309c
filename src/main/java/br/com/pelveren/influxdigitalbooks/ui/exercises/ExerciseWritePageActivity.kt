/*
 * Runs one exercise of a digital book as a sequence of question pages, with a small audio player
 * for each question's recording. onCreate loads the book's questions.json from external storage
 * and keeps the questions whose activityid matches the exercise. It merges in saved answers and a
 * saved ExerciseStatus, then checkExerciseType builds the view for the current question inside the
 * body layout. Question views report back through the NextQuestionInterface callbacks, which
 * advance the index, update the counters and the colored progress bar, persist the status and
 * rebuild the body after one second. The question list, index, book and status live in the
 * companion object, so they outlive the activity and let a minimized exercise resume where it
 * stopped, while the player methods share one MediaPlayer and a Timer thread that refreshes the
 * seek bar and time label.
 */
package br.com.pelveren.influxdigitalbooks.ui.exercises

import android.animation.Animator
import android.content.Context
import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat

import br.com.pelveren.influxdigitalbooks.R
import br.com.pelveren.influxdigitalbooks.data.AppDatabase
import br.com.pelveren.influxdigitalbooks.data.Exercise
import br.com.pelveren.influxdigitalbooks.data.ExerciseStatus
import br.com.pelveren.influxdigitalbooks.data.Question
import br.com.pelveren.influxdigitalbooks.utils.InfluxcaConstants
import br.com.pelveren.influxdigitalbooks.utils.ProgressBarAnimation
import br.com.pelveren.influxdigitalbooks.utils.SharedPreferenceUtilsJava
import br.com.pelveren.influxportaldoaluno.utils.StringUtils

import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicBoolean

class ExerciseWritePageActivity : AppCompatActivity(), NextQuestionInterface {
    /**
     * Created anew by each startTimer call; it is lateinit, so stopTimer before any startTimer
     * throws, which stopPlayer and the completion listener absorb in their catch blocks.
     */
    lateinit var mTimer: Timer
    /**
     * Set to null by releasePlayer, after which the many non-null assertions on it throw.
     */
    var mPlayerQuestion: MediaPlayer? = null
    /**
     * Every question in the book's JSON file, before filtering by exercise; the per-exercise
     * subset goes to the companion list.
     */
    var listAllExerciseQuestionsData = ArrayList<Question>()
    /**
     * Shared between the UI thread and the timer thread: setting it to true makes the polling loop
     * in startTimer exit after its current pass.
     */
    var stop = AtomicBoolean(false)
    /**
     * Reused by each timer pass to turn the player position into a Date for formatting.
     */
    var calendar = Calendar.getInstance()
    /**
     * True when the intent carries an "animate" extra, whatever its value.
     */
    var animateTransition = false
    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before any content is added, so this precedes
        // super.onCreate and setContentView.
        window.requestFeature(Window.FEATURE_CONTENT_TRANSITIONS)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.exercise_main_page_layout)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        // On API 21 and later, clearing the translucent flag and adding
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets the window paint the status bar background
        // itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        }
        val exercise: Exercise?
        val bundle = intent.extras!!
        // The intent must carry extras with a Serializable "exercise"; without them the non-null
        // assertion or the cast throws.
        exercise = bundle.getSerializable("exercise") as Exercise
        val bookIDS = intent.extras!!.getString("bookID", "")
        animateTransition = intent.extras!!.containsKey("animate")
        // Resume mode requires the previous exercise in the companion to have the same id and the
        // previous bookID to be non-empty and equal to the incoming one; any mismatch resets the
        // index to 0 and the list to empty so the questions are loaded afresh.
        goBackToQuestion = if (Companion.exercise != null && exercise.id == Companion.exercise!!.id && bookID != null && bookID!!.length != 0 && bookIDS == bookID) {
            true
        } else {
            actualQuestionIndex = 0
            listExerciseQuestionsData = ArrayList()
            false
        }
        // The companion fields are overwritten only after the comparison above has read their old
        // values.
        Companion.exercise = exercise
        bookID = bookIDS
        // A new MediaPlayer is created on each onCreate; the completion listener must be attached
        // to it before any audio is prepared.
        mPlayerQuestion = MediaPlayer()
        setCompletionListener()

        //Show the description card only when the exercise has a description
        if (Companion.exercise!!.description != null && Companion.exercise!!.description.length != 0) {
            // Each "/" in the description becomes a line break, so "Read/Answer" shows on two
            // lines.
            findViewById<AppCompatTextView>(R.id.description_txt).text = Companion.exercise!!.description.replace("/", "\n")
            findViewById<ConstraintLayout>(R.id.description_card).visibility = View.VISIBLE
        } else {
            findViewById<ConstraintLayout>(R.id.description_card).visibility = View.GONE
        }
        if (!goBackToQuestion) { //Recovery data from Internal Storage and SharedPreferences
            userInfluxCode = SharedPreferenceUtilsJava
                    .getInstance(this@ExerciseWritePageActivity)
                    .getValue(InfluxcaConstants.LOGIN_USER_INFLUXCODE, String::class.java)

            //Load Questions data from JSONFile
            val questionsJson = StringUtils.getJsonDataFromBookLocation(baseContext.getExternalFilesDir("livros")!!.absolutePath
                    + "/digitalbooks/" + bookID + "/questions.json")
            // A null JSON result stops here with a NullPointerException from the non-null
            // assertion.
            Log.i("Questions json", questionsJson!!)
            // Only fields marked with Gson's @Expose annotation are filled from the JSON.
            listAllExerciseQuestionsData = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
                    .fromJson(questionsJson, object : TypeToken<ArrayList<Question>>() {}.type)

            //Filter Questions data by exerciseId (generating list of selected exercise questions)
            for (i in listAllExerciseQuestionsData.indices) {
                if (listAllExerciseQuestionsData[i].activityid == Companion.exercise!!.id) {
                    // Saved correctness, answered flag and last answer from the database override
                    // the values read from the file, so earlier answers reappear on the question
                    // views.
                    val existingQuestion = AppDatabase.getAppDatabase(this@ExerciseWritePageActivity).questionDao().find(listAllExerciseQuestionsData[i].id)
                    if (existingQuestion != null) {
                        listAllExerciseQuestionsData[i].correct = existingQuestion.correct
                        listAllExerciseQuestionsData[i].answered = existingQuestion.answered
                        listAllExerciseQuestionsData[i].lastAnswer = existingQuestion.lastAnswer
                    }
                    // The list was emptied in the reset branch of onCreate, so it holds only this
                    // exercise's questions, in file order.
                    listExerciseQuestionsData.add(listAllExerciseQuestionsData[i])
                }
            }

            // Recovery data from the saved ExerciseStatus
            if (AppDatabase.getAppDatabase(this@ExerciseWritePageActivity).exerciseStatusDao().countfromExerciseStatus(Companion.exercise!!.id, userInfluxCode) > 0) { // If an ExerciseStatus is already saved in the database..
                // The count check above ensures find returns a row for this exercise and user
                // before the non-null assertion.
                exerciseStatus = AppDatabase.getAppDatabase(this@ExerciseWritePageActivity).exerciseStatusDao().find(Companion.exercise!!.id, userInfluxCode)!!
                // A restarted status keeps the index at 0 from the reset and clears the counters
                // used by calculateExerciseStatus.
                if (exerciseStatus.restart) { // A restarted ExerciseStatus: the user retakes the exercise from the start
                    exerciseStatus.lastTryWrongs = 0
                    exerciseStatus.lastTryCorrects = 0
                    exerciseStatus.lastTryPosition = 0
                } else { // An ExerciseStatus not yet done: continue on the question not answered yet
                    // The saved position is the index of the first unanswered question; the
                    // progress bar is set to it without animation.
                    actualQuestionIndex = exerciseStatus.lastTryPosition
                    updateProgressBar(false)
                }
            } else { // If not, create a new ExerciseStatus object to be saved later
                // A new status is kept in memory and first written to the database by the next or
                // skip handlers.
                exerciseStatus = ExerciseStatus(Companion.exercise!!.id, userInfluxCode)
                exerciseStatus.bookReferenceCode = bookID!!
            }
        } else { // Returning to the same exercise: keep the actualQuestionIndex state in memory and not from saved data
            // In resume mode the companion still holds the list, index and status from the earlier
            // instance, so only the progress bar is redrawn.
            updateProgressBar(false)
        }
        goBackToQuestion = false
        // At least one question must match the exercise; with an empty list this index read throws
        // IndexOutOfBoundsException.
        exerciseTitle = listExerciseQuestionsData[actualQuestionIndex].id
        findViewById<TextView>(R.id.exercise_main_page_header_txt_title).text = Companion.exercise!!.title
        questionSelected = listExerciseQuestionsData[actualQuestionIndex]
        // The reference label is "DigitalBook" followed by the question id.
        val textCode = "DigitalBook" + questionSelected.id
        findViewById<TextView>(R.id.exercise_main_page_layout_activity_txt_exercise_reference).text = textCode
        checkExerciseType()
        // Each feedback animation hides itself when it ends, so the next question is not covered.
        findViewById<LottieAnimationView>(R.id.exercise_type_write_animation_wrong).addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                Log.e("Animation:", "start")
            }

            override fun onAnimationEnd(animation: Animator) {
                Log.e("Animation:", "end")
                findViewById<LottieAnimationView>(R.id.exercise_type_write_animation_wrong).visibility = View.GONE
            }

            override fun onAnimationCancel(animation: Animator) {
                Log.e("Animation:", "cancel")
            }

            override fun onAnimationRepeat(animation: Animator) {
                Log.e("Animation:", "repeat")
            }
        })
        findViewById<LottieAnimationView>(R.id.exercise_type_write_animation_correct).addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                Log.e("Animation:", "start")
            }

            override fun onAnimationEnd(animation: Animator) {
                Log.e("Animation:", "end")
                findViewById<LottieAnimationView>(R.id.exercise_type_write_animation_correct).visibility = View.GONE
            }

            override fun onAnimationCancel(animation: Animator) {
                Log.e("Animation:", "cancel")
            }

            override fun onAnimationRepeat(animation: Animator) {
                Log.e("Animation:", "repeat")
            }
        })
        // Closing releases the player before finishing with RESULT_OK.
        findViewById<ImageButton>(R.id.exercise_main_page_layout_activity_btn_close).setOnClickListener { v: View? ->
            releasePlayer()
            setResult(RESULT_OK)
            finish()
        }
        // Skipping counts as a wrong answer and fades the skip label out over 700 ms; animateWrong
        // sets its alpha back to 1.
        findViewById<TextView>(R.id.exercise_main_page_skip).setOnClickListener { v: View ->
            onQuestionNextBySkip()
            v.animate().setDuration(700).alpha(0f).start()
        }
        findViewById<Button>(R.id.exercise_main_page_layout_btn_play_page).setOnClickListener { v: View? -> playAudio() }
        // Treats an upward drag on the player panel as a close gesture.
        findViewById<ConstraintLayout>(R.id.exercise_main_page_layout_audio_player).setOnTouchListener(object : View.OnTouchListener {
            var downYPos = 0f
            var upYPos = 0f
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                if (event!!.action == MotionEvent.ACTION_DOWN) {
                    downYPos = event.y
                }
                if (event.action == MotionEvent.ACTION_UP) {
                    // upYPos is refreshed only while the player is playing.
                    if (mPlayerQuestion!!.isPlaying) {
                        upYPos = event.y
                    }
                    // The player is stopped and hidden when the finger was released more than 15
                    // pixels above where it went down.
                    if (downYPos - upYPos > 15) {
                        stopPlayer()
                        hidePlayer()
                    }
                }
                // Returning true consumes every touch on the panel.
                return true
            }
        })
        // The play button toggles between pausing and resuming the already prepared audio without
        // preparing it again.
        findViewById<Button>(R.id.exercise_main_page_layout_btn_play).setOnClickListener { v: View? ->
            try {
                if (mPlayerQuestion!!.isPlaying) {
                    pausePlayer()
                } else {
                    playaudio()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        val counterRotation = AnimationUtils.loadAnimation(this, R.anim.counter_clockwise_rotation)
        val clockwiseRotation = AnimationUtils.loadAnimation(this, R.anim.clockwise_rotation)
        // Rewinds 5 seconds: at 12000 ms it seeks to 7000 ms; at 3000 ms it seeks to 0 and spins
        // the icon only because the position is above 300 ms.
        findViewById<Button>(R.id.exercise_main_page_layout_btn_return).setOnClickListener { v: View ->
            val actualPosition = mPlayerQuestion!!.currentPosition
            if ((actualPosition - 5000) >= 0) {
                mPlayerQuestion!!.seekTo(actualPosition - 5000)
                v.startAnimation(counterRotation)
            } else {
                if (mPlayerQuestion!!.currentPosition > 300) v.startAnimation(counterRotation)
                mPlayerQuestion!!.seekTo(0)
            }
        }
        // Skips ahead 5 seconds only while the target stays within the duration: at 58000 ms of a
        // 60000 ms clip nothing happens.
        findViewById<Button>(R.id.exercise_main_page_layout_btn_forward).setOnClickListener { v: View ->
            val newPosition = mPlayerQuestion!!.currentPosition + 5000
            if (newPosition <= mPlayerQuestion!!.duration) {
                mPlayerQuestion!!.seekTo(newPosition)
                v.startAnimation(clockwiseRotation)
            }
        }
    }

    /**
     * Opens the help dialog for the path built in checkExerciseType as "bookID/help".
     */
    override fun showHelp(helpPath: String) {
        ExerciseHelpDialog.newInstance(helpPath).show(supportFragmentManager, "HELP")
    }

    /**
     * Hiding the skip label here means it shows again only after a wrong answer.
     */
    override fun animateCorrect() {
        findViewById<TextView>(R.id.exercise_main_page_skip).alpha = 0f
        findViewById<LottieAnimationView>(R.id.exercise_type_write_animation_correct).visibility = View.VISIBLE
        findViewById<LottieAnimationView>(R.id.exercise_type_write_animation_correct).playAnimation()
    }

    override fun animateWrong() {
        findViewById<TextView>(R.id.exercise_main_page_skip).alpha = 1f
        findViewById<LottieAnimationView>(R.id.exercise_type_write_animation_wrong).visibility = View.VISIBLE
        findViewById<LottieAnimationView>(R.id.exercise_type_write_animation_wrong).playAnimation()
    }

    /**
     * Called by the question views on a correct answer through the interface passed to their
     * constructors.
     */
    override fun onQuestionNext() {
        animateCorrect()
        ++actualQuestionIndex
        exerciseStatus.lastTryCorrects++
        if (mPlayerQuestion!!.isPlaying) {
            pausePlayer()
        }
        // After the last question the companion state is cleared: a null bookID makes the next
        // onCreate load afresh, and the emptied list makes the delayed checkExerciseType see 0 not
        // less than 0 and finish.
        if (actualQuestionIndex == listExerciseQuestionsData.size) {
            exerciseStatus.restart = true
            exerciseStatus.done = true
            bookID = null
            exercise = null
            goBackToQuestion = false
            actualQuestionIndex = 0
            listExerciseQuestionsData = ArrayList()
        } else {
            exerciseStatus.restart = false
            // Saving the next index lets a later open resume from the first unanswered question.
            exerciseStatus.lastTryPosition = actualQuestionIndex
            // The next question's audio is prepared now so the play button can start it at once.
            if (listExerciseQuestionsData[actualQuestionIndex].audio != null && listExerciseQuestionsData[actualQuestionIndex].audio != "") {
                val afd = baseContext.getExternalFilesDir("livros")!!.absolutePath + "/digitalbooks/" + bookID + "/resources/audios/activities/" + listExerciseQuestionsData[actualQuestionIndex].audio
                preparePlayAudio(afd, this@ExerciseWritePageActivity)
            }
        }
        // Called after the index moved, so the animation runs from the old position to the new
        // one.
        updateProgressBar(true)
        // The status is written on each step, so counters and position persist even if the page is
        // closed mid-exercise.
        AppDatabase.getAppDatabase(this@ExerciseWritePageActivity).exerciseStatusDao().upsert(exerciseStatus)

        //Show the next question after the feedback animation
        Handler().postDelayed({
            findViewById<LinearLayout>(R.id.exercise_main_page_layout_activity_body).removeAllViews()
            checkExerciseType()
        }, 1000)
    }

    /**
     * A skip counts as a wrong answer. Unlike onQuestionNext, it leaves the question list and index
     * in place when the last question is skipped, so the delayed check still finishes because the
     * index equals the size; the exercise is cleared so that a later open starts afresh.
     */
    fun onQuestionNextBySkip() {
        // A second tap after the last question is skipped finds the index already at the end.
        if (actualQuestionIndex >= listExerciseQuestionsData.size) return
        // The skip handler mirrors onQuestionNext, except that the wrong counter grows.
        actualQuestionIndex++
        exerciseStatus.lastTryWrongs++
        if (mPlayerQuestion!!.isPlaying) {
            pausePlayer()
        }
        // Only the exercise is cleared here; the index equal to the size then drives both the
        // best-result check in calculateExerciseStatus and the finish in checkExerciseType.
        if (actualQuestionIndex == listExerciseQuestionsData.size) {
            exerciseStatus.restart = true
            exerciseStatus.done = true
            exercise = null
        } else {
            exerciseStatus.restart = false
            exerciseStatus.lastTryPosition = actualQuestionIndex
            if (listExerciseQuestionsData[actualQuestionIndex].audio != null && listExerciseQuestionsData[actualQuestionIndex].audio != "") {
                val afd = baseContext.getExternalFilesDir("livros")!!.absolutePath + "/digitalbooks/" + bookID + "/resources/audios/activities/" + listExerciseQuestionsData[actualQuestionIndex].audio
                preparePlayAudio(afd, this@ExerciseWritePageActivity)
            }
        }
        updateProgressBar(true)
        AppDatabase.getAppDatabase(this@ExerciseWritePageActivity).exerciseStatusDao().upsert(exerciseStatus)

        //Show the next question after a short delay
        Handler().postDelayed({
            findViewById<LinearLayout>(R.id.exercise_main_page_layout_activity_body).removeAllViews()
            checkExerciseType()
        }, 1000)
    }

    /**
     * Builds the view for the current question, or ends the page once the index has passed the
     * last question.
     */
    fun checkExerciseType() {
        if (actualQuestionIndex < listExerciseQuestionsData.size) {
            // A blank help value gives an empty help path for the question view.
            val helpPath = if (Companion.exercise!!.help != null && Companion.exercise!!.help.trim() != "") {
                Companion.bookID.toString() + "/" + Companion.exercise!!.help
            } else {
                ""
            }

            //Show the play button only when the question has audio
            if (listExerciseQuestionsData[actualQuestionIndex].audio != null && listExerciseQuestionsData[actualQuestionIndex].audio.trim() != "") {
                findViewById<Button>(R.id.exercise_main_page_layout_btn_play_page).visibility = View.VISIBLE
            } else {
                findViewById<Button>(R.id.exercise_main_page_layout_btn_play_page).visibility = View.GONE
            }

            //Minimize button keeps the question state and closes the page
            findViewById<ImageButton>(R.id.exercise_main_page_layout_activity_btn_minimize).setOnClickListener {
                // Minimizing sets the resume flag and keeps the companion state, so reopening the
                // same exercise of the same book continues at the current question.
                goBackToQuestion = true
                finishAfterTransition()
            }

            //Check if question has image
            val imageName = listExerciseQuestionsData[actualQuestionIndex].image
            // Images are read from the book's resources/images folder, and Glide shows a
            // placeholder icon when loading fails.
            if (imageName != null && imageName.length != 0) {
                val imagePath = baseContext.getExternalFilesDir("livros")!!.absolutePath + "/digitalbooks/" + bookID + "/resources/images/" + imageName
                Glide.with(this@ExerciseWritePageActivity.baseContext).load(imagePath)
                        .error(R.drawable.ic_photo_icon)
                        .into(findViewById<ImageView>(R.id.exercise_main_page_layout_activity_image))
                findViewById<ConstraintLayout>(R.id.image_card).visibility = View.VISIBLE
            } else {
                findViewById<ConstraintLayout>(R.id.image_card).visibility = View.GONE
            }
            // Each type string picks a view class that fills the body layout; a type not listed
            // here builds no view.
            when (listExerciseQuestionsData[actualQuestionIndex].type) {
                "UNIQUECHOICE" -> ExerciseUniqueChoice(
                        this@ExerciseWritePageActivity, findViewById(R.id.exercise_main_page_layout_activity_body), listExerciseQuestionsData[actualQuestionIndex], helpPath, this
                )
                "CHOOSEORREWRITE" -> ExerciseChooseOrRewrite(
                        this@ExerciseWritePageActivity, findViewById(R.id.exercise_main_page_layout_activity_body), listExerciseQuestionsData[actualQuestionIndex], helpPath, this
                )
                "UNIQUEANSWER" -> ExerciseUniqueAnswer(
                        this@ExerciseWritePageActivity, findViewById(R.id.exercise_main_page_layout_activity_body), listExerciseQuestionsData[actualQuestionIndex], helpPath, this, goBackToQuestion
                )
                "WRITE" -> ExerciseWrite(
                        this@ExerciseWritePageActivity, findViewById(R.id.exercise_main_page_layout_activity_body), listExerciseQuestionsData[actualQuestionIndex], helpPath, this
                )
                "ORDERDIALOG" -> ExerciseOrderDialog(
                        this@ExerciseWritePageActivity, findViewById(R.id.exercise_main_page_layout_activity_body), listExerciseQuestionsData[actualQuestionIndex], helpPath, this, ExerciseMainPageDialog.goBackToQuestion
                )
                "MULTIPLECHOICE" -> ExerciseMultipleChoice(
                        this@ExerciseWritePageActivity, findViewById(R.id.exercise_main_page_layout_activity_body), listExerciseQuestionsData[actualQuestionIndex], helpPath, this
                )
                "MULTIPLEANSWERS" -> ExerciseMultipleAnswers(
                        this@ExerciseWritePageActivity, findViewById(R.id.exercise_main_page_layout_activity_body), listExerciseQuestionsData[actualQuestionIndex], helpPath, this
                )
                "FILLTHEBLANKSCHOICE" -> ExerciseFillTheBlanksChoice(
                        this@ExerciseWritePageActivity, findViewById(R.id.exercise_main_page_layout_activity_body), listExerciseQuestionsData[actualQuestionIndex], helpPath, this, goBackToQuestion
                )
                "WRITEDIALOG" -> ExerciseWriteDialog(
                        this@ExerciseWritePageActivity, findViewById(R.id.exercise_main_page_layout_activity_body), listExerciseQuestionsData[actualQuestionIndex], helpPath, this
                )
                "DIALOG" -> ExerciseDialog(
                        this@ExerciseWritePageActivity, findViewById(R.id.exercise_main_page_layout_activity_body), listExerciseQuestionsData[actualQuestionIndex],
                        helpPath, Companion.exercise!!.description, this, goBackToQuestion
                )
            }
        } else {
            //All questions answered: close the exercise page
            setResult(RESULT_OK)
            // Returns RESULT_OK whether the exercise ended by answers or by skips.
            finish()
        }
    }

    /**
     * The bar has 100 steps per question for smooth animation: with 5 questions its max is 500,
     * and at index 2 the progress is 200.
     */
    fun updateProgressBar(withAnimation: Boolean) {
        findViewById<ProgressBar>(R.id.exercise_main_page_layout_activity_progressBar).setMax(listExerciseQuestionsData.size * 100)
        // The bar's color reflects the score so far, chosen by calculateExerciseStatus.
        findViewById<ProgressBar>(R.id.exercise_main_page_layout_activity_progressBar).progressDrawable = calculateExerciseStatus()
        // At the end of the list the index is out of range, so the reference label keeps the last
        // selected question.
        if (actualQuestionIndex < listExerciseQuestionsData.size) {
            questionSelected = listExerciseQuestionsData[actualQuestionIndex]
        }
        val textCode = "DigitalBook" + questionSelected.id
        findViewById<TextView>(R.id.exercise_main_page_layout_activity_txt_exercise_reference).text = textCode
        if (withAnimation) {
            // The animation runs from one question back to the current one: with the index at 2 it
            // goes from 100 to 200 over 1500 ms.
            val anim = ProgressBarAnimation(findViewById<ProgressBar>(R.id.exercise_main_page_layout_activity_progressBar), (actualQuestionIndex - 1) * 100f,
                    actualQuestionIndex * 100f)
            anim.duration = 1500
            findViewById<ProgressBar>(R.id.exercise_main_page_layout_activity_progressBar).startAnimation(anim)
        } else {
            findViewById<ProgressBar>(R.id.exercise_main_page_layout_activity_progressBar).progress = actualQuestionIndex * 100
        }
    }

    /**
     * Scores the current try as the percentage of corrects among corrects plus wrongs, and picks
     * the bar drawable by that score.
     */
    fun calculateExerciseStatus(): Drawable {
        // Before any answer the total is 0, so the ratio is NaN, every threshold below fails,
        // "BAD" is chosen, and toInt gives 0.
        val total = (exerciseStatus.lastTryWrongs + exerciseStatus.lastTryCorrects).toFloat()
        val possible = exerciseStatus.lastTryCorrects / total * 100
        var worstCaseString: String
        var progressDrawable: Drawable = ResourcesCompat.getDrawable(resources, R.drawable.custom_progressbar_perfect_green, null)!!
        // Worked example: 7 corrects and 3 wrongs give 70, which is "GREAT" and the blue bar; 5
        // and 5 give 50, "GOOD" and yellow.
        worstCaseString = when {
            possible >= 100 -> {
                "PERFECT"
            }
            possible >= 70 -> {
                "GREAT"
            }
            possible >= 50 -> {
                "GOOD"
            }
            else -> {
                "BAD"
            }
        }

        val possibleInt = (possible).toInt()
        // The best result is raised only when the index has reached the list size, that is, at the
        // end of a try.
        if (possibleInt > exerciseStatus.bestResult && actualQuestionIndex == listExerciseQuestionsData.size) {
            exerciseStatus.bestResult = possibleInt
        }
        when (worstCaseString) {
            "BAD" -> progressDrawable = ResourcesCompat.getDrawable(resources, R.drawable.custom_progressbar_bad_red, null)!!
            "GOOD" -> progressDrawable = ResourcesCompat.getDrawable(resources, R.drawable.custom_progressbar_good_yellow, null)!!
            "GREAT" -> progressDrawable = ResourcesCompat.getDrawable(resources, R.drawable.custom_progressbar_great_blue, null)!!
            "PERFECT" -> progressDrawable = ResourcesCompat.getDrawable(resources, R.drawable.custom_progressbar_perfect_green, null)!!
        }
        return progressDrawable
    }

    /**
     * The player panel is shown only when audio is not already playing; preparing resets the
     * player, so playback always restarts from the beginning.
     */
    fun playAudio() {
        if (!mPlayerQuestion!!.isPlaying) {
            showPlayer()
        }
        val afd = baseContext.getExternalFilesDir("livros")!!.absolutePath + "/digitalbooks/" + bookID + "/resources/audios/activities/" + listExerciseQuestionsData[actualQuestionIndex].audio
        preparePlayAudio(afd, this@ExerciseWritePageActivity)
        playaudio()
    }

    /**
     * Shows the panel with the play icon and pads the scroll view by 70 dp so the panel does not
     * cover the content.
     */
    fun showPlayer() {
        findViewById<Button>(R.id.exercise_main_page_layout_btn_play).background = ResourcesCompat.getDrawable(resources, R.drawable.player, null)!!
        findViewById<ConstraintLayout>(R.id.exercise_main_page_layout_audio_player).visibility = View.VISIBLE
        findViewById<ConstraintLayout>(R.id.exercise_main_page_layout_audio_player).alpha = 1f
        val scroll = findViewById<View>(R.id.exercise_main_page_scrollview) as ScrollView?
        val scale = resources.displayMetrics.density
        // With a density of 2.0 the padding is 140 pixels.
        val dpAsPixel = (70 * scale).toInt()
        scroll?.setPadding(0, dpAsPixel, 0, 0)
    }

    /**
     * The path argument is a file path, not a descriptor; failures are reported by a toast and a
     * false return rather than an exception.
     */
    fun preparePlayAudio(afd: String, ctx: Context): Boolean {
        return try {
            // Reset returns the player to its idle state so a new data source can be set even
            // after earlier playback.
            mPlayerQuestion!!.reset()
            mPlayerQuestion!!.setDataSource(afd)
            // Preparation is synchronous, so the duration is known on the next line.
            mPlayerQuestion!!.prepare()
            // The seek bar counts seconds: a 95000 ms clip gives a max of 95, matching the seconds
            // written by the timer loop.
            findViewById<ProgressBar>(R.id.exercise_main_page_layout_progressbar).max = mPlayerQuestion!!.duration / 1000
            true
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(ctx, "Erro com o player, não foi possível reproduzir o áudio", Toast.LENGTH_SHORT).show()
            false
        }
    }

    /**
     * Undoes showPlayer, removing the panel and the extra scroll padding.
     */
    fun hidePlayer() {
        findViewById<ConstraintLayout>(R.id.exercise_main_page_layout_audio_player).alpha = 0f
        findViewById<ConstraintLayout>(R.id.exercise_main_page_layout_audio_player).visibility = View.GONE
        val scroll = findViewById<View>(R.id.exercise_main_page_scrollview) as ScrollView?
        scroll?.setPadding(0, 0, 0, 0)
    }

    /**
     * Pausing keeps the position and leaves the timer running; only the button icon changes back
     * to play.
     */
    fun pausePlayer() {
        try {
            if (mPlayerQuestion!!.isPlaying) {
                mPlayerQuestion!!.pause()
                findViewById<Button>(R.id.exercise_main_page_layout_btn_play).background = ResourcesCompat.getDrawable(resources, R.drawable.player, null)!!
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Stopping also ends the timer loop; a stopped player must be prepared again before it can
     * start.
     */
    fun stopPlayer() {
        try {
            if (mPlayerQuestion!!.isPlaying) {
                mPlayerQuestion!!.stop()
            }
            stopTimer()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The button shows the pause icon before starting, and the timer keeps the seek bar and clock
     * in step with playback.
     */
    fun playaudio() {
        try {
            findViewById<Button>(R.id.exercise_main_page_layout_btn_play).background = ResourcesCompat.getDrawable(resources, R.drawable.pause_music, null)!!
            mPlayerQuestion!!.start()
            startTimer()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The reference is set to null on both success and failure so later calls do not reuse a
     * released player.
     */
    fun releasePlayer() {
        try {
            if (mPlayerQuestion!!.isPlaying) {
                mPlayerQuestion!!.stop()
            }
            mPlayerQuestion!!.release()
            mPlayerQuestion = null
        } catch (e: Exception) {
            mPlayerQuestion = null
            Log.e("PlayerStopError", "Erro no release player")
            e.printStackTrace()
        }
    }

    fun stopTimer() {
        // The flag is set before cancel because cancel does not interrupt a task that is already
        // running its loop.
        stop.set(true)
        mTimer.cancel()
    }

    fun startTimer() {
        stop.set(false)
        // A fresh Timer is needed each time because a canceled Timer cannot schedule again.
        mTimer = Timer()
        // A single task is scheduled at once and loops every 200 ms until the stop flag is set;
        // any exception, such as a null player after release, ends the loop silently.
        mTimer.schedule(object : TimerTask() {
            override fun run() {
                try {
                    while (!stop.get()) {
                        // The progress is in whole seconds, in step with the max set in
                        // preparePlayAudio.
                        findViewById<ProgressBar>(R.id.exercise_main_page_layout_progressbar).setProgress(mPlayerQuestion!!.currentPosition / 1000)
                        // The position in milliseconds is formatted as a time of day in UTC, e.g.
                        // 75000 ms shows as 01:15.
                        calendar.timeInMillis = mPlayerQuestion!!.currentPosition.toLong()
                        val time = calendar.time
                        val timeFormatted = SimpleDateFormat("mm:ss", Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(time)
                        // Views are changed on the UI thread only.
                        runOnUiThread { findViewById<TextView>(R.id.exercise_main_page_layout_txt_time).text = timeFormatted }
                        Thread.sleep(200)
                    }
                } catch (e: Exception) {
                }
            }
        }, 0)
    }

    fun setCompletionListener() {
        // When a clip ends, the button, seek bar and clock are reset to their start state and the
        // polling loop is stopped.
        mPlayerQuestion!!.setOnCompletionListener {
            try {
                findViewById<Button>(R.id.exercise_main_page_layout_btn_play).background = ResourcesCompat.getDrawable(resources, R.drawable.player, null)!!
                findViewById<ProgressBar>(R.id.exercise_main_page_layout_progressbar).progress = 0
                findViewById<TextView>(R.id.exercise_main_page_layout_txt_time).text = "00:00"
                stopTimer()
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Back behaves like the close button: the player is released and the page finishes with
     * RESULT_OK.
     */
    override fun onBackPressed() {
        releasePlayer()
        goBackToQuestion = false
        setResult(RESULT_OK)
        finish()
        super.onBackPressed()
    }

    /**
     * These fields live for the whole process, so a new activity instance reads what an earlier
     * one left, which is how minimize and resume work.
     */
    companion object {
        var exercise: Exercise? = null
        var exerciseTitle: String? = null
        var bookID: String? = null
        var listExerciseQuestionsData: ArrayList<Question> = ArrayList()
        var actualQuestionIndex = 0
        /**
         * Assigned only when questions are loaded afresh; the resume path relies on an earlier
         * instance having set it.
         */
        lateinit var userInfluxCode: String

        /**
         * Assigned only on the fresh-load path of onCreate; every handler that counts answers or
         * saves progress relies on it.
         */
        lateinit var exerciseStatus: ExerciseStatus
        var goBackToQuestion = false
        /**
         * Tracks the question whose id is shown in the reference label.
         */
        lateinit var questionSelected: Question
    }
}
