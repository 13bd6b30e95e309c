/*
 * Builds a free-text answer exercise inside the given layout and grades it when the host page's
 * Next button is pressed. Construction inflates the view, prepares the error icon, wires the
 * listeners, and splits the first stored answer on "|" into the accepted variants. Typing is
 * mirrored into question.actualAnswer, so a draft reappears when the exercise is rebuilt.
 * validateNext either flags an empty field or calls validate. validate compares the text against
 * every variant, records the outcome on the question, saves it with questionDao().upsert, and
 * either advances through the listener or shows the expected answer.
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
import br.com.pelveren.influxdigitalbooks.data.Question
import br.com.pelveren.influxdigitalbooks.utils.ActionEditText
import br.com.pelveren.influxdigitalbooks.utils.DictionaryEquivalences
import br.com.pelveren.influxdigitalbooks.utils.KeyboardUtils

import com.google.firebase.crashlytics.FirebaseCrashlytics

import kotlinx.android.synthetic.main.exercise_type_write.view.*

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent

class ExerciseWrite(
    val context: Context,
    val root: LinearLayout,
    val question: Question,
    val helpPath: String,
    nextListener: NextQuestionInterface
) {

    val activity = context as Activity
    var possibleAnswers = arrayListOf<String>()
    private var nextQuestionListener: NextQuestionInterface? = null
    var dictionaryEquivalences = DictionaryEquivalences()
    val view = LayoutInflater.from(context).inflate(
        R.layout.exercise_type_write,
        null
    )
    val dr: Drawable

    init {
        root.addView(view)
        // setCompoundDrawables draws using the drawable's own bounds, so they are set once here to
        // the intrinsic size; without bounds the error icon would not appear.
        dr = ResourcesCompat.getDrawable(context.resources, R.drawable.indicator_input_error, null)!!
        dr.setBounds(0, 0, dr.intrinsicWidth, dr.intrinsicHeight)
        nextQuestionListener = nextListener

        initListners()
        possibleAnswers.addAll(question.answers[0].split("|"))
    }

    fun initListners() {
        view.findViewById<TextView>(R.id.exercise_type_write_enunciated).text = question.enunciated
        view.findViewById<TextView>(R.id.exercise_type_write_enunciated)
            .animate()
            .translationX(0f)
            .setDuration(700)
            .alpha(1f)
            .start()

        view.findViewById<ConstraintLayout>(R.id.exercise_type_write_enunciated_answer)
            .animate()
            .translationX(0f)
            .setDuration(700)
            .alpha(1f)
            .start()

        // The Next button belongs to the host page and is reached through root.rootView; setting
        // the listener replaces the one any earlier exercise installed.
        root.rootView.findViewById<RelativeLayout>(R.id.exercise_main_page_btn_next)
            .setOnClickListener { validateNext() }
        // A blank or whitespace-only helpPath hides the help button.
        if (helpPath.trim() == "") {
            view.findViewById<ConstraintLayout>(R.id.exercise_type_write_help).visibility = View.GONE
        }

        view.findViewById<ConstraintLayout>(R.id.exercise_type_write_help).setOnClickListener {
            if(nextQuestionListener != null) {
                nextQuestionListener!!.showHelp(helpPath)
            }
        }

        view.exercise_type_write_edt_enunciated_answer.addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                // Removes the error icon set by validateNext as soon as the field holds any text.
                if (p0!!.isNotEmpty()) {
                    view.exercise_type_write_edt_enunciated_answer.setCompoundDrawables(
                        null,
                        null,
                        null,
                        null
                    )
                }
            }

            override fun beforeTextChanged(
                p0: CharSequence?, p1: Int, p2: Int, p3: Int
            ) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // Stores every edit, not only validated ones, so the draft can be restored below.
                question.actualAnswer = p0.toString()
            }

        })

        // setText fires the watcher again, which writes the same value back to actualAnswer.
        question.actualAnswer.let {
            if (it.isNotEmpty()) {
                view.exercise_type_write_edt_enunciated_answer.setText(it)
            }
        }

        if (!view.exercise_type_write_edt_enunciated_answer.hasFocus()) {
            view.exercise_type_write_edt_enunciated_answer.requestFocus()
            // The keyboard opens 400 ms after the focus request, posted on the current thread's
            // looper.
            Handler().postDelayed({
                KeyboardUtils.showKeyboard(activity, view.exercise_type_write_edt_enunciated_answer)
            }, 400)
        }
    }

    fun validateNext() {
        // Whitespace-only input counts as empty: the error icon is shown at the end of the field
        // and the keyboard is reopened instead of grading.
        if (view.exercise_type_write_edt_enunciated_answer.text.toString().trim() == "") {
            view.exercise_type_write_edt_enunciated_answer.setCompoundDrawables(
                null,
                null,
                dr,
                null
            )
            openKeyboard(view.exercise_type_write_edt_enunciated_answer)
        } else {
            validate()
        }
    }

    fun validate() {

        // The question is marked answered even when the attempt is wrong.
        question.answered = true

        val inputAnswer = view.exercise_type_write_edt_enunciated_answer.text.toString()
        var isCorrectAnswer = false
        // Variants are checked from last to first and the loop stops at the first match; any
        // single match makes the answer correct.
        for (i in possibleAnswers.indices.reversed()) {
            val possibleAnswer = possibleAnswers[i]
            val input = view.exercise_type_write_edt_enunciated_answer.text.toString()
            if (dictionaryEquivalences.verifyExpressionsE(input, possibleAnswer)) {
                isCorrectAnswer = true
                break
            }
        }

        if (isCorrectAnswer) {
            question.lastAnswer = inputAnswer
            question.correct = true
            performNext()
        } else {
            // An earlier correct answer stays on record
            if (question.lastAnswer == null || question.lastAnswer.isEmpty() || !question.correct) {
                question.lastAnswer = inputAnswer
                question.correct = false
            }
            AppDatabase.getAppDatabase(context).exerciseDao()

            // The hint is the first variant with its "{{*}}" placeholder shown as "(.*)", e.g. "I
            // {{*}} here" becomes "I (.*) here".
            var errorReplace = possibleAnswers[0].replace("{{*}}", "(.*)")

            view.exercise_type_write_enunciated_error_warning.text = errorReplace
            view.exercise_type_write_enunciated_error_warning.visibility = View.VISIBLE

            if(nextQuestionListener != null) {
                openKeyboard(view.exercise_type_write_edt_enunciated_answer)
                nextQuestionListener!!.animateWrong()
            }
        }

        // Saves after every graded attempt, right or wrong, on the calling thread.
        AppDatabase.getAppDatabase(context).questionDao().upsert(question)
    }

    /**
     * Any exception from the listener is reported to Crashlytics and swallowed, so a failing page
     * change does not crash the click handler.
     */
    fun performNext() {
        if(nextQuestionListener != null) {
            try {
                nextQuestionListener!!.onQuestionNext()
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
                e.printStackTrace()
            }
        }
    }


    /**
     * Focuses the field first and opens the keyboard only if it is not already visible.
     */
    fun openKeyboard(edtView: ActionEditText) {
        if (!edtView.hasFocus()) {
            edtView.requestFocus()
        }
        if (!KeyboardVisibilityEvent.isKeyboardVisible(activity)) {
            KeyboardUtils.showKeyboard(activity, edtView)
        }
    }
}
