/*
 * Runs one exercise as a full-screen dialog: it reads the exercise's questions from the book's
 * questions.json, merges saved answer state from the local database, and shows one question at a
 * time by building a type-specific view into the body layout. Question views call back through
 * NextQuestionInterface, and onQuestionNext and onQuestionNextBySkip advance actualQuestionIndex,
 * update and persist the per-user ExerciseStatus, move the progress bar and rebuild the body
 * through checkExerciseType after one second. Position, question list, player and status live in
 * the companion object, so they outlive the dialog: minimizing keeps them, and getInstance with
 * the same exercise and book resumes there, while any other call resets them. getInstance must run
 * before the dialog is shown, since loadData dereferences exercise and the player. One shared
 * MediaPlayer plays each question's audio in a slide-in player whose elapsed time a timer thread
 * refreshes.
 */
package br.com.pelveren.influxdigitalbooks.ui.exercises

import android.animation.Animator
import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.transition.Explode
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.DialogFragment

import br.com.pelveren.influxdigitalbooks.R
import br.com.pelveren.influxdigitalbooks.digitalbook.R as DigitalBookR
import br.com.pelveren.influxdigitalbooks.data.AppDatabase
import br.com.pelveren.influxdigitalbooks.data.Exercise
import br.com.pelveren.influxdigitalbooks.data.ExerciseStatus
import br.com.pelveren.influxdigitalbooks.data.Question
import br.com.pelveren.influxdigitalbooks.utils.AlertUtils
import br.com.pelveren.influxdigitalbooks.utils.InfluxcaConstants
import br.com.pelveren.influxdigitalbooks.utils.LanguageUtils
import br.com.pelveren.influxdigitalbooks.utils.ProgressBarAnimation
import br.com.pelveren.influxdigitalbooks.utils.SharedPreferenceUtilsJava
import br.com.pelveren.influxportaldoaluno.utils.StringUtils

import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicBoolean

class ExerciseMainPageDialog : DialogFragment(), NextQuestionInterface {

    /**
     * View references are bound in loadData, so none of them may be touched before onCreateView
     * has run.
     */
    lateinit var description_txt: AppCompatTextView
    lateinit var description_card: ConstraintLayout

    /**
     * Holds every question parsed from the book's JSON; only those whose activityid matches the
     * exercise are copied into listExerciseQuestionsData.
     */
    var listAllExerciseQuestionsData: ArrayList<Question> = arrayListOf()
    lateinit var exercise_main_page_layout_activity_body: LinearLayout
    lateinit var exercise_main_page_header_txt_title: TextView
    lateinit var exercise_main_page_layout_activity_progressBar: ProgressBar
    lateinit var exercise_main_page_layout_activity_txt_exercise_reference: TextView
    lateinit var exercise_type_write_animation_wrong: LottieAnimationView
    lateinit var exercise_type_write_animation_correct: LottieAnimationView
    lateinit var exercise_main_page_layout_activity_btn_close: ImageButton
    lateinit var exercise_main_page_skip: TextView
    lateinit var exercise_main_page_layout_btn_play_page: Button

    //Audio
    lateinit var exercise_main_page_layout_audio_player: ConstraintLayout
    lateinit var exercise_main_page_layout_progressbar: ProgressBar
    lateinit var exercise_main_page_layout_txt_time: TextView
    lateinit var exercise_main_page_layout_btn_play: Button
    lateinit var exercise_main_page_layout_btn_return: Button
    lateinit var exercise_main_page_layout_btn_forward: Button

    //Minimize button
    lateinit var exercise_main_page_layout_activity_btn_minimize: ImageButton

    //Image
    lateinit var exercise_main_page_layout_activity_image: ImageView
    lateinit var image_card: ConstraintLayout

    // Timer do progresso do áudio
    var stop: AtomicBoolean = AtomicBoolean(false)
    /**
     * Reused on every timer tick to turn the player position into a Date for the mm:ss label.
     */
    var calendar = Calendar.getInstance()
    var animateTransition = false

