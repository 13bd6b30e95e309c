/*
 * Renders a fill-in-the-gap question and checks the typed answers. The question's enunciated is
 * split on "[____]" markers into text pieces and underline gap TextViews inside a FlexboxLayout.
 * Tapping a gap opens an AlertDialog where the answer is typed. The typed text goes to the shared
 * companion actualAnswer and into a per-gap ComputeAnswer. validate() compares each gap's answers
 * with the correct ones and stores lastAnswer and correct on the Question. It then upserts the
 * Question in AppDatabase and tells the listener to advance or to animate a wrong answer.
 */
package br.com.pelveren.influxdigitalbooks.ui.exercises

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.UnderlineSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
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
import br.com.pelveren.influxportaldoaluno.utils.StringUtils.removeDiacriticalMarks

import com.google.android.flexbox.FlexboxLayout
import com.google.android.material.snackbar.Snackbar

import java.util.Locale

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent

import org.apache.commons.lang3.StringUtils

/**
 * nextListener is only kept in nextQuestionListener; every callback to it is skipped while that
 * field is null, except the wrong-answer call in validate.
 */
class ExerciseUniqueAnswer(val context: Context, val root: LinearLayout, val question: Question, val helpPath: String, nextListener: NextQuestionInterface, val goBack: Boolean) : ExerciseDialogRecyclerViewAdapter.ItemClickListener {
    /**
     * Copied from question.multipleanswers; loadFields builds one ComputeAnswer per entry, in the
     * same order.
     */
    var listMultipleAnswers = ArrayList<MultipleAnswer>()
    var listComputeAnswer = ArrayList<ComputeAnswer>()
    val activity: Activity = context as Activity
    var dictionaryEquivalences:DictionaryEquivalences = DictionaryEquivalences()
    /**
     * Both the blank gap text and a sentinel: validate treats any gap whose text still equals it
     * as unfilled.
     */
    private var txt_underline = ""
    /**
     * Gaps in on-screen order; each gap's index becomes its tag and selects its ComputeAnswer in
     * listComputeAnswer.
     */
    private val txtGapList: ArrayList<TextView> = ArrayList()
    private val noOptionsDialog = true
    val view: View
    private val face: Typeface?
    private var nextQuestionListener: NextQuestionInterface? = null

    companion object {
        // Answer typed in the dialog; kept when returning to this question
        private var actualAnswer = ""
    }

    /**
     * Order matters: listMultipleAnswers must be filled before loadFields reads it, and view must
     * be inflated before initListeners looks up the help button.
     */
    init {
        this.nextQuestionListener = nextListener
        listMultipleAnswers.addAll(question.multipleanswers)
        this.face = ResourcesCompat.getFont(context, R.font.nunito_bold)
        view = LayoutInflater.from(context).inflate(R.layout.exercise_unique_answer, null)
        initListeners()
        loadFields()
        this.root.addView(view)
    }


    /**
     * Routes the result to the listener: true advances to the next question, false plays the
     * wrong-answer animation.
     */
    override fun animate(rightOrWrong: Boolean){
        if (nextQuestionListener != null) {
            if (rightOrWrong) {
                nextQuestionListener!!.onQuestionNext()
            } else {
                nextQuestionListener!!.animateWrong()
            }
        }
    }

    override fun getQuestionToSave(): Question {
        return question
    }


