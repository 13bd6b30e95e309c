/*
 * Builds and grades a fill-in-the-blanks exercise where each blank is filled by tapping one of a
 * set of word chips. On construction it lays out the option chips, then splits each phrase on the
 * "[____]" marker into text pieces and blank TextViews. Tapping a chip fills the first empty
 * blank, and tapping a filled blank empties it. The chosen text for each blank is kept in a map
 * shared across instances, keyed by blank position, so going back to the question can restore
 * earlier picks. validate() checks that no blank is empty, grades the answer, writes the result
 * onto the question and saves it through the database DAO.
 */
package br.com.pelveren.influxdigitalbooks.ui.exercises

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.UnderlineSpan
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
import br.com.pelveren.influxdigitalbooks.data.MultipleAnswer
import br.com.pelveren.influxdigitalbooks.data.Question
import br.com.pelveren.influxdigitalbooks.ui.exercises.adapters.ExerciseDialogRecyclerViewAdapter
import br.com.pelveren.influxdigitalbooks.utils.ActionEditText
import br.com.pelveren.influxdigitalbooks.utils.DictionaryEquivalences
import br.com.pelveren.influxdigitalbooks.utils.KeyboardUtils

import com.google.android.flexbox.FlexboxLayout
import com.google.android.material.snackbar.Snackbar

import java.util.Locale

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent

import org.apache.commons.lang3.StringUtils

/**
 * Constructor callbacks go to nextListener. goBack decides whether the stored picks from the
 * shared map are kept or cleared in loadFields.
 */
class ExerciseFillTheBlanksChoice(val context: Context, val root: LinearLayout, val question: Question,  val helpPath : String, nextListener: NextQuestionInterface, val goBack: Boolean) : ExerciseDialogRecyclerViewAdapter.ItemClickListener {

    val activity = context as Activity
    var listMultipleAnswers = ArrayList<MultipleAnswer>()
    var dictionaryEquivalences = DictionaryEquivalences()
    /**
     * Row of underscores one longer than the longest correct answer. A blank counts as empty
     * exactly when its text equals this string.
     */
    private var txt_underline = ""
    /**
     * Blank TextViews in creation order across all phrases. A blank's position in this list is its
     * key in actualIndexAnswers and its index into correctAnswers.
     */
    private val txtGapList = ArrayList<TextView>()
    private val txtOptionsList = ArrayList<TextView>()
    /**
     * Correct answers flattened across every MultipleAnswer in order, so entry k belongs to the
     * k-th blank.
     */
    private val correctAnswers = ArrayList<String>()
    private var face: Typeface? = ResourcesCompat.getFont(context,R.font.nunito_bold)
    private var nextQuestionListener: NextQuestionInterface? = nextListener

    val view: View = LayoutInflater.from(context).inflate(R.layout.exercise_type_fill_the_blanks_choice, null)

    /**
     * The order matters: loadFields needs listMultipleAnswers filled first, and the built view is
     * attached to root only once it is complete.
     */
    init {
        listMultipleAnswers.addAll(question.multipleanswers)
        initListeners()
        loadFields()
        root.addView(view)
    }

    /**
     * Callback from the dialog adapter: true moves to the next question, false plays the
     * wrong-answer animation. Nothing happens when no listener is set.
     */
    override fun animate(rightOrWrong : Boolean) {
        if (nextQuestionListener != null) {
            if (rightOrWrong){
                nextQuestionListener?.onQuestionNext()
            }else{
                nextQuestionListener?.animateWrong()
            }
        }
    }

    /**
     * Opens the soft keyboard only if it is not already showing, then gives the field focus if it
     * lacks it.
     */
    override fun openKeyboard(edtView : ActionEditText){
        if(!KeyboardVisibilityEvent.isKeyboardVisible(activity))
        {
            KeyboardUtils.showKeyboard(activity,edtView)

        }

        if (!edtView.hasFocus())
            edtView.requestFocus()
    }