    /**
     * Shared state read by the instance methods; it survives dismissal, which is what lets a
     * minimized exercise reopen at the same question.
     */
    companion object {
        lateinit var dialog: ExerciseMainPageDialog
        var mPlayerQuestion: MediaPlayer? = null
        var audioPath: String? = null
        var audioFile: String? = null
        var goBackToQuestion: Boolean = false
        var bookID: String? = null
        var exercise: Exercise? = null
        lateinit var userInfluxCode: String
        var actualQuestionIndex: Int = 0
        var listExerciseQuestionsData = arrayListOf<Question>()
        lateinit var questionSelected: Question
        var exerciseTitle: String? = null
        lateinit var exerciseStatus: ExerciseStatus

        /**
         * Always builds a new dialog and stores it in dialog, but only resets position and
         * question list when the exercise id or book differs from the stored ones.
         */
        fun getInstance(
            exercise: Exercise,
            bookID: String,
            listener: ExerciseListener
        ): ExerciseMainPageDialog {
            dialog = ExerciseMainPageDialog()
            dialog.listener = listener

            // Resume case: same exercise id and same non-empty book, so actualQuestionIndex and
            // listExerciseQuestionsData are kept and loadData skips reloading the JSON.
            if (ExerciseMainPageDialog.exercise != null && exercise.id == ExerciseMainPageDialog.exercise!!.id && ExerciseMainPageDialog.bookID != null && ExerciseMainPageDialog.bookID!!.isNotEmpty() && bookID == ExerciseMainPageDialog.bookID) {
                goBackToQuestion = true
                ExerciseMainPageDialog.exercise = exercise
                ExerciseMainPageDialog.bookID = bookID

                dialog.defineNewMediaPlayer()

                return dialog
            }

            // Fresh start: the list must be emptied here because loadData only appends to it.
            goBackToQuestion = false
            actualQuestionIndex = 0
            listExerciseQuestionsData = arrayListOf()
            ExerciseMainPageDialog.exercise = exercise
            ExerciseMainPageDialog.bookID = bookID

            dialog.defineNewMediaPlayer()

            return dialog
        }
    }

    /**
     * Must be set before dismissal, since onDismiss and checkExerciseType call it without a check.
     */
    lateinit var listener: ExerciseListener

