/*
 * Lists the exercises of one lesson page and opens them in a dialog. onCreateView loads the
 * lesson, its exercises and the user's per-exercise status from the local database, then gives the
 * list to a RecyclerView adapter that calls back here. A click passes through checkMatriculas,
 * which in the DigitalBook flavor blocks expired enrollments and asks before replacing a minimized
 * exercise. executeClick then shows ExerciseMainPageDialog. When that dialog is closed or
 * minimized, saveProgress re-reads the status of the exercise at exercisePositionList and
 * refreshes its row, and the dialog's static goBackToQuestion flag carries the minimized state
 * between clicks.
 */
package br.com.pelveren.influxdigitalbooks.ui.pages

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.pelveren.influxdigitalbooks.BuildConfig
import br.com.pelveren.influxdigitalbooks.R
import br.com.pelveren.influxdigitalbooks.data.AppDatabase
import br.com.pelveren.influxdigitalbooks.data.Book
import br.com.pelveren.influxdigitalbooks.data.Exercise
import br.com.pelveren.influxdigitalbooks.data.ExerciseStatus
import br.com.pelveren.influxdigitalbooks.data.Matricula
import br.com.pelveren.influxdigitalbooks.data.PageData
import br.com.pelveren.influxdigitalbooks.ui.exercises.ExerciseHelpDialog
import br.com.pelveren.influxdigitalbooks.ui.exercises.ExerciseMainPageDialog
import br.com.pelveren.influxdigitalbooks.utils.AlertUtils
import br.com.pelveren.influxdigitalbooks.utils.InfluxcaConstants
import br.com.pelveren.influxdigitalbooks.utils.LanguageUtils
import br.com.pelveren.influxdigitalbooks.utils.SharedPreferenceUtilsJava
import br.com.pelveren.influxportaldoaluno.adapters.ExerciseRecyclerViewAdapter
import br.com.pelveren.influxportaldoaluno.utils.StringUtils

import com.google.android.material.snackbar.Snackbar
import com.google.firebase.crashlytics.FirebaseCrashlytics

import java.text.SimpleDateFormat
import java.util.Date

class ExercisePageFragment : Fragment(), ExerciseRecyclerViewAdapter.ItemClickListener {
    /**
     * Set by newInstance. Every lookup in onCreateView uses page.lessonid, so it must be assigned
     * before the view is created.
     */
    lateinit var page: PageData
    lateinit var bookID: String
    lateinit var initialPage: String
    /**
     * The adapter gets this same list instance, so changes saveProgress makes to its elements
     * appear once the adapter is notified.
     */
    var listExercisesData: ArrayList<Exercise> = arrayListOf()
    lateinit var userInfluxCode: String
    /**
     * Index of the last exercise opened by executeClick. saveProgress reads it, so before any
     * click it points at the first row.
     */
    var exercisePositionList = 0
    val PAGE_FRAGMENT = 7398
    lateinit var adapter: ExerciseRecyclerViewAdapter
    lateinit var back_exercise: LinearLayout
    /**
     * Loaded in onCreateView for every flavor and used for localized texts. checkMatriculas
     * declares a local variable with the same name.
     */
    private var currentBook: Book? = null
    companion object {
        /**
         * Assigns the lateinit fields directly on the new instance instead of through arguments.
         * back_exercise is a view owned by the caller, and this fragment shows or hides it as the
         * exercise dialog is minimized or closed.
         */
        fun newInstance(page: PageData, bookID: String, initialPage: String, back_exercise: LinearLayout): ExercisePageFragment {
            val fragment = ExercisePageFragment()
            fragment.page = page
            fragment.bookID = bookID
            fragment.initialPage = initialPage
            fragment.back_exercise = back_exercise
            return fragment
        }
    }


    /**
     * Row clicks do not open the exercise directly. They go through the enrollment and replacement
     * checks first.
     */
    override fun onExerciseItemClick(view: View, position: Int) {

        checkMatriculas(position)
    }