    fun initListeners(){
        // The Next button sits outside this exercise's view, so it is found from root's top-level
        // view.
        root.rootView.findViewById<RelativeLayout>(R.id.exercise_main_page_btn_next).setOnClickListener {
            validate()
        }
        // A blank help path hides the help button, so its click handler is never reachable in that
        // case.
        if (helpPath.trim() == "") {
            view.findViewById<ConstraintLayout>(R.id.exercise_type_fill_the_blanks_choice_help).visibility = View.GONE
        }
        view.findViewById<ConstraintLayout>(R.id.exercise_type_fill_the_blanks_choice_help)
            .setOnClickListener {
                if (this@ExerciseFillTheBlanksChoice.nextQuestionListener != null) {
                    nextQuestionListener?.showHelp(this@ExerciseFillTheBlanksChoice.helpPath)
                }
            }
    }

    fun loadFields() {
        // On a fresh visit, earlier picks from another question are dropped. When going back, they
        // stay so preencheRespostaAtual can refill the blanks.
        if(!goBack)
            actualIndexAnswers.clear()
        txt_underline = ""
        // Option chips must exist in txtOptionsList before the blanks are built, because restoring
        // a blank looks up and hides the matching chip.
        val optionsView: View = LayoutInflater.from(context).inflate(R.layout.exercise_type_fill_the_blanks_choice_cell, null)
        val title = optionsView.findViewById<TextView>(R.id.exercise_type_fill_the_blanks_choice_tittle)
        title.text = " "
        loadOptions(question.options, optionsView)
        view.findViewById<LinearLayout>(R.id.exercise_type_fill_the_blanks_choice_body).addView(optionsView)
        var numLineMaior = 0
        for (multipleAnswer in this.listMultipleAnswers) {
            for (answer in multipleAnswer.answers) {
                correctAnswers.add(answer.answer)
                // Finds the longest correct answer. With answers "go" and "went", numLineMaior
                // ends at 4.
                if (answer.answer.uppercase(Locale.getDefault()).length > numLineMaior) {
                    numLineMaior = answer.answer.uppercase(Locale.getDefault()).length
                }
            }
        }
        if(numLineMaior >= 0) {
            // Appends one underscore per pass and stops once i-1 equals numLineMaior. For 4 this
            // gives 5 underscores, and for 0 it gives 1.
            var i = 0
            do {
                txt_underline = "${txt_underline}_"
                i++
            } while (i-1 != numLineMaior)
        }

        for (multipleAnswer in listMultipleAnswers) {
            val questionTitle = multipleAnswer.title
            val strMain = questionTitle
            var numGaps = StringUtils.countMatches(strMain,"[____]")
            val questionView: View = LayoutInflater.from(context).inflate(R.layout.exercise_fill_the_blank_cell_left, null)
            val mainLayout = questionView.findViewById<FlexboxLayout>(R.id.exercise_fill_the_blank_cell_flexbox_phrase)
            // For "[____] is [____]" the pieces are "", " is ", "" and numGaps is 2. A leading
            // marker adds a blank before piece 0. After each non-empty piece a blank is added
            // while numGaps remains, giving blank, " is ", blank.
            val labels: Array<String> = strMain.split(Regex("\\[____]")).toTypedArray()
            if(numGaps > 0) {
                for(i in 0 until labels.size) {
                    if (strMain.startsWith("[____]") && i == 0) {
                        val txtUnderlined = createTxt(txt_underline)
                        // Registers the blank at its future list index, so any stored pick for
                        // that index is shown right away.
                        preencheRespostaAtual(txtGapList.size, txtUnderlined)
                        txtGapList.add(txtUnderlined)
                        mainLayout.addView(txtUnderlined)
                        numGaps--
                    }
                    if (labels[i]!="") {
                        val item = createTxt(labels[i])
                        mainLayout.addView(item)
                        if (numGaps > 0) {
                            val txtUnderlined = createTxt(txt_underline)
                            preencheRespostaAtual(txtGapList.size, txtUnderlined)
                            txtGapList.add(txtUnderlined)
                            mainLayout.addView(txtUnderlined)
                            numGaps--
                        }
                    }
                }
            }else{
                val item = createTxt(labels[0])
                mainLayout.addView(item)
            }
            view.findViewById<LinearLayout>(R.id.exercise_fill_the_blank_activity_view_phrases).addView(questionView)
        }


        for (txt_underl in this.txtGapList) {
            txt_underl.setOnClickListener { view: View ->
                val txt = view as TextView
                // Only filled blanks react. The blank is reset to underscores, the chip stored in
                // its tag reappears, and an existing stored pick is cleared to "" rather than
                // removed.
                if (txt.text != txt_underline) {
                    txt.text = txt_underline
                    txt.background = null
                    val selectedOption: TextView = txt.tag as TextView
                    selectedOption.visibility = View.VISIBLE
                    val index = txtGapList.indexOf(txt_underl)
                    if(actualIndexAnswers.containsKey(index))
                        actualIndexAnswers.put(index, "")

                }
            }
        }
    }