    /**
     * onMinimizeExercise is reported when the dialog is dismissed with goBackToQuestion set,
     * onCloseExercise otherwise.
     */
    interface ExerciseListener {
        fun onCloseExercise()
        fun onMinimizeExercise()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.exercise_main_page_layout, container, false)
        // On API 21 and later the host activity's window stops using a translucent status bar and
        // draws the system bar backgrounds itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            val window = this.activity?.window
            window?.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        }
        loadData(view)
        return view
    }

    /**
     * Binds views, restores or loads the exercise state, builds the current question and wires all
     * listeners; it runs on every creation of the view.
     */
    fun loadData(v: View) {

        description_txt = v.findViewById(DigitalBookR.id.description_txt)
        description_card = v.findViewById(DigitalBookR.id.description_card)
        exercise_main_page_layout_activity_body =
            v.findViewById(DigitalBookR.id.exercise_main_page_layout_activity_body)
        exercise_main_page_header_txt_title = v.findViewById(DigitalBookR.id.exercise_main_page_header_txt_title)
        exercise_main_page_layout_activity_progressBar =
            v.findViewById(DigitalBookR.id.exercise_main_page_layout_activity_progressBar)
        exercise_main_page_layout_activity_txt_exercise_reference =
            v.findViewById(DigitalBookR.id.exercise_main_page_layout_activity_txt_exercise_reference)
        exercise_type_write_animation_wrong =
            v.findViewById(DigitalBookR.id.exercise_type_write_animation_wrong)
        exercise_type_write_animation_correct =
            v.findViewById(DigitalBookR.id.exercise_type_write_animation_correct)
        exercise_main_page_layout_activity_btn_close =
            v.findViewById(DigitalBookR.id.exercise_main_page_layout_activity_btn_close)
        exercise_main_page_skip = v.findViewById(DigitalBookR.id.exercise_main_page_skip)
        exercise_main_page_layout_btn_play_page =
            v.findViewById(DigitalBookR.id.exercise_main_page_layout_btn_play_page)
        // With no book id the skip and next labels come from LanguageUtils with a null book.
        val book = if (bookID == null)
            null
        else
            AppDatabase.getAppDatabase(requireContext()).bookDao().find(bookID!!)
        exercise_main_page_skip.text = LanguageUtils.getSkipButtonText(book)
        v.findViewById<TextView>(R.id.exercise_copy_translate_activity_txt_next)
            ?.text = LanguageUtils.getNextButtonText(book)

        //Audio
        exercise_main_page_layout_audio_player =
            v.findViewById(DigitalBookR.id.exercise_main_page_layout_audio_player)
        exercise_main_page_layout_progressbar =
            v.findViewById(DigitalBookR.id.exercise_main_page_layout_progressbar)
        exercise_main_page_layout_txt_time = v.findViewById(DigitalBookR.id.exercise_main_page_layout_txt_time)
        exercise_main_page_layout_btn_play = v.findViewById(DigitalBookR.id.exercise_main_page_layout_btn_play)
        exercise_main_page_layout_btn_return =
            v.findViewById(DigitalBookR.id.exercise_main_page_layout_btn_return)
        exercise_main_page_layout_btn_forward =
            v.findViewById(DigitalBookR.id.exercise_main_page_layout_btn_forward)

        //Minimize Button
        exercise_main_page_layout_activity_btn_minimize =
            v.findViewById(DigitalBookR.id.exercise_main_page_layout_activity_btn_minimize)

        //image
        exercise_main_page_layout_activity_image =
            v.findViewById(DigitalBookR.id.exercise_main_page_layout_activity_image)
        image_card = v.findViewById(DigitalBookR.id.image_card)


        // Throws if getInstance was not called first or the exercise was cleared after finishing.
        val bundle = exercise!!

        val desc = bundle.description
        // Each slash in the description becomes a line break; an empty or null description hides
        // the card.
        if (!desc.isNullOrEmpty()) {
            description_txt.text = desc.replace("/","\n")
            description_card.visibility = View.VISIBLE
        } else
            description_card.visibility = View.GONE


        // Only a fresh start reads the user code and the question file; on resume both the list
        // and userInfluxCode are still in the companion object.
        if (!goBackToQuestion) {
            val requiredObject: Any = SharedPreferenceUtilsJava.getInstance(requireContext())
                .getValue(
                    InfluxcaConstants.LOGIN_USER_INFLUXCODE,
                    String::class.java
                )

            // The cast throws if the stored login code is not a String.
            userInfluxCode = requiredObject as String
            //Carregar as questões
            val defaultBookLocation: File = requireContext().getExternalFilesDir("livros")!!

            // The question file is read from livros/digitalbooks/<bookID>/questions.json under the
            // app's external files directory.
            val listQuestionsData =
                StringUtils.getJsonDataFromBookLocation(defaultBookLocation.absolutePath + "/digitalbooks/" + bookID + "/questions.json")!!

            Log.i("Questions json", listQuestionsData)
            // Only fields marked with @Expose are read from the JSON.
            val gson = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
            val listQuestionType = object : TypeToken<ArrayList<Question>>() {}.type
            listAllExerciseQuestionsData =
                gson.fromJson(listQuestionsData, listQuestionType)

            // Keeps file order; for each matching question, saved correct, answered and lastAnswer
            // values from the database replace the JSON ones when a row with the same id exists.
            for (question in listAllExerciseQuestionsData) {
                if (question.activityid == bundle.id) {
                    val questionAux = AppDatabase.getAppDatabase(requireContext())
                        .questionDao().find(question.id)

                    questionAux?.let {
                        question.correct = it.correct
                        question.answered = it.answered
                        question.lastAnswer = it.lastAnswer
                    }

                    listExerciseQuestionsData.add(question)
                }
            }

            // With no questions for this exercise the dialog shows an error and closes before any
            // view is built from the empty list.
            if (listExerciseQuestionsData.isEmpty()) {
                AlertUtils.showMessage(
                    requireContext(),
                    "Erro",
                    "Nenhuma Questão cadastrada.\nContate a Acme."
                )
                // Opened again, the exercise is loaded afresh rather than resumed.
                exercise = null
                dismiss()
                return
            }

            // An existing status for this exercise and user either restarts the counters or
            // resumes at lastTryPosition; without one a new status tied to this book is created.
            if (AppDatabase.getAppDatabase(requireContext()).exerciseStatusDao()
                    .countfromExerciseStatus(bundle.id, userInfluxCode) > 0
            ) {
                exerciseStatus = AppDatabase.getAppDatabase(requireContext()).exerciseStatusDao()
                    .find(bundle.id, userInfluxCode)!!

                // restart is set once the last question has been passed, so a finished exercise
                // begins again from its zeroed counters.
                if (exerciseStatus.restart) {
                    exerciseStatus.lastTryCorrects = 0
                    exerciseStatus.lastTryWrongs = 0
                    exerciseStatus.lastTryPosition = 0
                } else {
                    actualQuestionIndex = exerciseStatus.lastTryPosition
                    updateProgressBar(false)
                }
            } else {
                exerciseStatus = ExerciseStatus(bundle.id, userInfluxCode)
                exerciseStatus.bookReferenceCode = bookID!!
            }
        } else {
            // Same status handling as a fresh start, so a resumed dialog also takes its position
            // from the stored lastTryPosition.
            if (AppDatabase.getAppDatabase(requireContext()).exerciseStatusDao()
                    .countfromExerciseStatus(bundle.id, userInfluxCode) > 0
            ) {
                exerciseStatus = AppDatabase.getAppDatabase(requireContext()).exerciseStatusDao()
                    .find(bundle.id, userInfluxCode)!!

                if (exerciseStatus.restart) {
                    exerciseStatus.lastTryCorrects = 0
                    exerciseStatus.lastTryWrongs = 0
                    exerciseStatus.lastTryPosition = 0
                } else {
                    actualQuestionIndex = exerciseStatus.lastTryPosition
                    updateProgressBar(false)
                }
            } else {
                exerciseStatus = ExerciseStatus(bundle.id, userInfluxCode)
                exerciseStatus.bookReferenceCode = bookID!!
            }
        }

        // Prevenindo index fora da area
        if (actualQuestionIndex >= listExerciseQuestionsData.size) {
            // For example, a saved position of 5 with only 4 questions left starts again at the
            // first question.
            actualQuestionIndex = 0
        }

        // Despite its name, exerciseTitle takes the current question's id.
        exerciseTitle = listExerciseQuestionsData[actualQuestionIndex].id
        exercise_main_page_header_txt_title.text = bundle.title

        questionSelected = listExerciseQuestionsData[actualQuestionIndex]
        exercise_main_page_layout_activity_txt_exercise_reference.text =
            "DigitalBook" + questionSelected.id

        // Builds the current question's view; the goBackToQuestion flag it passes to some question
        // views is cleared right after, so only the first view built after a resume receives true.
        checkExerciseType()
        goBackToQuestion = false


        // Both result animations hide their view when they end, so each correct or wrong answer
        // can show and replay its animation again.
        exercise_type_write_animation_wrong.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                Log.e("Animation:", "start")
            }

            override fun onAnimationEnd(animation: Animator) {
                Log.e("Animation:", "end")
                exercise_type_write_animation_wrong.visibility = View.GONE
            }

            override fun onAnimationCancel(animation: Animator) {
                Log.e("Animation:", "cancel")
            }

            override fun onAnimationRepeat(animation: Animator) {
                Log.e("Animation:", "repeat")
            }
        })

        exercise_type_write_animation_correct.addAnimatorListener(object :
            Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                Log.e("Animation:", "start")
            }

            override fun onAnimationEnd(animation: Animator) {
                Log.e("Animation:", "end")
                exercise_type_write_animation_correct.visibility = View.GONE
            }

            override fun onAnimationCancel(animation: Animator) {
                Log.e("Animation:", "cancel")
            }

            override fun onAnimationRepeat(animation: Animator) {
                Log.e("Animation:", "repeat")
            }
        })

        // Clearing goBackToQuestion before dismiss makes onDismiss report a close instead of a
        // minimize.
        exercise_main_page_layout_activity_btn_close.setOnClickListener {
            releasePlayer()
            goBackToQuestion = false
            dismiss()
        }

        // The skip label fades out after use; animateWrong makes it visible again and
        // animateCorrect hides it.
        exercise_main_page_skip.setOnClickListener {
            onQuestionNextBySkip()
            it.animate().setDuration(700).alpha(0f).start()
        }

        exercise_main_page_layout_btn_play_page.setOnClickListener {
            playAudio()
        }


        // Swiping up on the player closes it: the press position is stored on down, the release
        // position only while audio plays, and a drop of more than 15 pixels stops and hides the
        // player.
        exercise_main_page_layout_audio_player.setOnTouchListener(object : View.OnTouchListener {
            var downYPos = 0f
            var upYPos = 0f
            override fun onTouch(
                view: View?,
                motionEvent: MotionEvent?
            ): Boolean {
                if (motionEvent!!.action == MotionEvent.ACTION_DOWN) {
                    downYPos = motionEvent.y
                }
                if (motionEvent.action == MotionEvent.ACTION_UP) {
                    if (mPlayerQuestion!!.isPlaying) {
                        upYPos = motionEvent.y
                    }
                    // Deslizar para cima fecha o player
                    if (downYPos - upYPos > 15) {
                        stopPlayer()
                        hidePlayer()
                    }
                }
                return true
            }
        })


        // Toggles between pause and play; playaudio reloads the file when the current question's
        // audio differs from the one loaded.
        exercise_main_page_layout_btn_play.setOnClickListener {
            Log.d("mpacme", "btnPlay")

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


        val counterRotation = AnimationUtils.loadAnimation(requireContext(), R.anim.counter_clockwise_rotation)
        val clockwiseRotation = AnimationUtils.loadAnimation(requireContext(), R.anim.clockwise_rotation)
        // Rewinds 5 seconds; near the start it jumps to 0. For example, at 3200 ms the target is
        // -1800, so it seeks to 0 with the rotation, and at 200 ms it seeks to 0 without it.
        exercise_main_page_layout_btn_return.setOnClickListener {
            val time = mPlayerQuestion!!.currentPosition - 5000

            when {
                time >= 0 -> {
                    mPlayerQuestion!!.seekTo(time)
                    it.startAnimation(counterRotation)
                }
                mPlayerQuestion!!.currentPosition > 300 -> {
                    it.startAnimation(counterRotation)
                    mPlayerQuestion!!.seekTo(0)
                }
                else -> {
                    mPlayerQuestion!!.seekTo(0)
                }
            }
        }

        // Skips 5 seconds only when the target fits; at 58000 ms of a 60000 ms track nothing
        // happens.
        exercise_main_page_layout_btn_forward.setOnClickListener {
            val time = mPlayerQuestion!!.currentPosition + 5000

            if (time <= mPlayerQuestion!!.duration) {
                mPlayerQuestion!!.seekTo(time)
                it.startAnimation(clockwiseRotation)
            }
        }

        // Sets the window's exit animation before dismissing; goBackToQuestion makes onDismiss
        // report a minimize and lets the next getInstance with the same exercise resume.
        exercise_main_page_layout_activity_btn_minimize.setOnClickListener {
            dialog!!.window?.attributes?.windowAnimations = R.style.dialog_animation
            dialog!!.window?.exitTransition = Explode()
            dialog!!.window?.exitTransition?.duration = 2000

            goBackToQuestion = true
            dismiss()
        }
    }

    /**
     * The style must be set before super.onCreate so the dialog is created without a title and
     * with the exercise theme.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        setStyle(STYLE_NO_TITLE, R.style.ExerciseDialog)
        super.onCreate(savedInstanceState)
    }


    /**
     * Opens the help dialog for the path passed by the question view, which checkExerciseType
     * builds as bookID/help.
     */
    override fun showHelp(helpPath: String) {
        ExerciseHelpDialog.newInstance(helpPath)
            .show(requireActivity().supportFragmentManager, "HELP")
    }

    override fun animateCorrect() {
        exercise_main_page_skip.alpha = 0f
        exercise_type_write_animation_correct.visibility = View.VISIBLE
        exercise_type_write_animation_correct.playAnimation()
    }

    override fun animateWrong() {
        exercise_main_page_skip.alpha = 1f
        exercise_type_write_animation_wrong.visibility = View.VISIBLE
        exercise_type_write_animation_wrong.playAnimation()
    }

    /**
     * Called by a question view after a correct answer: counts the correct try, advances the
     * position, saves the status and shows the next question after one second.
     */
    override fun onQuestionNext() {
        // A second tap after the last question finds the list already emptied.
        if (actualQuestionIndex >= listExerciseQuestionsData.size) return
        // The guard above stops a second call after the end from counting another answer.
        animateCorrect()

        actualQuestionIndex++
        val exerciseStatusPosition = exerciseStatus
        // The local name refers to the same ExerciseStatus object as the companion, so the changes
        // land in the saved status.
        exerciseStatusPosition.lastTryCorrects++

        if (actualQuestionIndex == listExerciseQuestionsData.size) {

            // Passing the last question marks the exercise done and restartable and clears the
            // stored exercise and book, so the next getInstance starts fresh; the empty list then
            // makes checkExerciseType close the dialog.
            goBackToQuestion = false
            actualQuestionIndex = 0
            listExerciseQuestionsData = arrayListOf()

            exerciseStatusPosition.restart = true
            exerciseStatusPosition.done = true
            bookID = null
            exercise = null
        } else {
            // Saving the new position lets a later opening resume at this question.
            exerciseStatusPosition.restart = false
            exerciseStatusPosition.lastTryPosition = actualQuestionIndex

            // A playing track is stopped only when the next question has its own, different audio
            // file.
            if (listExerciseQuestionsData[actualQuestionIndex].audio != null &&
                listExerciseQuestionsData[actualQuestionIndex].audio != "" &&
                listExerciseQuestionsData[actualQuestionIndex].audio != audioFile
            ) {
                stopPlayer()
            }
        }

        // Runs after the counters change so the bar colour reflects the answer just counted.
        updateProgressBar(true)

        // Upsert stores the status whether or not a row already exists.
        AppDatabase.getAppDatabase(requireContext()).exerciseStatusDao()
            .upsert(exerciseStatusPosition)

        val handler = Handler()
        // The 1000 ms delay leaves the correct/wrong animation visible before the body is cleared
        // and the next question is built, unless the dialog was closed or minimized meanwhile.
        handler.postDelayed({
            if (isAdded) {
                exercise_main_page_layout_activity_body.removeAllViews()
                checkExerciseType()
            }
        }, 1000)
    }

    /**
     * Same flow as onQuestionNext, but counts a wrong try and plays no result animation.
     */
    fun onQuestionNextBySkip() {
        if (actualQuestionIndex >= listExerciseQuestionsData.size) return
        actualQuestionIndex++
        val exerciseStatusPosition = exerciseStatus
        exerciseStatusPosition.lastTryWrongs++

        if (actualQuestionIndex == listExerciseQuestionsData.size) {

            goBackToQuestion = false
            actualQuestionIndex = 0
            listExerciseQuestionsData = arrayListOf()

            exerciseStatusPosition.restart = true
            exerciseStatusPosition.done = true
            bookID = null
            exercise = null
        } else {
            exerciseStatusPosition.restart = false
            exerciseStatusPosition.lastTryPosition = actualQuestionIndex

            if (listExerciseQuestionsData[actualQuestionIndex].audio != null &&
                listExerciseQuestionsData[actualQuestionIndex].audio != "" &&
                listExerciseQuestionsData[actualQuestionIndex].audio != audioFile
            ) {
                stopPlayer()
            }
        }

        updateProgressBar(true)

        AppDatabase.getAppDatabase(requireContext()).exerciseStatusDao()
            .upsert(exerciseStatusPosition)

        val handler = Handler()
        handler.postDelayed({
            if (isAdded) {
                exercise_main_page_layout_activity_body.removeAllViews()
                checkExerciseType()
            }
        }, 1000)
    }


    /**
     * Builds the question view for actualQuestionIndex into the body; once the index has passed
     * the list, or the list is empty, it reports a close and dismisses instead.
     */
    fun checkExerciseType() {
        if (actualQuestionIndex < listExerciseQuestionsData.size) {
            val bundle = exercise!!
            // An empty help string is passed when the exercise has no help file.
            val help = when {
                bundle.help.isNullOrBlank() -> ""
                else -> "$bookID/${bundle.help}"
            }

            // The play button is shown only when the question's audio, trimmed, is not empty.
            if (listExerciseQuestionsData[actualQuestionIndex].audio.trim() != null &&
                listExerciseQuestionsData[actualQuestionIndex].audio.trim() != ""
            ) {
                exercise_main_page_layout_btn_play_page.visibility = View.VISIBLE
            } else {
                exercise_main_page_layout_btn_play_page.visibility = View.GONE
            }

            val imageValue: String? = listExerciseQuestionsData[actualQuestionIndex].image

            //display image
            if (!imageValue.isNullOrEmpty()) {
                // Question images come from resources/images under the book folder; Glide shows a
                // photo icon when loading fails.
                val defaultBookLocation: File = requireContext().getExternalFilesDir("livros")!!

                val imageFile =
                    "${defaultBookLocation.absolutePath}/digitalbooks/${bookID}/resources/images/$imageValue"

                Glide.with(requireContext()).load(imageFile).error(R.drawable.ic_photo_icon)
                    .into(exercise_main_page_layout_activity_image)
                image_card.visibility = View.VISIBLE
            } else {
                image_card.visibility = View.GONE
            }

            // Each type name selects the view class for the question; a name not listed builds
            // nothing and leaves the body empty.
            when (listExerciseQuestionsData[actualQuestionIndex].type) {
                "CHOOSEORREWRITE" -> {
                    val book = if (bookID == null)
                        null
                    else
                        AppDatabase.getAppDatabase(requireContext()).bookDao().find(bookID!!)
                    ExerciseChooseOrRewrite(
                        requireContext(), exercise_main_page_layout_activity_body,
                        listExerciseQuestionsData[actualQuestionIndex], help,
                        this, book
                    )
                }
                "UNIQUEANSWER" -> ExerciseUniqueAnswer(
                    requireContext(),
                    exercise_main_page_layout_activity_body,
                    listExerciseQuestionsData[actualQuestionIndex],
                    help,
                    this,
                    goBackToQuestion
                )
                "UNIQUECHOICE" -> ExerciseUniqueChoice(
                    requireContext(),
                    exercise_main_page_layout_activity_body,
                    listExerciseQuestionsData[actualQuestionIndex], help,
                    this
                )
                "MULTIPLECHOICE" -> ExerciseMultipleChoice(
                    requireContext(), exercise_main_page_layout_activity_body,
                    listExerciseQuestionsData[actualQuestionIndex], help,
                    this
                )
                "FILLTHEBLANKSCHOICE" -> ExerciseFillTheBlanksChoice(
                    requireContext(),
                    exercise_main_page_layout_activity_body,
                    listExerciseQuestionsData[actualQuestionIndex],
                    help,
                    this,
                    goBackToQuestion
                )
                "WRITEDIALOG" -> {
                    val book = if (bookID == null)
                        null
                    else
                        AppDatabase.getAppDatabase(requireContext()).bookDao().find(bookID!!)
                    ExerciseWriteDialog(
                        requireContext(), exercise_main_page_layout_activity_body,
                        listExerciseQuestionsData[actualQuestionIndex], help,
                        this, book
                    )
                }
                "ORDERDIALOG" -> ExerciseOrderDialog(
                    requireContext(),
                    exercise_main_page_layout_activity_body,
                    listExerciseQuestionsData[actualQuestionIndex],
                    help,
                    this,
                    goBackToQuestion
                )
                "WRITE" -> ExerciseWrite(
                    requireContext(), exercise_main_page_layout_activity_body,
                    listExerciseQuestionsData[actualQuestionIndex], help,
                    this
                )
                "MULTIPLEANSWERS" -> ExerciseMultipleAnswers(
                    requireContext(), exercise_main_page_layout_activity_body,
                    listExerciseQuestionsData[actualQuestionIndex], help,
                    this
                )
                "DIALOG" -> ExerciseDialog(
                    requireContext(),
                    exercise_main_page_layout_activity_body,
                    listExerciseQuestionsData[actualQuestionIndex],
                    help, bundle.description,
                    this,
                    goBackToQuestion
                )
            }

        } else {
            // Reached after the last question or when no question exists.
            listener.onCloseExercise()
            dismiss()
        }
    }


    /**
     * The bar counts 100 units per question, so with 4 questions at index 2 it stands at 200 of
     * 400.
     */
    fun updateProgressBar(withAnimation: Boolean) {
        exercise_main_page_layout_activity_progressBar.max = listExerciseQuestionsData.size * 100
        // The bar colour comes from the share of correct tries so far.
        exercise_main_page_layout_activity_progressBar.progressDrawable = calculateExerciseStatus()

        // questionSelected keeps its previous value once the index has passed the list.
        if (actualQuestionIndex < listExerciseQuestionsData.size)
            questionSelected = listExerciseQuestionsData[actualQuestionIndex]
        exercise_main_page_layout_activity_txt_exercise_reference.text =
            "DigitalBook" + questionSelected.id

        // The animated form moves the bar one question forward, from 100 units before the current
        // index up to it.
        if (withAnimation) {
            val anim = ProgressBarAnimation(
                exercise_main_page_layout_activity_progressBar,
                100.0f * actualQuestionIndex - 100.0f,
                100.0f * actualQuestionIndex
            )
            anim.duration = 1500

            exercise_main_page_layout_activity_progressBar.startAnimation(anim)
        } else
            exercise_main_page_layout_activity_progressBar.progress = actualQuestionIndex * 100
    }

    /**
     * Picks the bar drawable from the percentage of correct tries and, at the end of the exercise,
     * raises bestResult.
     */
    fun calculateExerciseStatus(): Drawable {
        // O status da tentativa é calculado pela porcentagem X de acertos:
        //Perfeito:   se : (X >= 100%).
        //Ótimo:      se : (70% <= X < 100%).
        //Bom:        se : (50% <= X < 70%).
        //Ruim:       se : (X < 50%).

        val totalQuestions = exerciseStatus.lastTryWrongs + exerciseStatus.lastTryCorrects
        // Seven correct and three wrong give 70, which selects the blue GREAT drawable; with no
        // tries yet 0/0 gives NaN, every comparison fails and the red drawable is used.
        val averageResult: Float =
            exerciseStatus.lastTryCorrects.toFloat() / totalQuestions.toFloat() * 100
        var progressDrawable =
            ResourcesCompat.getDrawable(resources, R.drawable.custom_progressbar_perfect_green, null)!!
        // This local name hides the companion's status, which is why the companion one is reached
        // through Companion below.
        val exerciseStatus =
            if (averageResult >= 100) {
                "PERFECT"
            } else if (averageResult >= 70) {
                "GREAT"
            } else if (averageResult >= 50) {
                "GOOD"
            } else
                "BAD"

        // Atualiza o melhor resultado ao concluir o exercício
        if (averageResult.toInt() > Companion.exerciseStatus.bestResult && actualQuestionIndex == listExerciseQuestionsData.size)
            // The percentage is truncated, so 66.7 becomes 66; after the last question the index
            // and list size are both reset to 0, so they match and this runs.
            Companion.exerciseStatus.bestResult = averageResult.toInt()

        // PERFECT is green, GREAT blue, GOOD yellow and BAD red.
        when (exerciseStatus) {
            "BAD" ->
                progressDrawable =
                    ResourcesCompat.getDrawable(
                        resources,
                        R.drawable.custom_progressbar_bad_red,
                        null
                    )!!
            "GOOD" ->
                progressDrawable =
                    ResourcesCompat.getDrawable(
                        resources,
                        R.drawable.custom_progressbar_good_yellow,
                        null
                    )!!
            "PERFECT" ->
                progressDrawable =
                    ResourcesCompat.getDrawable(
                        resources,
                        R.drawable.custom_progressbar_perfect_green,
                        null
                    )!!
            "GREAT" ->
                progressDrawable =
                    ResourcesCompat.getDrawable(
                        resources,
                        R.drawable.custom_progressbar_great_blue,
                        null
                    )!!
        }

        return progressDrawable
    }

    /**
     * Loads the current question's audio file and starts it, opening the player if nothing is
     * playing.
     */
    fun playAudio() {
        Log.d("mpacme", "playAudio trocou arquivo")

        if (!mPlayerQuestion!!.isPlaying) {
            showPlayer()
        }

        // audioFile records which file is loaded; playaudio compares it with the current question
        // to decide whether to reload.
        audioFile = listExerciseQuestionsData[actualQuestionIndex].audio

        val defaultBookLocation: File = requireContext().getExternalFilesDir("livros")!!

        audioPath =
            "${defaultBookLocation.absolutePath}/digitalbooks/${bookID}/resources/audios/activities/$audioFile"


        // Playback then goes through playaudio, which starts immediately because audioFile now
        // matches the current question.
        preparePlayAudio(audioPath!!, requireContext())
        playaudio()
    }

    /**
     * The title container is hidden while the player is shown and shown again by stopPlayer.
     */
    fun showPlayer() {
        val drawable =
            ResourcesCompat.getDrawable(resources, R.drawable.player, null)!!
        exercise_main_page_layout_btn_play.background = drawable

        exercise_main_page_layout_audio_player.visibility = View.VISIBLE
        exercise_main_page_layout_audio_player.animate().translationY(0f).alpha(1f).setDuration(700)
            .start()
        view!!.findViewById<ConstraintLayout>(R.id.container_title).visibility =
            View.GONE
    }

    /**
     * Prepares synchronously; on failure it prints the error, shows a toast and returns false.
     */
    fun preparePlayAudio(afd: String, ctx: Context): Boolean {
        return try {
            // reset clears the previous data source so a new one can be set.
            mPlayerQuestion!!.reset()
            mPlayerQuestion!!.setDataSource(afd)

            mPlayerQuestion!!.prepare()

            // The seek bar works in whole seconds, so 95400 ms gives a maximum of 95.
            exercise_main_page_layout_progressbar.max = mPlayerQuestion!!.duration / 1000
            true
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(
                ctx,
                "Erro com o player, não foi possível reproduzir o áudio",
                Toast.LENGTH_SHORT
            ).show()
            false
        }
    }

    /**
     * The fade starts, but visibility is set to GONE at once, so the view leaves without waiting
     * for it.
     */
    fun hidePlayer() {
        exercise_main_page_layout_audio_player.animate().translationY(-100f).alpha(0f)
            .setDuration(700).start()
        exercise_main_page_layout_audio_player.visibility = View.GONE
    }

    /**
     * Only a playing player is paused, and the button then shows the play icon again.
     */
    fun pausePlayer() {
        Log.d("mpacme", "pausePlayer")
        try {
            if (mPlayerQuestion!!.isPlaying) {
                mPlayerQuestion!!.pause()
                val drawable =
                    ResourcesCompat.getDrawable(resources, R.drawable.player, null)!!
                exercise_main_page_layout_btn_play.background = drawable
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Stops playback, shows the title container again and ends the progress loop; errors are only
     * printed.
     */
    fun stopPlayer() {
        try {
            if (mPlayerQuestion!!.isPlaying) {
                mPlayerQuestion!!.stop()
            }

            view!!.findViewById<ConstraintLayout>(R.id.container_title).visibility =
                View.VISIBLE
            stopTimer()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Starts the loaded track only when it belongs to the current question; otherwise playAudio
     * loads the current one first.
     */
    fun playaudio() {

        try {
            Log.d("mpacme", "playaudio")
            if (listExerciseQuestionsData[actualQuestionIndex].audio.equals(audioFile)) {
                val drawable =
                    ResourcesCompat.getDrawable(resources, R.drawable.pause_music, null)!!
                exercise_main_page_layout_btn_play.background = drawable
                mPlayerQuestion!!.start()
                startTimer()
            } else {
                playAudio()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * After release the reference is set to null, even when release fails, so a new player must
     * come from defineNewMediaPlayer.
     */
    fun releasePlayer() {
        try {
            if (mPlayerQuestion!!.isPlaying) {
                mPlayerQuestion!!.stop()
            }
            mPlayerQuestion!!.release()
            mPlayerQuestion = null
        } catch (e: java.lang.Exception) {
            mPlayerQuestion = null
            Log.e("PlayerStopError", "Erro no release player")
            e.printStackTrace()
        }
    }

    /**
     * Replaced on every startTimer, since a cancelled Timer cannot schedule again.
     */
    lateinit var mTimer: Timer


    /**
     * Setting the flag ends the running loop at its next check; cancel stops the Timer's thread
     * from running further tasks.
     */
    fun stopTimer() {
        stop.set(true)
        mTimer.cancel()
    }

    /**
     * One task runs at once on the Timer thread and loops until stop is set, refreshing the seek
     * bar and time label about every 200 ms.
     */
    fun startTimer() {
        stop.set(false)
        mTimer = Timer()


        mTimer.schedule(object : TimerTask() {
            override fun run() {
                try {
                    // stop is atomic because it is set on the UI thread and read on the timer
                    // thread.
                    while (!stop.get()) {
                        exercise_main_page_layout_progressbar.progress =
                            mPlayerQuestion!!.currentPosition / 1000
                        // Formats elapsed milliseconds as mm:ss in UTC. For example, 83000 ms shows
                        // "01:23".
                        calendar.timeInMillis = mPlayerQuestion!!.currentPosition.toLong()
                        val playTime = calendar.time
                        val date = SimpleDateFormat("mm:ss", Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(playTime)
                        // Views are changed on the UI thread only.
                        activity?.runOnUiThread { exercise_main_page_layout_txt_time.text = date }

                        // Any exception, including a player that was released and set to null,
                        // ends the loop silently.
                        Thread.sleep(200)
                    }
                } catch (ignored: Exception) {

                }
            }
        }, 0)
    }

    /**
     * Creates the shared player; when a track ends the button returns to play, the bar and label
     * reset to zero and the timer stops.
     */
    fun defineNewMediaPlayer() {
        mPlayerQuestion = MediaPlayer()
        mPlayerQuestion!!.setOnCompletionListener {
            val drawable =
                ResourcesCompat.getDrawable(resources, R.drawable.player, null)!!
            exercise_main_page_layout_btn_play.background = drawable
            exercise_main_page_layout_progressbar.progress = 0
            exercise_main_page_layout_txt_time.text = "00:00"
            stopTimer()
        }
        // Keeps the screen on while audio plays.
        mPlayerQuestion!!.setScreenOnWhilePlaying(true)
    }

    /**
     * Every dismissal frees the player; getInstance creates a new one for the next dialog.
     */
    override fun onDismiss(dialog: DialogInterface) {
        releasePlayer()
        // goBackToQuestion is true only after the minimize button, so every other dismissal is
        // reported as a close.
        if (goBackToQuestion)
            listener.onMinimizeExercise()
        else
            listener.onCloseExercise()
        super.onDismiss(dialog)
    }

}