    /**
     * The keyboard is shown only if it is not already visible, and focus is requested only if the
     * field lacks it.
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
        // The next button lies outside this view, so it is looked up from the window's root view;
        // each new instance replaces its click listener.
        root.rootView.findViewById<RelativeLayout>(R.id.exercise_main_page_btn_next).setOnClickListener { validate() }
        // A blank helpPath hides the help button, though its click listener is still attached.
        if(helpPath.trim().isEmpty()) {
            view.findViewById<ConstraintLayout>(R.id.exercise_unique_answer_help).visibility = View.GONE
        }
        view.findViewById<ConstraintLayout>(R.id.exercise_unique_answer_help).setOnClickListener {
            if (nextQuestionListener != null) {
                nextQuestionListener!!.showHelp(helpPath)
            }
        }
    }

    fun loadFields() {
        // Clears the shared answer unless the user is returning to this question.
        if (!goBack) {
            actualAnswer = ""
        }
        var correctAnswer: String
        var longestAnswerLength = 0

        txt_underline = ""
        for (multiAnswer in listMultipleAnswers){
            correctAnswer = multiAnswer.answer.uppercase(Locale.getDefault())
            if(correctAnswer.length > longestAnswerLength) {
                longestAnswerLength = correctAnswer.length
            }

            listComputeAnswer.add(ComputeAnswer())
            listComputeAnswer.last().correctAnswers.add(multiAnswer.answer)
        }

        // The range is inclusive, so the gap gets one underscore more than the longest answer:
        // answers "cat" and "horse" give 6 underscores.
        for(i in 0..longestAnswerLength){
            txt_underline += "_"
        }

        val viewEnunciated = LayoutInflater.from(context).inflate(R.layout.exercise_type_unique_answer_cell, null)
        // "[____] is red and [____]." splits into ["", " is red and ", "."], and count is 2.
        val enunciated = question.enunciated.split(Regex("\\[____]"))
        var count = StringUtils.countMatches(question.enunciated, "[____]")
        val flexBoxGap = viewEnunciated.findViewById<FlexboxLayout>(R.id.exercise_type_unique_answer_flexbox_options)
        if(count > 0){
            for(i in enunciated.indices){
                // A leading marker leaves an empty first piece, so the first gap is placed before
                // any text.
                if(question.enunciated.startsWith("[____]") && i == 0){
                    val txtView = createTxt(txt_underline, R.color.white)
                    // A restored answer fills every gap created here, but it is recorded only in
                    // the first ComputeAnswer.
                    if(actualAnswer!="") {
                        txtView.text = putUnderline(actualAnswer)
                        listComputeAnswer[0].userAnswers.clear()
                        listComputeAnswer[0].userAnswers.add(actualAnswer)
                    }
                    txtGapList.add(txtView)
                    flexBoxGap.addView(txtView)
                    count--
                }
                // Empty pieces are skipped, and a gap follows each text piece while markers
                // remain. In the example, " is red and " gets the second gap, count reaches 0, and
                // "." gets none.
                if(enunciated[i] != ""){
                    val txtView = createTxt(enunciated[i], R.color.white)
                    flexBoxGap.addView(txtView)
                    if(count > 0){
                        val txtView = createTxt(txt_underline, R.color.white)
                        if(actualAnswer!="") {
                            txtView.text = putUnderline(actualAnswer)
                            listComputeAnswer[0].userAnswers.clear()
                            listComputeAnswer[0].userAnswers.add(actualAnswer)
                        }
                        txtGapList.add(txtView)
                        flexBoxGap.addView(txtView)
                        count--
                    }
                }
            }
        }

        view.findViewById<LinearLayout>(R.id.exercise_unique_answer_body).addView(viewEnunciated)

        for (txtView in txtGapList){
            if (noOptionsDialog) {
                // The tag is the gap's index, used later to pick its ComputeAnswer.
                txtView.tag = txtGapList.indexOf(txtView)
            }

            txtView.setOnClickListener { v ->
                if (!noOptionsDialog) {
                    val item = v as TextView
                    if (item.text != txt_underline) {
                        item.text = txt_underline
                        v.background = null
                        (v.tag as TextView).visibility = View.VISIBLE
                    }
                } else {
                    val alertDialogEditText = EditText(context)
                    val alertDialog = AlertDialog.Builder(context)
                    alertDialog.setCancelable(true)
                    alertDialog.setTitle("Complement")
                    alertDialog.setView(alertDialogEditText)
                    alertDialog.setNegativeButton("Cancel") { dialog, _ -> dialog.cancel() }
                    // Blank input leaves the gap unchanged. Otherwise the raw text becomes
                    // actualAnswer, while the gap, and so userAnswers, holds the padded,
                    // underlined text.
                    alertDialog.setPositiveButton("OK") { _, _ ->
                        if (alertDialogEditText.text.toString().trim().isNotEmpty()) {
                            actualAnswer = alertDialogEditText.text.toString()
                            val item = v as TextView
                            item.text = putUnderline(alertDialogEditText.text.toString())
                            v.background = ResourcesCompat.getDrawable(context.resources, R.drawable.shape_bubble_blue3, null)
                            // With more gaps than multiple answers, the tag index is out of range;
                            // the exception is dropped and that gap is not scored.
                            try {
                                listComputeAnswer[v.tag as Int].userAnswers.clear()
                                listComputeAnswer[v.tag as Int].userAnswers.add(item.text.toString())
                            }catch (e: Exception){}
                        }
                    }
                    val dialog = alertDialog.create()
                    dialog.show()
                }
            }
        }
    }

    // Pads the text with spaces on alternating sides to fill the gap width, then underlines it
    fun putUnderline(text:String): SpannableStringBuilder{
        var returnText = text
        // If the text is already longer than the gap, no padding is added.
        val diffChar = txt_underline.length - returnText.length
        if(diffChar >= 0){
            // This adds diffChar + 2 spaces, with even steps at the front and odd ones at the
            // back. With a 6-underscore gap and "cat", diff is 3 and five spaces are added: "
            // cat  ". A filled gap therefore never equals txt_underline.
            for(i in 0..(diffChar + 1)){
                if(i == 0 || i%2 == 0){
                    returnText = " $returnText"
                } else {
                    returnText = "$returnText "
                }
            }
        }

        val ssb = SpannableStringBuilder(returnText)
        // The whole padded string is underlined, spaces included, so it reads as a filled gap.
        ssb.setSpan(UnderlineSpan(), 0, returnText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        return ssb
    }

    /**
     * textColor is a color resource id, and the text size is the font_size_I dimension applied in
     * pixels.
     */
    fun createTxt(text:String, textColor:Int): TextView{
        val txtView = TextView(context)
        txtView.layoutParams = FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT)
        txtView.typeface =  face
        txtView.setTextColor(ResourcesCompat.getColor(context.resources, textColor, null))
        txtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.font_size_I))
        txtView.text = text
        return txtView
    }

    fun validate() {
        val messageNoLines = if (noOptionsDialog) "Preencha todos os Gaps" else "Selecione uma das opções."
        // Any gap still showing the placeholder stops validation. If there are no gaps at all,
        // this check passes.
        if (txtGapList.any { it.text.toString() == txt_underline }){
            Snackbar.make(root, messageNoLines,
                Snackbar.LENGTH_SHORT).show()
        } else {
            // Every user answer is joined with "+|+" into the string saved as lastAnswer.
            var concatAnswer = ""
            var allAnswersOK = true
            for(multi in listComputeAnswer){
                // Each ComputeAnswer, one per gap, must hold a right answer.
                var answerOK = false
                for(userAnswer in multi.userAnswers) {
                    if(concatAnswer.isNotEmpty()){
                        concatAnswer += "+|+"
                    }
                    concatAnswer += userAnswer
                    // A user answer is right if it matches any correct answer after
                    // removeDiacriticalMarks and lowercasing.
                    for (correctAnswer in multi.correctAnswers) {
                        if (removeDiacriticalMarks(userAnswer).lowercase(Locale.getDefault()) ==
                                removeDiacriticalMarks(correctAnswer).lowercase(Locale.getDefault())) {
                            answerOK = true
                        }
                    }
                }
                // A ComputeAnswer with no user answers leaves answerOK false, so the whole
                // question is wrong.
                if (!answerOK) allAnswersOK = false
            }

            if (allAnswersOK){
                question.lastAnswer = concatAnswer
                question.correct = true
                performNext()
            }
            else {
                // A wrong attempt overwrites lastAnswer only when none is stored or the stored one
                // was not correct, so an earlier correct answer's text is kept.
                if(question.lastAnswer.isNullOrEmpty() || !question.correct) {
                    question.lastAnswer = concatAnswer
                }
                question.correct = false
                nextQuestionListener!!.animateWrong()
            }
        }
        // Runs on every path, including the unfilled-gap case, where the Question is saved
        // unchanged.
        AppDatabase.getAppDatabase(context).questionDao().upsert(question)
    }


    /**
     * Advances only when a listener is set; validate calls this after a fully correct answer.
     */
    fun performNext() {
        if(nextQuestionListener != null) {
            nextQuestionListener!!.onQuestionNext()
        }
    }
}
