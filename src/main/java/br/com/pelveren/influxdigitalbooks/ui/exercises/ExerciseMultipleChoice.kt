/*
 * Builds a multiple-choice exercise for one Question and adds it to root. Each MultipleAnswer
 * becomes a row of tappable option chips in a flexbox. A matching ComputeAnswer per row holds that
 * row's expected answers and the options the user picked. Tapping a chip toggles it and adds or
 * removes its text from that row's userAnswers. The shared next button calls validate, which
 * checks every row, stores the joined answer and the result on the question, tells the listener to
 * advance or animate a wrong attempt, and upserts the question.
 */
package br.com.pelveren.influxdigitalbooks.ui.exercises

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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

import com.google.android.flexbox.FlexboxLayout
import com.google.android.material.snackbar.Snackbar

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener

/**
 * The ItemClickListener callbacks below let an adapter drive wrong/right animation, saving and
 * keyboard focus for this exercise.
 */
class ExerciseMultipleChoice(
    val context: Context,
    val root: LinearLayout,
    val question: Question,
    val helpPath: String,
    nextListener: NextQuestionInterface
) :
    ExerciseDialogRecyclerViewAdapter.ItemClickListener {

    private var nextQuestionListener: NextQuestionInterface? = null
    val view: View = LayoutInflater.from(context).inflate(R.layout.exercise_type_multiple_choice, null)
    /**
     * The context must be an Activity, because the cast runs at construction and the keyboard
     * helpers need the Activity.
     */
    val activity: Activity = context as Activity
    lateinit var listMultipleAnswers: ArrayList<MultipleAnswer>
    /**
     * Filled by loadFields with one entry per MultipleAnswer, in the same order as
     * listMultipleAnswers, so listMultipleAnswers.indexOf(answer) finds a row's ComputeAnswer.
     */
    var listComputeAnswer = arrayListOf<ComputeAnswer>()
    var dictionaryEquivalences = DictionaryEquivalences()
    private var face: Typeface? = ResourcesCompat.getFont(context, R.font.nunito_bold)

    /**
     * listMultipleAnswers must be filled before loadFields iterates it, and the view is attached
     * to root only after its rows are built.
     */
    init {
        this.listMultipleAnswers = arrayListOf()
        this.nextQuestionListener = nextListener
        listMultipleAnswers.addAll(question.multipleanswers)
        initListeners()
        loadFields()

        root.addView(view)
    }

    /**
     * A true result advances to the next question and a false one plays the wrong animation;
     * nothing happens while no listener is set.
     */
    override fun animate(rightOrWrong: Boolean)
    {
        nextQuestionListener?.let {
            if (rightOrWrong)
                it.onQuestionNext()
            else
                it.animateWrong()
        }

    }

    override fun getQuestionToSave(): Question {
        return question
    }

    /**
     * The keyboard is shown only when it is not already visible, and focus is requested only if
     * the field lacks it.
     */
    override fun openKeyboard(edtView: ActionEditText) {
        if (!KeyboardVisibilityEvent.isKeyboardVisible(activity)) {
            KeyboardUtils.showKeyboard(activity, edtView)
        }
        if (!edtView.hasFocus()) {
            edtView.requestFocus()
        }
    }

    fun initListeners() {
        // The next button is looked up through root.rootView, outside this exercise's own view.
        // Setting a click listener replaces the previous one, so the exercise built last owns the
        // button.
        root.rootView.findViewById<RelativeLayout>(R.id.exercise_main_page_btn_next)
            .setOnClickListener { validate() }

        // A helpPath of only whitespace counts as empty, and the help button is hidden.
        if (helpPath.trim() == "") {
            view.findViewById<ConstraintLayout>(R.id.exercise_type_multiplechoice_help).visibility =
                View.GONE
        }
        view.findViewById<ConstraintLayout>(R.id.exercise_type_multiplechoice_help).setOnClickListener {
            nextQuestionListener?.showHelp(helpPath)
        }
    }

    fun loadFields() {
        listMultipleAnswers.forEach { answer ->
            var newRow = LayoutInflater.from(context)
                .inflate(R.layout.exercise_type_multiple_choice_cell, null);//inflate row
            val params = FlexboxLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )

            newRow.findViewById<TextView>(R.id.exercise_type_multiple_choice_tittle).text =
                answer.title

            // The expected answers for this row are copied as plain strings; validate compares
            // them with the tapped option texts.
            var lCompute = arrayListOf<String>()
            answer.answers.forEach { title ->
                lCompute.add(title.answer)
            }

            val computeAnswer = ComputeAnswer()
            computeAnswer.correctAnswers = lCompute
            listComputeAnswer.add(computeAnswer)

            answer.options.forEach {

                // indexOf returns the first match, so options with the same text get the same
                // order index.
                val index = answer.options.indexOf(it)

                val tv = TextView(context)

                tv.background = ResourcesCompat.getDrawable(
                    context.getResources(),
                    R.drawable.selector_btn_choose_rewrite,
                    null
                )

                tv.setTextColor(
                    ResourcesCompat.getColor(
                        context.getResources(),
                        R.color.mobileTreiner_BlueDark,
                        null
                    )
                )

                // Padding and margins are raw pixel values, not dp.
                tv.setPadding(15, 10, 15, 15)
                tv.text = it
                tv.gravity = Gravity.CENTER
                // getDimension already returns pixels, so the size is applied in COMPLEX_UNIT_PX
                // to avoid scaling it twice.
                tv.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    context.getResources().getDimension(R.dimen.font_size_I)
                )
                tv.setTypeface(face)



                tv.setSelected(false)
                params.order = index
                params.setMargins(5, 5, 5, 5)
                tv.setLayoutParams(params)

                var fBox =
                    newRow.findViewById<FlexboxLayout>(R.id.exercise_type_multiple_choice_flexbox_options)
                fBox.addView(tv)

                tv.setTag(answer)

                tv.setOnClickListener(View.OnClickListener { view ->

                    if (!view.isSelected()) {
                        view.setSelected(true)
                        listComputeAnswer.get(listMultipleAnswers.indexOf(answer)).userAnswers.add(
                            (view as TextView).getText().toString()
                        )
                        view.setTextColor(
                            ResourcesCompat.getColor(
                                context.getResources(),
                                R.color.mobileTreiner_Green,
                                null
                            )
                        )
                    } else {
                        view.setSelected(false)
                        listComputeAnswer.get(listMultipleAnswers.indexOf(answer)).userAnswers.remove(
                            (view as TextView).getText().toString()
                        )
                        view.setTextColor(
                            ResourcesCompat.getColor(
                                context.getResources(),
                                R.color.mobileTreiner_BlueDark,
                                null
                            )
                        )
                    }
                })

            }
            this.view.findViewById<LinearLayout>(R.id.exercise_type_multiplechoice_body)
                .addView(newRow)
        }

    }


    fun keyboardOpenClose() {
        KeyboardVisibilityEvent.setEventListener(
            activity,
            object : KeyboardVisibilityEventListener {
                override fun onVisibilityChanged(isOpen: Boolean) {
                }
            })
    }

    /**
     * Validation runs over every row in listComputeAnswer order; accuracy turns false only when a
     * row has no selection, correct reflects the row just checked, and wrongRow remembers any
     * failed row.
     */
    fun validate() {

        var accuracy = true
        var correct = false
        var wrongRow = false
        var sanswer = ""
        // sanswer joins every selected text across rows with "+|+"; for example, row one ["a"] and
        // row two ["b","c"] give "a+|+b+|+c".
        run loop@{
            listComputeAnswer.forEach { l ->
                l.userAnswers.forEach { s ->
                    run {
                        if (sanswer.isNotEmpty())
                            sanswer += "+|+"
                        sanswer += s
                    }
                }

                // The first row with nothing selected shows the snackbar and ends the loop. The
                // question is then left unchanged, but it is still upserted below.
                if (l.userAnswers.size == 0) {
                    Snackbar.make(root, "Selecione uma das opções.", Snackbar.LENGTH_SHORT)
                        .show()
                    accuracy = false
                    return@loop
                }

                // With equal counts, each selected text must match some expected text after
                // trimming and lowercasing; "Dog " matches "dog".
                if (l.userAnswers.size == l.correctAnswers.size) {
                    correct = true
                    var equals: Boolean
                    l.userAnswers.forEach { c ->
                        equals = false
                        l.correctAnswers.forEach { esperado ->
                            if ((c.trim().toLowerCase() == esperado.trim().toLowerCase())) {
                                equals = true
                            }
                        }

                        if (!equals) {
                            correct = false
                            // This label only ends the current lambda call, so later texts are
                            // still checked. correct stays false because no later step sets it
                            // back to true.
                            return@forEach
                        }
                    }
                    // correct only describes the row just checked, so wrongRow keeps an earlier
                    // row's failure from being overwritten by a later correct row.
                    if (!correct)
                        wrongRow = true

                } else {
                    // a different number of selected options makes the row wrong; later rows are
                    // still read
                    correct = false
                    wrongRow = true
                }
            }
        }


        if (accuracy) {
            if (correct && !wrongRow) {
                question.lastAnswer = sanswer
                question.correct = true
                performNext()

            } else {
                // A wrong attempt overwrites lastAnswer only if it is empty or the question was
                // not marked correct, so a previously correct answer text is kept while correct
                // becomes false.
                if (question.lastAnswer.isNullOrEmpty() || !question.correct)
                    question.lastAnswer = sanswer
                question.correct = false
                nextQuestionListener!!.animateWrong()
            }
        }

        // The upsert runs on every call, on the calling thread, whether the answer was right,
        // wrong or incomplete.
        AppDatabase.getAppDatabase(context).questionDao().upsert(question)

    }


    fun performNext() {
        nextQuestionListener?.onQuestionNext()
    }
}
