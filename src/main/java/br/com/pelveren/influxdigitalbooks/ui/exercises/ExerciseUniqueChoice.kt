/*
 * Builds a unique-choice exercise inside the given LinearLayout. Each MultipleAnswer of the
 * question becomes a cell of shuffled option buttons, and tapping one records it as that cell's
 * single user answer in a ComputeAnswer list kept in step with the answers list. The constructor
 * wires the shared next and help buttons, fills the cells and then attaches the inflated view to
 * root. validate compares each cell's choice with its correct answers, ignoring case and
 * diacritics, stores the result on the question and upserts it. A right result advances through
 * the listener, and a wrong one calls animateWrong.
 */
package br.com.pelveren.influxdigitalbooks.ui.exercises

import android.app.Activity
import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat

import br.com.pelveren.influxdigitalbooks.R
import br.com.pelveren.influxdigitalbooks.data.AppDatabase
import br.com.pelveren.influxdigitalbooks.data.ComputeAnswer
import br.com.pelveren.influxdigitalbooks.data.MultipleAnswer
import br.com.pelveren.influxdigitalbooks.data.Question
import br.com.pelveren.influxdigitalbooks.ui.exercises.adapters.ExerciseDialogRecyclerViewAdapter
import br.com.pelveren.influxdigitalbooks.utils.ActionEditText
import br.com.pelveren.influxdigitalbooks.utils.DictionaryEquivalences
import br.com.pelveren.influxdigitalbooks.utils.KeyboardUtils
import br.com.pelveren.influxportaldoaluno.utils.StringUtils

import com.google.android.flexbox.FlexboxLayout
import com.google.android.material.snackbar.Snackbar

import java.util.Collections
import java.util.Locale

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent


/**
 * The context must be an Activity, because init casts it.
 */