    /**
     * Restores a stored pick into a blank. Stored text carries padding, so it is trimmed before
     * matching a chip. Each chip with that text is linked through the tag and hidden.
     */
    fun preencheRespostaAtual(gapIndice:Int, txtUnderlined:TextView){
        if(actualIndexAnswers.containsKey(gapIndice) && actualIndexAnswers[gapIndice] != ""){
            txtUnderlined.text = putUnderline(actualIndexAnswers[gapIndice]!!)
            txtUnderlined.background = ResourcesCompat.getDrawable(context.resources, R.drawable.shape_fill_the_blank_options, null)
            for(option in txtOptionsList){

                if(option.text.toString()==actualIndexAnswers[gapIndice]!!.trim()) {
                    txtUnderlined.tag = option
                    option.visibility = View.GONE
                }
            }
            txtUnderlined.setCompoundDrawables(null,null,null,null)
        }
    }

    fun loadOptions(options: ArrayList<String>, cell: View) {
        val params = FlexboxLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        // Each chip's order in the flexbox is taken from its position in options.
        for(option in options) {
            val index = options.indexOf(option)
            val view_option = TextView(context)
            view_option.background = ResourcesCompat.getDrawable(context.resources, R.drawable.selector_btn_choose_rewrite, null)
            view_option.setTextColor(ResourcesCompat.getColor(context.resources, R.color.mobileTreiner_BlueDark, null))
            view_option.setPadding(15, 10, 15, 15)

            view_option.text = option
            view_option.gravity = Gravity.CENTER
            view_option.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.font_size_I))
            view_option.typeface = face
            view_option.isSelected = false

            params.order = index
            params.setMargins(5, 5, 5, 5)
            view_option.layoutParams = params
            cell.findViewById<FlexboxLayout>(R.id.exercise_type_fill_the_blanks_choice_flexbox_options).addView(view_option)
            view_option.tag=option
            txtOptionsList.add(view_option)