    /**
     * Storing the position first lets the listener's saveProgress calls find the exercise that was
     * just opened.
     */
    fun executeClick(position: Int) {
        exercisePositionList = position
        val dialog = ExerciseMainPageDialog.getInstance(listExercisesData[position], bookID, object : ExerciseMainPageDialog.ExerciseListener {
            override fun onCloseExercise() {
                // Clearing the shared flag means the next click will not ask about replacing this
                // exercise.
                ExerciseMainPageDialog.goBackToQuestion = false
                saveProgress()
                back_exercise.visibility = View.GONE
                // Lógica para lidar com o fechamento da atividade do exercício
            }

            override fun onMinimizeExercise() {
                // Setting the shared flag makes checkMatriculas ask before another exercise
                // replaces this minimized one. The visible back_exercise view offers a way back.
                ExerciseMainPageDialog.goBackToQuestion = true
                saveProgress()
                back_exercise.visibility = View.VISIBLE
                // Lógica para lidar com a minimização da atividade do exercício
            }
        })
        dialog.show(requireActivity().supportFragmentManager, "EXERCISE")
    }

    fun checkMatriculas(position:Int) {
        // This local currentBook shadows the field and only feeds the enrollment lookup, while the
        // alert texts below use this.currentBook. Outside the DigitalBook flavor both values stay
        // null, so the expiry check is skipped and the click goes straight to the replacement
        // check.
        var currentBook: Book? =
            if (BuildConfig.FLAVOR == "DigitalBook")
                AppDatabase.getAppDatabase(requireContext()).bookDao().find(bookID)
            else
                null

        var matricula: List<Matricula>? =
            if (BuildConfig.FLAVOR == "DigitalBook") {
                if (currentBook == null)
                    null
                else AppDatabase.getAppDatabase(requireContext()).matriculaDao()
                    .getByBookCode(currentBook.bookCode)
            }
            else
                null

        val currentDate = Date()
        // These defaults apply when the list is empty. Date(1) is one millisecond after the epoch
        // and "0" is inactive, so an empty enrollment list meets the expiry condition below and
        // the click is blocked.
        var endDate: Date = Date(1)
        var isActive: String = "0"

        // A missing book gives a null list here, and the click is ignored with no message.
        if (BuildConfig.FLAVOR == "DigitalBook" && matricula == null) {
            // Sem matrículas carregadas para o livro, nada é aberto
            return
        }

        if (matricula != null) {
            for (item in matricula) {
                // Each pass overwrites both values, so only the last enrollment in the list
                // decides. dataFim parses to midnight at the start of that day in the device's
                // default time zone, so the enrollment counts as ended from that moment on.
                endDate = SimpleDateFormat("yyyy-MM-dd").parse(item.dataFim)
                isActive = item.isActive
            }
        }

        // Shows a fixed layout with a single OK button and does not open the exercise.
        if (matricula != null && currentDate.after(endDate) && isActive == "0") {
            val builder = androidx.appcompat.app.AlertDialog.Builder(requireContext(), R.style.DialogCustomTheme)

            val dialogLayout = layoutInflater.inflate(R.layout.dialog_message_image, null)
            builder.setView(dialogLayout)

            builder.setNeutralButton("OK", null)

            builder.show()
        }
        else {
            // True only when a minimized exercise exists and either it has no recorded book or
            // exercise, it belongs to another book, or it differs from the clicked one. Reopening
            // the same minimized exercise skips the prompt.
            val isDifferentBookID =
                if (ExerciseMainPageDialog.goBackToQuestion) {
                    val dialogBookID = ExerciseMainPageDialog.bookID
                    val currentExercise = ExerciseMainPageDialog.exercise
                    dialogBookID.isNullOrEmpty() ||
                            this.bookID != dialogBookID ||
                            currentExercise == null ||
                            currentExercise.id != listExercisesData[position].id
                } else {
                    false
                }

            // Confirming calls executeClick, which replaces the minimized exercise. Cancelling
            // only dismisses the prompt and leaves the shared dialog state as it was.
            if (isDifferentBookID) {
                val alertDialog = android.app.AlertDialog.Builder(context)
                alertDialog.setTitle(LanguageUtils.getChangeExerciseTitleText(this.currentBook))
                alertDialog.setMessage(LanguageUtils.getChangeExerciseMessageText(this.currentBook))
                alertDialog.setPositiveButton(requireContext().getString(R.string.label_ok)) { _, _ ->
                    // Ação ao clicar em "OK"
                    executeClick(position)
                }
                alertDialog.setNegativeButton(requireContext().getString(R.string.label_cancel)) { dialog, _ ->
                    dialog.dismiss()
                }
                val dialog = alertDialog.create()
                dialog.show()
            } else {
                executeClick(position)
            }
        }
    }