class ExerciseUniqueChoice (val context: Context,
                            val root: LinearLayout,
                            val question: Question,
                            val helpPath: String,
                            nextListener: NextQuestionInterface

): ExerciseDialogRecyclerViewAdapter.ItemClickListener {

    val activity: Activity
    val view: View
    private val face = ResourcesCompat.getFont(context, R.font.nunito_bold)
    private var nextQuestionListener: NextQuestionInterface? = null

    /**
     * Entry i belongs to entry i of listMultipleAnswers; the click handler finds a cell's entry by
     * that shared position.
     */
    var listComputeAnswer = ArrayList<ComputeAnswer>()
    var listMultipleAnswers = ArrayList<MultipleAnswer>()
    var dictionaryEquivalences = DictionaryEquivalences()

    /**
     * This holds the last option tapped in any cell. validate treats non-null only as "at least
     * one tap happened".
     */
    private var selectedTextView: TextView? = null

    init {
        this.nextQuestionListener = nextListener
        // The cast throws ClassCastException when the context is not an Activity.
        this.activity = context as Activity

        listMultipleAnswers.addAll(question.multipleanswers)

        view = LayoutInflater.from(context) .inflate(R.layout.exercise_type_unique_choice, null)

        // The order matters: view must be inflated before these calls look up its children, and it
        // joins root only once it is filled.
        initListners()
        loadFields()

        root.addView(view)
    }

    /**
     * true advances to the next question and false plays the wrong animation; with no listener,
     * nothing happens.
     */
    override fun animate(rightOrWrong: Boolean) {
        if (nextQuestionListener != null) {
            if (rightOrWrong) {
                nextQuestionListener!!.onQuestionNext()
            } else
                nextQuestionListener!!.animateWrong()
        }
    }

    override fun getQuestionToSave(): Question {
        return question
    }

    /**
     * The keyboard is shown only if it is hidden, and focus is requested only if the field lacks
     * it.
     */
    override fun openKeyboard(edtView: ActionEditText) {
        if(!KeyboardVisibilityEvent.isKeyboardVisible(activity))
            KeyboardUtils.showKeyboard(activity, edtView)
        if (!edtView.hasFocus())
            edtView.requestFocus()
    }

    fun initListners() {

        // The next button is looked up from root's root view, so it lies outside this exercise's
        // own layout.
        root.rootView.findViewById<RelativeLayout>(R.id.exercise_main_page_btn_next).setOnClickListener {
            validate()
        }

        // A helpPath that is blank or only whitespace hides the help button.
        if (helpPath.trim().isEmpty()) {
            view.findViewById<ConstraintLayout>(R.id.exercise_type_uniquechoice_help).setVisibility(View.GONE)
        }

        view.findViewById<ConstraintLayout>(R.id.exercise_type_uniquechoice_help).setOnClickListener {
            if (nextQuestionListener != null)
                nextQuestionListener!!.showHelp(helpPath)
        }

    }

    fun loadFields() {
        for (answer in listMultipleAnswers) {
            val view = LayoutInflater.from(context).inflate(R.layout.exercise_type_unique_choice_cell, null)
            val params = FlexboxLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)

            view.findViewById<TextView>(R.id.exercise_type_unique_choice_tittle).text = answer.title

            var list = ArrayList<String>()
            for (s in answer.answers)
                // A stored answer may hold several accepted forms split on "|"; for example,
                // "colour|color" gives two correct answers.
                list.addAll(s.answer.split("|"))

            var computeAnswer = ComputeAnswer()
            computeAnswer.correctAnswers = list
            listComputeAnswer.add(computeAnswer)

            // The shuffle works in place, so the question's own options list is reordered too.
            Collections.shuffle(answer.options)

            for (s in answer.options) {

                // indexOf returns the first match, so duplicate option texts get the same order
                // value.
                var order: Int = answer.options.indexOf(s)

                var textView = TextView(context)
                textView.background = ResourcesCompat.getDrawable(context.resources, R.drawable.selector_btn_choose_rewrite, null)
                textView.setTextColor(ResourcesCompat.getColor(context.resources, R.color.mobileTreiner_BlueDark, null))
                textView.setPadding(15, 10, 15, 15)
                textView.text = s
                textView.gravity = Gravity.CENTER
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.font_size_J))
                textView.typeface = face
                textView.isSelected = false

                params.order = order
                params.setMargins(5, 5, 5, 5)
                textView.layoutParams = params
                view.findViewById<FlexboxLayout>(R.id.exercise_type_unique_choice_flexbox_options).addView(textView)
                textView.tag = answer

                textView.setOnClickListener {
                    // Tapping an option that is already selected does nothing; a choice can only
                    // be replaced, never cleared.
                    if (!it.isSelected) {
                        it.isSelected = true

                        //Reset previous choice of this cell
                        val cellOptions = it.parent as ViewGroup
                        // Siblings in the same flexbox are deselected and recoloured, so each cell
                        // keeps at most one selected option.
                        for (option in (0 until cellOptions.childCount).map { i -> cellOptions.getChildAt(i) }) if (option != it && option.isSelected) {
                            option.isSelected = false
                            (option as TextView).setTextColor(ResourcesCompat.getColor(context.resources, R.color.mobileTreiner_BlueDark, null))
                        }

                        selectedTextView = it as TextView

                        // Clearing before adding keeps exactly one user answer per cell.
                        listComputeAnswer.get(listMultipleAnswers.indexOf(answer)).userAnswers.clear()
                        listComputeAnswer.get(listMultipleAnswers.indexOf(answer)).userAnswers.add(selectedTextView!!.text.toString())

                        selectedTextView!!.setTextColor(ResourcesCompat.getColor(context.resources, R.color.mobileTreiner_Green, null))
                    }
                }
            }

            this.view.findViewById<LinearLayout>(R.id.exercise_type_uniquechoice_body).addView(view)
        }
    }

    fun validate() {
        var result: Boolean = false
        var sResult: String = ""

        // A non-null selection does not mean every cell was answered. An untouched cell has empty
        // userAnswers, so its cellResult stays false and the whole result fails.
        if (selectedTextView != null) {
            result = true

            // Every cell must be answered right.
            for (compute in listComputeAnswer) {
                var cellResult = false

                for (userAnswer in compute.userAnswers) {
                    // Answers are joined with "+|+"; for example, "a" and "b" give "a+|+b".
                    if (!sResult.isNullOrEmpty())
                        sResult += "+|+"
                    sResult += userAnswer

                    for (correctAnswer in compute.correctAnswers)
                        // For example, "Está" and "esta" match after diacritics are stripped and
                        // both are lowercased.
                        if (StringUtils.removeDiacriticalMarks(userAnswer).lowercase(Locale.getDefault()) == StringUtils.removeDiacriticalMarks(correctAnswer).lowercase(Locale.getDefault()))
                            cellResult = true
                }
                if (!cellResult) result = false
            }

            if ( result) {
                question.lastAnswer = sResult
                question.correct = true

                performNext()
            } else {
                // A saved answer that was correct is not overwritten by a wrong attempt, although
                // correct is still set to false below.
                if(question.lastAnswer.isNullOrEmpty() || !question.correct) {
                    question.lastAnswer = sResult
                }

                question.correct = false
                // The !! throws if no listener was given.
                nextQuestionListener!!.animateWrong()
            }
        } else {
            val snackbar = Snackbar.make(root, "Selecione uma das opções.", Snackbar.LENGTH_SHORT)
            snackbar.show()
        }

        // The upsert runs on every call, including when nothing was selected.
        AppDatabase.getAppDatabase(context).questionDao().upsert(question)
    }

    fun performNext() {
        if (nextQuestionListener != null)
            nextQuestionListener!!.onQuestionNext()
    }

}