            // A chip tap fills the first empty blank in txtGapList order, links that blank to the
            // chip, hides the chip and stores the padded text under the blank's index. When no
            // blank is empty, nothing changes.
            view_option.setOnClickListener { view1: View ->
                val txtOptionView = view1 as TextView


                for(txt in txtGapList) {
                    if(txt.text.toString() == txt_underline) {
                        txt.text = putUnderline(txtOptionView.text.toString())
                        txt.background = ResourcesCompat.getDrawable(context.resources, R.drawable.shape_fill_the_blank_options, null)
                        txt.tag = txtOptionView
                        txtOptionView.visibility = View.GONE
                        txt.setCompoundDrawables(null,null,null,null)
                        val index = txtGapList.indexOf(txt)
                        actualIndexAnswers.put(index, txt.text.toString())
                        break
                    }
                }
            }

        }
    }

    /**
     * Centres text within the blank's width by adding numSpace+1 spaces, alternating front and
     * back. With 6 underscores and "cat", numSpace is 4 and five spaces are added, three in front
     * and two behind, giving "   cat  ". The result is always longer than txt_underline, so a
     * filled blank never reads as empty. Text longer than the underscores is underlined without
     * padding.
     */
    fun putUnderline(text:String):SpannableStringBuilder{
        var textSpace =text
        if(txt_underline.length >= text.length) {
            val numSpace = txt_underline.length - text.length+1

            // Pad with spaces on alternating sides so the text fills the gap width
            for(i in 0..numSpace) {
                textSpace = if (i == 0 || i % 2 == 0)
                    " $textSpace"
                else
                    "$textSpace "
            }
        }


        val spannableStringBuilder = SpannableStringBuilder(textSpace)
        val underlineSpan = UnderlineSpan()
        spannableStringBuilder.setSpan(underlineSpan, 0, textSpace.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannableStringBuilder
    }

    /**
     * Gives phrase pieces and blanks the same font, colour and size as the option chips, sized to
     * their content for the flexbox.
     */
    fun createTxt(txt:String) : TextView{
        val item = TextView(context)
        val params = FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        item.layoutParams = params
        item.typeface = face
        item.setTextColor(ResourcesCompat.getColor(context.resources, R.color.mobileTreiner_BlueDark, null))
        item.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.font_size_I))
        item.text= txt
        return item
    }

    fun validate() {
        var validForm = true

        // Stops at the first empty blank. Grading is then skipped, but the question is still saved
        // below.
        for(txt_underl in txtGapList) {
            if(txt_underl.text.toString() == txt_underline)
            {
                Snackbar.make(root, "Selecione uma das opções.", Snackbar.LENGTH_SHORT).show()
                validForm = false
                break
            }
        }
        /////// Validação

        if(validForm) {


            // The saved answer is the bold phrase titles, each followed by "</br>", then "+|+" and
            // the text of each blank checked.
            var resposta = "<b>"
            for(a in listMultipleAnswers) {
                resposta += (a.title + "</br>")
            }
            resposta += "</b>"

            // all() stops at the first wrong blank, so resposta only holds blank texts up to and
            // including it. Blanks are compared with their correct answers after diacritical marks
            // are removed and the text is lowercased.
            val correct = txtGapList.all { txt ->
                resposta += ("+|+" + txt.text)
                br.com.pelveren.influxportaldoaluno.utils.StringUtils.removeDiacriticalMarks(txt.text.toString()).lowercase(Locale.getDefault()) ==
                    br.com.pelveren.influxportaldoaluno.utils.StringUtils.removeDiacriticalMarks(correctAnswers[txtGapList.indexOf(txt)]).lowercase(Locale.getDefault())
            }

            if(correct) {
                question.lastAnswer = resposta
                question.correct = true
                performNext()
            }else {
                // A wrong try replaces the stored answer only if none exists or the stored one was
                // not correct, while correct is set to false either way.
                if(question.lastAnswer.isNullOrEmpty() || !question.correct) {
                    question.lastAnswer = resposta
                }
                question.correct = false
                nextQuestionListener!!.animateWrong()
            }
        }
        val db = AppDatabase.getAppDatabase(context)
        db.questionDao().upsert(question)
    }

    fun performNext() {
        if (nextQuestionListener != null) {
            nextQuestionListener?.onQuestionNext()
        }
    }

    /**
     * Returns the same question object that validate updates.
     */
    override fun getQuestionToSave(): Question {
        return question
    }

    companion object {
        /**
         * Shared by all instances because it lives in the companion, mapping blank index to the
         * padded text shown there. A blank reset by a tap holds "" rather than losing its key.
         */
        private var actualIndexAnswers = HashMap<Int, String>()
    }
}
