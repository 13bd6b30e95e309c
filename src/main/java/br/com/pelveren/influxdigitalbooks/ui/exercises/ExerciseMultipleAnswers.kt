/*
 * Builds a fill-in exercise with several text fields inside a given container, one cell per
 * MultipleAnswer of the question. Construction inflates the layout, attaches it and calls
 * initListeners, which also hooks the page's shared next button to nextValidate. Typed text is
 * written back into each model's actualAnswer, and the models keep references to their edit and
 * error views. validate relies on those references when nextValidate grades the fields.
 * nextValidate stores the graded question through the DAO and reports the outcome to
 * NextQuestionInterface.
 */
package br.com.pelveren.influxdigitalbooks.ui.exercises

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat

import br.com.pelveren.influxdigitalbooks.R
import br.com.pelveren.influxdigitalbooks.data.AppDatabase
import br.com.pelveren.influxdigitalbooks.data.MultipleAnswer
import br.com.pelveren.influxdigitalbooks.data.Question
import br.com.pelveren.influxdigitalbooks.utils.ActionEditText
import br.com.pelveren.influxdigitalbooks.utils.DictionaryEquivalences
import br.com.pelveren.influxdigitalbooks.utils.KeyboardUtils

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent

class ExerciseMultipleAnswers(
    val context: Context,
    val root: LinearLayout,
    val question: Question,
    val helpPath: String,
    nextListener: NextQuestionInterface
) {
    /**
     * The cast requires the given context to be an Activity; any other context throws during
     * construction.
     */
    val activity: Activity = context as Activity
    var dictionaryEquivalences: DictionaryEquivalences = DictionaryEquivalences()
    private var nextQuestionListener: NextQuestionInterface? = nextListener
    val view: View
    /**
     * The error indicator drawable gets its bounds once in init, because setCompoundDrawables only
     * draws drawables whose bounds are already set.
     */
    val dr: Drawable

    init {
        this.view =
            LayoutInflater.from(context).inflate(R.layout.exercise_type_multiple_answers, null)
        this.view.findViewById<TextView>(R.id.exercise_type_multipleanswers_enunciated).text =
            question.enunciated
        dr = ResourcesCompat.getDrawable(
            context.resources,
            R.drawable.indicator_input_error,
            null
        )!!
        dr.setBounds(0, 0, dr.intrinsicWidth, dr.intrinsicHeight)
        root.addView(view)
        initListeners()
    }

    fun initListeners() {
        // The next button belongs to the enclosing page, not to this view, so it is found through
        // root.rootView. Setting the listener replaces any listener a previous exercise left on
        // it.
        root.rootView.findViewById<RelativeLayout>(R.id.exercise_main_page_btn_next)
            .setOnClickListener { nextValidate() }

        // The help control is hidden when helpPath is blank or only whitespace, but its click
        // listener is still attached.
        if (helpPath.trim() == "") {
            view.findViewById<ConstraintLayout>(R.id.exercise_type_multipleanswers_help).visibility =
                View.GONE
        }
        view.findViewById<ConstraintLayout>(R.id.exercise_type_multipleanswers_help)
            .setOnClickListener {
                if (nextQuestionListener != null)
                    nextQuestionListener!!.showHelp(helpPath)
            }
        // Animate slowly only when nothing has been answered yet
        val allAnswersEmpty =
            !question.multipleanswers.map { it.actualAnswer }.filter { !it.isNullOrEmpty() }
                .any()
        val inflater = LayoutInflater.from(context)
        question.multipleanswers.forEach { mult ->
            val cell = inflater.inflate(R.layout.exercise_multipleanswers_cell, null)
            view.findViewById<LinearLayout>(R.id.exercise_type_multipleanswers_body).addView(cell)

            cell.findViewById<ActionEditText>(R.id.exercise_type_multipleanswers_edt_enunciated_answer).tag =
                question.multipleanswers.indexOf(mult)
            // The edit and error views are stored on the model so nextValidate and validate can
            // reach them later; both therefore depend on this loop having run.
            mult.edtView =
                cell.findViewById<ActionEditText>(R.id.exercise_type_multipleanswers_edt_enunciated_answer)
            // A saved answer is restored before the TextWatcher is added, so the restore does not
            // pass through the write-back below.
            if (!mult.actualAnswer.isNullOrEmpty())
                mult.edtView.setText(mult.actualAnswer)
            mult.txtError =
                cell.findViewById<TextView>(R.id.exercise_type_multipleanswers_enunciated_error_warning)

            cell.findViewById<ActionEditText>(R.id.exercise_type_multipleanswers_edt_enunciated_answer)
                .addTextChangedListener(object : TextWatcher {
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        // The model, not the view, holds the live answer; actualAnswer is updated
                        // on every keystroke.
                        mult.actualAnswer = s.toString()
                    }

                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {
                    }

                    override fun afterTextChanged(s: Editable?) {
                        // Typing any character removes the error indicator that nextValidate
                        // placed on this field.
                        if (s!!.isNotEmpty())
                            cell.findViewById<ActionEditText>(R.id.exercise_type_multipleanswers_edt_enunciated_answer)
                                .setCompoundDrawables(null, null, null, null)
                    }
                })
            // For example, if one field was already answered, every cell and the statement jump
            // into place in 1 ms instead of sliding over 700 ms.
            if (allAnswersEmpty)
                cell.findViewById<ConstraintLayout>(R.id.exercise_type_multipleanswers_enunciated_answer)
                    .animate()
                    .translationX(0f)
                    .setDuration(700)
                    .alpha(1f)
                    .start()
            else
                cell.findViewById<ConstraintLayout>(R.id.exercise_type_multipleanswers_enunciated_answer)
                    .animate()
                    .translationX(0f)
                    .setDuration(1)
                    .alpha(1f)
                    .start()
            val enunciated = mult.title
            if (enunciated.isNullOrEmpty()) {
                cell.findViewById<TextView>(R.id.exercise_type_multipleanswers_enunciated_title).visibility =
                    View.GONE

            } else {
                cell.findViewById<TextView>(R.id.exercise_type_multipleanswers_enunciated_title).visibility =
                    View.VISIBLE
                cell.findViewById<TextView>(R.id.exercise_type_multipleanswers_enunciated_title).text =
                    enunciated
            }
        }
        // This requires at least one MultipleAnswer, because an empty list would throw here. The
        // first field gets focus at once, and the keyboard opens 400 ms later.
        if (!question.multipleanswers[0].edtView.hasFocus()) {
            question.multipleanswers[0].edtView.requestFocus()
            Handler().postDelayed({
                KeyboardUtils.showKeyboard(activity, question.multipleanswers[0].edtView)
            }, 400)
        }
        if (allAnswersEmpty)
            view.findViewById<TextView>(R.id.exercise_type_multipleanswers_enunciated).animate()
                .translationX(0f)
                .setDuration(700)
                .alpha(1f)
                .start()
        else
            view.findViewById<TextView>(R.id.exercise_type_multipleanswers_enunciated).animate()
                .translationX(0f)
                .setDuration(1)
                .alpha(1f)
                .start()
    }

    /**
     * Grading is a two-step check. First, the first field whose expected answer is non-empty but
     * whose text is blank gets the error icon and the keyboard, and grading stops there. Fields
     * whose expected answer is "" may stay blank. The question is saved either way.
     */
    fun nextValidate() {
        var isEmpty = false
        for (multipleAnswers in question.multipleanswers) {
            if (multipleAnswers.answer != "" && multipleAnswers.edtView.text.toString()
                    .trim() == ""
            ) {
                isEmpty = true
                multipleAnswers.edtView.setCompoundDrawables(null, null, dr, null)
                Handler().postDelayed({ openKeyboard(multipleAnswers.edtView) }, 400)
                break
            }
        }
        if (!isEmpty) {
            var correct = true
            var first = true
            var firstPosition = -1
            var lastAnswerResponse = ""
            question.multipleanswers.forEach { multipleAnswers: MultipleAnswer ->
                val errorDetected = validate(multipleAnswers)
                if (lastAnswerResponse.isNotEmpty())
                    lastAnswerResponse += "+|+"
                // For example, fields titled A and B holding "x" and "y" give
                // "<b>A</b></br>x+|+<b>B</b></br>y".
                lastAnswerResponse += "<b>${multipleAnswers.title ?: ""}</b></br>${multipleAnswers.edtView.text}"
                if (errorDetected) {
                    correct = false
                    if (first) {
                        first = false
                        firstPosition = question.multipleanswers.indexOf(multipleAnswers)
                    }
                }
            }
            if (correct) {
                question.correct = true
                question.lastAnswer = lastAnswerResponse
            } else if (question.lastAnswer.isNullOrEmpty() || !question.correct)
                question.lastAnswer = lastAnswerResponse
            // A wrong answer focuses the first wrong field and triggers animateWrong after 400 ms.
            // A right answer moves on at once.
            if (firstPosition != -1) {
                Handler().postDelayed({
                    openKeyboard(question.multipleanswers[firstPosition].edtView)
                    animate(false)
                }, 400)
            } else animate(true)
        }
        AppDatabase.getAppDatabase(context).questionDao().upsert(question)
    }

    // Returns true when the typed text matches none of the accepted answers ("|"-separated)
    fun validate(mult: MultipleAnswer): Boolean {
        val answers = mutableListOf<String>()
        answers.addAll(mult.answer.split("|"))
        for (answer in answers.indices.reversed()) {
            if (dictionaryEquivalences.verifyExpressionsE(
                    mult.edtView.text.toString(),
                    answers[answer]
                )
            ) {
                mult.txtError.text = ""
                mult.txtError.visibility = View.GONE
                return false
            }
        }
        mult.txtError.text = answers[0].replace("{{*}}", "(.*)")
        mult.txtError.visibility = View.VISIBLE
        return true
    }

    /**
     * Forwards to onQuestionNext when a listener is set; nothing inside this class calls it.
     */
    fun performNext() {
        nextQuestionListener?.let {
            it.onQuestionNext()
        }
    }

    /**
     * Focus is requested only if missing, and the keyboard is shown only when
     * KeyboardVisibilityEvent reports it hidden, so repeated calls don't stack requests.
     */
    fun openKeyboard(edtView: ActionEditText) {
        if (!edtView.hasFocus())
            edtView.requestFocus()
        if (!KeyboardVisibilityEvent.isKeyboardVisible(activity)) {
            KeyboardUtils.showKeyboard(activity, edtView)
        }
    }

    /**
     * true advances to the next question, false plays the wrong-answer animation, and with no
     * listener nothing happens.
     */
    fun animate(rightOrWrong: Boolean) {
        if (nextQuestionListener != null) {
            if (rightOrWrong) {
                nextQuestionListener?.let {
                    it.onQuestionNext()
                }
            } else {
                nextQuestionListener?.let {
                    it.animateWrong()
                }
            }
        }
    }
}