    /**
     * Builds an HTML report of the saved answers of one exercise and shows it in
     * ExerciseHelpDialog.
     */
    override fun showAnswers(view: View, position: Int) {
        val currentExercise = listExercisesData[position]
        val questions =
            AppDatabase.getAppDatabase(requireContext()).questionDao().getQuestionsfromExerciseStep(
                currentExercise.id)
        // With no stored questions there is nothing to render, so a message asks the user to redo
        // the exercise.
        if (questions == null || questions.isEmpty()) {
            AlertUtils.showMessage(requireContext(), "Necessário refazer este exercício", "Infelizmente as respostas para esta lição ainda não foram salvas.\nRefaça este exercício e tenha as respostas para mostrar ao seu professor!")
            return
        }
        val title = currentExercise.title
        var allContent = ""
        for (question in questions) {
            val indice = question.indice
            val enunciated = question.enunciated
            // lastAnswer holds several answers joined by the literal "+|+". For example, "a+|+b"
            // becomes "<p>a</p><p>b</p>" below.
            val arrAnswers = question.lastAnswer.split("+|+")
            var answersHtml = ""
            for (answer in arrAnswers) {
                answersHtml += "<p>"+answer+"</p>"
            }
            // This becomes the class of an empty div in the per-question template, so the
            // stylesheet can draw the correct or wrong mark.
            val right = if (question.correct) "check correct" else "check wrong"
            var html = readEachAnswerTemplate()
                .replace(":indice", indice)
                .replace(":enunciated", enunciated)
                .replace(":answer", answersHtml)
                .replace(":right_value", right)
            allContent += html
        }
        // Question blocks are joined in DAO order, then placed into the asset template together
        // with the exercise title.
        var htmlComplete = readAnswersTemplate().replace(":title", title).replace(":questions", allContent)
        val helpDialog = ExerciseHelpDialog.newInstanceAnswerContent(htmlComplete)
        helpDialog.show(requireActivity().getSupportFragmentManager(), "Answers")
    }
    /**
     * Outer page read from assets. showAnswers replaces its :title and :questions tokens.
     */
    private fun readAnswersTemplate() : String = "${StringUtils.getAnswerTemplateFromAsset(requireContext())}"
    /**
     * Per-question block. showAnswers fills its four colon-prefixed tokens once for each question.
     */
    private fun readEachAnswerTemplate() : String = "<div class=\"content\">\n" +
            "        <div class=\"line\">\n" +
            "            <div class=\"numero\">:indice</div>\n" +
            "            <div class=\"pergunta\">:enunciated</div>\n" +
            "            <div class=\"resposta\">:answer</div>\n" +
            "            <div class=\":right_value\"></div>" +
            "            </div>\n" +
            "        </div>"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.exercises_list_page, container, false)

        val window: Window? = activity?.window
        // On API 21 and later this turns off the translucent status bar and lets the window draw
        // the bar's background itself.
        window?.let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                it.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                it.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

            }
        }

        setHasOptionsMenu(true)
        // The header title, "unit - lesson", is made visible only when the lesson exists.
        var lesson = AppDatabase.getAppDatabase(requireContext()).lessonDao().find(page.lessonid)
        if (lesson != null) {
            var unit = AppDatabase.getAppDatabase(requireContext()).unitDataDao().find(lesson.unitid)
            rootView.findViewById<TextView>(R.id.exercise_page_header_txt_title).visibility = View.VISIBLE
            rootView.findViewById<TextView>(R.id.exercise_page_header_txt_title).text = unit?.title+" - "+lesson.title
        }
        // The DAO order becomes the row order, and every position index the click handlers receive
        // refers to it.
        listExercisesData = AppDatabase.getAppDatabase(requireContext()).exerciseDao().getExercisesfromLesson(page.lessonid) as ArrayList<Exercise>
        var exerciseStatus: ExerciseStatus?

        try {
            // A failure here is reported to Crashlytics and leaves userInfluxCode uninitialized,
            // which the loop below checks.
            userInfluxCode = SharedPreferenceUtilsJava.getInstance(requireContext())!!.getValue(
                InfluxcaConstants.LOGIN_USER_INFLUXCODE, String::class.java) as String
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            e.printStackTrace()
        }

        for (exercise in listExercisesData) {

            // When the read above failed, this retries it on the first exercise. After a
            // successful retry, later exercises take the else branch. In this branch an empty code
            // leaves the exercise's answered flag untouched.
            if (!::userInfluxCode.isInitialized) { // Só inicializar caso ainda não tenha sido feito
                userInfluxCode = SharedPreferenceUtilsJava.getInstance(requireContext())!!.getValue(
                    InfluxcaConstants.LOGIN_USER_INFLUXCODE, String::class.java) as String
                if (userInfluxCode.length > 0) {
                    val hasStatus = AppDatabase.getAppDatabase(requireContext()).exerciseStatusDao().countfromExerciseStatus(exercise.id, userInfluxCode) > 0
                    if (hasStatus) {
                        // Se o status_exercise tiver respondido, então exercise.answered = true
                        exercise.answered = true
                        exerciseStatus = AppDatabase.getAppDatabase(requireContext()).exerciseStatusDao().find(exercise.id, userInfluxCode)
                        exercise.bestResult = exerciseStatus!!.bestResult
                    } else {
                        exercise.answered = false
                    }
                }
            } else {
                // A status row for this exercise and user marks it answered and copies its
                // bestResult, which the adapter displays.
                val hasStatus = AppDatabase.getAppDatabase(requireContext()).exerciseStatusDao().countfromExerciseStatus(exercise.id, userInfluxCode) > 0
                if (hasStatus) {
                    // Se o status_exercise tiver respondido, então exercise.answered = true
                    exercise.answered = true
                    exerciseStatus = AppDatabase.getAppDatabase(requireContext()).exerciseStatusDao().find(exercise.id, userInfluxCode)
                    exercise.bestResult = exerciseStatus!!.bestResult
                } else {
                    exercise.answered = false
                }
            }
        }

        currentBook = AppDatabase.getAppDatabase(requireContext()).bookDao().find(bookID)
        val tvDescExercices = rootView.findViewById<TextView>(R.id.exercise_page_header_txt_desc)
        if (tvDescExercices != null) tvDescExercices.text = LanguageUtils.getExercisesText(currentBook)

        // The fragment registers itself, so clicks reach onExerciseItemClick and showAnswers.
        adapter = ExerciseRecyclerViewAdapter(requireContext(), listExercisesData, currentBook)
        adapter.setClickListener(this)

        val mLayoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)

        val recyclerView: RecyclerView = rootView.findViewById(R.id.exercise_page_recyclerView)!!
        recyclerView.setLayoutManager(mLayoutManager)
        recyclerView.setAdapter(adapter)

        return rootView
    }
    /**
     * Refreshes the exercise last opened by executeClick from its stored status. A found status
     * row only ever sets answered to true, and a missing one changes no fields.
     */
    fun saveProgress() {
        try {
            // Recuperando Best Result;
            var exerciseStatus = AppDatabase.getAppDatabase(requireContext()).exerciseStatusDao().find(listExercisesData.get(exercisePositionList).id, userInfluxCode)
            if (exerciseStatus != null) {
                listExercisesData.get(exercisePositionList).answered = true
                exerciseStatus = AppDatabase.getAppDatabase(requireContext()).exerciseStatusDao().find(listExercisesData.get(exercisePositionList).id, userInfluxCode)
                listExercisesData.get(exercisePositionList).bestResult = exerciseStatus!!.bestResult
                adapter.notifyItemChanged(exercisePositionList)
            }
            // The full refresh rebinds every row, even when no status was found.
            adapter.notifyDataSetChanged()
        } catch (e: Exception) {
            e.printStackTrace()
            // Any exception in the block ends here with a short snackbar, such as an out-of-range
            // position or an uninitialized userInfluxCode.
            val mySnackbar: Snackbar = Snackbar.make(requireView().findViewById(R.id.exercise_page_cons_recylv), "Exercício sem questões cadastradas, entre em contato com a inFlux", Snackbar.LENGTH_SHORT)
            mySnackbar.show()
        }
    }
    /**
     * Only a RESULT_OK result with the PAGE_FRAGMENT request code refreshes progress. Other
     * results go only to the superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == PAGE_FRAGMENT) {
            if (resultCode == Activity.RESULT_OK) {
                saveProgress()
            }
        }
    }
}
