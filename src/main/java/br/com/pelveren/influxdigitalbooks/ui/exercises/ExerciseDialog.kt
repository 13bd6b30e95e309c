/*
 * Builds a fill-in-the-gap exercise inside the given LinearLayout. Each MultipleAnswer title is
 * split on "[____]" markers into text pieces and underlined gap TextViews, placed in left or right
 * styled cells. Gaps are filled in one of two ways: by tapping shuffled option labels, which hide
 * and are remembered in the gap's tag, or, when neither the question nor the cell has options, by
 * typing into an AlertDialog. The shared companion map keeps each gap's text so a later instance
 * built with goBack restores it. validate, wired to the page's next button, checks every gap is
 * filled, scores, saves the question and notifies the listener.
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
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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

import java.util.Collections
import java.util.HashMap
import java.util.Locale

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent

import org.apache.commons.lang3.StringUtils

/**
 * Acts as the ItemClickListener of ExerciseDialogRecyclerViewAdapter while building and scoring
 * the exercise itself; the constructor attaches the built view to root, so creating an instance is
 * enough to show it.
 */
class ExerciseDialog(
    val context: Context,
    val root: LinearLayout,
    val question: Question,
    val helpPath: String,
    val description: String,
    nextListener: NextQuestionInterface,
    val goBack: Boolean
) : ExerciseDialogRecyclerViewAdapter.ItemClickListener {
    /**
     * One entry per cell that contains at least one gap, in cell order; gaps are looked up here by
     * their position in txtGapList.
     */
    var listComputeAnswer = arrayListOf<ComputeAnswer>()
    /**
     * The cast throws if the given context is not an Activity.
     */
    val activity = context as Activity
    var listMultipleAnswers = arrayListOf<MultipleAnswer>()
    var dictionaryEquivalences = DictionaryEquivalences()
    private var noOptionsDialog = false //Significa que as questoes de dialog virao apenas com respostas digitadas pelo usuario
    /**
     * Placeholder text of an empty gap; a gap counts as empty exactly when its text equals this
     * string, which validate and the option click handler rely on.
     */
    private var txt_underline = ""
    /**
     * Gaps in creation order across all cells; a gap's position here is its key in
     * actualIndexAnswers.
     */
    private val txtGapList = arrayListOf<TextView>()
    /**
     * Labels of both question-level and cell-level options, searched when restoring a saved
     * answer.
     */
    private val txtOptionsList = arrayListOf<TextView>()
    val view: View
    /**
     * May be null if the font cannot be loaded; TextViews then keep their default typeface.
     */
    private var face: Typeface? = ResourcesCompat.getFont(context, R.font.nunito_bold)
    private var nextQuestionListener: NextQuestionInterface? = null

    companion object{
        /**
         * Shared by every ExerciseDialog instance and kept between them; the key is the gap index
         * and the value is the gap's displayed, padded text, or "" after the gap was cleared.
         */
        private var actualIndexAnswers = HashMap<Int, String>()
    }

    /**
     * With no listener set, nothing happens; true moves on to the next question, false plays the
     * wrong-answer animation.
     */
    override fun animate(rightOrWrong: Boolean) {
        nextQuestionListener?.let {
            if (rightOrWrong) it.onQuestionNext()
            else it.animateWrong()
        }
    }

    override fun getQuestionToSave(): Question {
        return question
    }

    /**
     * The keyboard is shown only when it is not already open, then focus is requested if the field
     * lacks it.
     */
    override fun openKeyboard(edtView: ActionEditText) {
        if (!KeyboardVisibilityEvent.isKeyboardVisible(activity)){
            KeyboardUtils.showKeyboard(activity, edtView)
        }
        if (!edtView.hasFocus()) edtView.requestFocus()
    }

    /**
     * Order matters: the answers must be copied and the view inflated before initListeners and
     * loadFields use them, and the listener set before any click can reach it.
     */
    init {
        listMultipleAnswers.addAll(question.multipleanswers)
        val inflater = LayoutInflater.from(context)
        view = inflater.inflate(R.layout.exercise_dialog, null)
        nextQuestionListener = nextListener

        initListeners()
        loadFields()

        root.addView(view)
    }

    fun initListeners(){
        // Looks up the next button in root's whole view hierarchy, so that button must already be
        // in it; each new instance replaces the previous click listener.
        root.rootView.findViewById<RelativeLayout>(R.id.exercise_main_page_btn_next).setOnClickListener { validate() }
        // A blank help path hides the help button instead of giving it a click handler.
        if (helpPath.trim() == "")
            view.findViewById<ConstraintLayout>(R.id.exercise_dialog_help).visibility = View.GONE
        else {
            view.findViewById<ConstraintLayout>(R.id.exercise_dialog_help).setOnClickListener {
                nextQuestionListener?.showHelp(helpPath)
            }
        }
    }

    fun loadFields(){
        // Unless returning to this question, old answers are dropped so no gap is refilled.
        if (!goBack) actualIndexAnswers.clear()

        var txtLength = 0
        txt_underline = ""
        var flexboxOptions = null as View?

        if (question.options.size > 0){
            //Carrega a célula com as opções
            flexboxOptions = LayoutInflater.from(context).inflate(R.layout.exercise_dialog_cell_options, null)
            view.findViewById<LinearLayout>(R.id.exercise_dialog_body).addView(flexboxOptions)
        }

        // Finds the longest answer length; the loop below then writes txtLength + 1 underscores,
        // e.g. answers "go" and "went" give 4, so the placeholder is "_____".
        for (multipleAnswer in listMultipleAnswers)
            if (multipleAnswer.answers != null)
                for (subAnswer in multipleAnswer.answers){
                    if (subAnswer.answer.uppercase(Locale.getDefault()).length > txtLength)
                        txtLength = subAnswer.answer.uppercase(Locale.getDefault()).length
                }

        //Monta a string que será o "grande underline" padrão de tamanho X
        for (i in txtLength downTo 0) { txt_underline = "${txt_underline}_" }

        if (question.options.size > 0){
            //Carrega a célula com as opções
            val options = question.options
            // Safe to unwrap, since the same options check above created flexboxOptions; loading
            // question options before the cells puts them in txtOptionsList in time for
            // preencheRespostaAtual.
            loadOptions(options, flexboxOptions!!)
        }



         // Tratamento de Cada célula da tela
        for (answer in listMultipleAnswers) {

            val sentence = answer.title
            // Only side "L", in any case, gets the left layout with white text; any other value
            // gets the right layout with dark blue text.
            if (answer.side.uppercase(Locale.getDefault()) == "L") {
                //Trata os textos e regras de montagem do template
                val phrases = "\\[____]".toRegex().split(sentence)
                // Example: "I [____] to school" splits into "I " and " to school" with one gap,
                // rendered as text, gap, text.
                var gapQuantity = StringUtils.countMatches(sentence, "[____]")


                //Inflate do Objeto que será anexado a tela
                val inflater = LayoutInflater.from(context)
                val cell = inflater.inflate(R.layout.exercise_dialog_left_cell, null)
                val flexboxPhrase = cell.findViewById<FlexboxLayout>(R.id.exercise_dialog_left_cell_flexbox_phrase)

                 // Trata a montagem da frase para exibição ao usuário
                if (gapQuantity > 0) {
                    val answ = ComputeAnswer()
                    // On the left side, answer strings separated by "|" become several accepted
                    // answers, e.g. "went|gone" accepts either; the right side keeps the whole
                    // string as one answer.
                    answ.correctAnswers.addAll(answer.answer.split("|"))
                    listComputeAnswer.add(answ)

                    // The cell's own options come before its gaps, as on the right side, so that
                    // preencheRespostaAtual finds the option of a restored answer.
                    loadCellOptions(answer, cell)

                    // Coloca a linha com os gaps para exibição ao usuário no layout
                    for (i in phrases.indices) {
                        // A gap precedes the first piece only when the sentence opens with the
                        // marker, where the split gives an empty first piece; otherwise every
                        // non-empty piece is followed by a gap while gaps remain.
                        if (sentence.startsWith("[____]") && i == 0) {
                            val txtUnderlined = createTxt(txt_underline, R.color.white)

                            // txtGapList.size is the index this gap gets once added below, so
                            // restoring must happen before the add.
                            preencheRespostaAtual(
                                txtGapList.size,
                                txtUnderlined
                            )

                            txtGapList.add(txtUnderlined)
                            flexboxPhrase.addView(txtUnderlined)
                            gapQuantity--
                        }

                        if (phrases[i] != "") {
                            flexboxPhrase.addView(createTxt(phrases[i], R.color.white))
                            if (gapQuantity > 0) {
                                val txtUnderlined = createTxt(txt_underline, R.color.white)

                                preencheRespostaAtual(txtGapList.size, txtUnderlined)

                                txtGapList.add(txtUnderlined)
                                flexboxPhrase.addView(txtUnderlined)
                                gapQuantity--
                            }
                        }
                    }

                } else
                    flexboxPhrase.addView(createTxt(phrases[0], R.color.white))

                // Cells are appended below the question-level options in answer order.
                view.findViewById<LinearLayout>(R.id.exercise_dialog_body).addView(cell)
            } else{
                //Trata os textos e regras de montagem do template
                val phrases = "\\[____]".toRegex().split(sentence)
                var gapQuantity = StringUtils.countMatches(sentence, "[____]")


                //Inflate do Objeto que será anexado a tela
                val inflater = LayoutInflater.from(context)
                val cell = inflater.inflate(R.layout.exercise_dialog_right_cell, null)
                val flexboxPhrase = cell.findViewById<FlexboxLayout>(R.id.exercise_dialog_right_cell_flexbox_phrase)

                // Trata a montagem da frase para exibição ao usuário
                if (gapQuantity > 0) {
                    val answ = ComputeAnswer()
                    answ.correctAnswers.add(answer.answer)
                    listComputeAnswer.add(answ)



                    loadCellOptions(answer, cell)


                    // Coloca a linha com os gaps para exibição ao usuário no layout
                    for (i in phrases.indices) {
                        if (sentence.startsWith("[____]") && i == 0) {
                            val txtUnderlined = createTxt(txt_underline, R.color.mobileTreiner_BlueDark)

                            preencheRespostaAtual(txtGapList.size, txtUnderlined)

                            txtGapList.add(txtUnderlined)
                            flexboxPhrase.addView(txtUnderlined)
                            gapQuantity--
                        }

                        if (phrases[i] != "") {
                            flexboxPhrase.addView(createTxt(phrases[i], R.color.mobileTreiner_BlueDark))
                            if (gapQuantity > 0) {
                                val txtUnderlined = createTxt(txt_underline, R.color.mobileTreiner_BlueDark)

                                preencheRespostaAtual(txtGapList.size, txtUnderlined)

                                txtGapList.add(txtUnderlined)
                                flexboxPhrase.addView(txtUnderlined)
                                gapQuantity--
                            }
                        }
                    }

                } else
                    flexboxPhrase.addView(createTxt(phrases[0], R.color.mobileTreiner_BlueDark))

                view.findViewById<LinearLayout>(R.id.exercise_dialog_body).addView(cell)
            }
        }

        //************************ Tratamento para o Quadro GAPs

        //Define a seleção label dos GAPs
        for (txtUnderl in txtGapList) {
            // In typed mode the tag holds the gap index as an Int; in option mode it later holds
            // the chosen option label instead.
            if (noOptionsDialog) {
                txtUnderl.tag = txtGapList.indexOf(txtUnderl)
            }

            // In option mode a tap on a filled gap empties it and shows its option again; in typed
            // mode every tap opens an input dialog.
            txtUnderl.setOnClickListener {
                if(!noOptionsDialog){
                    val txtLabel = it as TextView

                    //Se o gap já possui label preenchida
                    if (txtLabel.text != txt_underline) {
                        //Limpa o gap, voltando a exibir o underline
                        txtLabel.text = txt_underline

                        //Remove o fundo do gap
                        it.setBackground(null)

                        // The entry is blanked only if one exists, so preencheRespostaAtual will
                        // skip this gap.
                        val indexAnswer = txtGapList.indexOf(txtUnderl)
                        if (actualIndexAnswers.containsKey(indexAnswer)) {
                            actualIndexAnswers[indexAnswer] = ""
                        }

                        //seta o Txtview como visivel ao usuário.
                        val tagLabel = it.getTag() as TextView
                        // The gap's tag must be the option label set on selection or restore; that
                        // option becomes selectable again.
                        tagLabel.visibility = View.VISIBLE


                    }
                } else {
                    val input = EditText(context)

                    val builder = AlertDialog.Builder(context)
                    builder.setCancelable(true)

                    // An empty description gives the title "Complement", otherwise "Options"; the
                    // description is the message either way.
                    if (description.isEmpty())
                        builder.setTitle("Complement")
                    else builder.setTitle("Options")

                    builder.setMessage(description)
                    builder.setView(input)

                    builder.setNegativeButton("Cancel") { dialog, _ -> dialog.cancel() }
                    builder.setPositiveButton("OK") { _, _ ->
                        if (input.text.toString().trim() != ""){
                            (it as TextView).text = putUnderline(input.text.toString())
                            // Blank input leaves the gap as it was; otherwise the padded text
                            // becomes both the user answer for the index in the tag and the saved
                            // map entry.
                            try {
                                (listComputeAnswer[it.tag as Int].userAnswers).clear()
                                (listComputeAnswer[it.tag as Int].userAnswers).add((it).text.toString())

                                val indexAnswer = txtGapList.indexOf(txtUnderl)
                                actualIndexAnswers[indexAnswer] = it.text.toString()
                            } catch (e: Exception){}
                        }
                    }

                    val dialog = builder.create()
                    dialog.show()
                }

            }
        }
    }

    /**
     * Restores a gap from actualIndexAnswers when it holds non-empty text, treating gapIndice also
     * as the index into listComputeAnswer, which must already have that entry.
     */
    fun preencheRespostaAtual(gapIndice: Int, txtUnderlined: TextView) {
        if (actualIndexAnswers.containsKey(gapIndice) && actualIndexAnswers.get(gapIndice) != "") {
            txtUnderlined.text = putUnderline(actualIndexAnswers[gapIndice]!!)
            (listComputeAnswer[gapIndice]).userAnswers.clear()
            (listComputeAnswer[gapIndice]).userAnswers.add(actualIndexAnswers[gapIndice]!!)
            for (t in txtOptionsList)
                // Stored text is padded, so it is trimmed before matching option labels; every
                // matching label is hidden and the last one becomes the gap's tag.
                if (t.text.toString() == actualIndexAnswers[gapIndice]!!.trim()) {
                    txtUnderlined.tag = t
                    t.visibility = View.GONE
                }

            // Removes any icons on the gap, as the option click handler does when filling it.
            txtUnderlined.setCompoundDrawables(null, null, null, null)
        }
    }

    /**
     * Shows the cell's own options under it; with none there or on the question, the gaps take
     * typed input.
     */
    private fun loadCellOptions(answer: MultipleAnswer, cell: View) {
        // Cell options go inside the cell; typed mode is chosen only when both the cell and the
        // question have no options, and once set it stays on for this instance.
        if (answer.options != null && answer.options.size > 0) {
            val optionsView = LayoutInflater.from(context).inflate(R.layout.exercise_dialog_cell_options, null)
            loadOptions(answer.options, optionsView)
            cell.findViewById<LinearLayout>(R.id.exercise_dialog_view_phrases).addView(optionsView)
        } else if (question.options == null || question.options.size == 0)
            noOptionsDialog = true
    }

    /**
     * Collections.shuffle reorders the passed list in place, so the caller's question or answer
     * options change order too.
     */
    fun loadOptions (options : ArrayList<String>, cell: View) {
        val flexLayoutParams = FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
         //Embaralha as opções antes de exibi-las
        Collections.shuffle(options)

        for (option in options) {

            // After shuffling, indexOf gives the label's position, or the first position when
            // option texts repeat.
            val indexOf = options.indexOf(option)
             //Essa TextView é o modelo do label que será setada como "option" assim
            // será um label com um layout já trabalhado pelo setBackground.
            val txtLabel = TextView(context)

             txtLabel.background = ResourcesCompat.getDrawable(context.resources, R.drawable.selector_btn_choose_rewrite, null)

            txtLabel.setTextColor(ResourcesCompat.getColor(context.resources, R.color.mobileTreiner_BlueDark, null))
            txtLabel.setPadding(15, 10, 15, 15)
            txtLabel.text = option
            txtLabel.gravity = Gravity.CENTER
            txtLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.font_size_I))
            txtLabel.typeface = face
            txtLabel.isSelected = false

            flexLayoutParams.order = indexOf
            flexLayoutParams.setMargins(5, 5, 5, 5)
            txtLabel.layoutParams = flexLayoutParams
            cell.findViewById<FlexboxLayout>(R.id.exercise_dialog_flexbox_options).addView(txtLabel)
            txtLabel.tag = options.indexOf(option)
            txtOptionsList.add(txtLabel)
            

            // A tapped option fills the first empty gap in txtGapList order, across all cells;
            // with no empty gap the tap does nothing.
            txtLabel.setOnClickListener {
                //Percorre a lista de espaços em branco para encontrar o primeiro vazio
                for (txtUnderl in txtGapList) {
                    if (txtUnderl.text.toString() == txt_underline) {
                        //Preenche o espaço em branco com o label
                        txtUnderl.text = putUnderline((it as TextView).text.toString())

                        try {
                            val indexAnswer = txtGapList.indexOf(txtUnderl)
                            (listComputeAnswer[indexAnswer]).userAnswers.clear()
                            (listComputeAnswer[indexAnswer]).userAnswers.add(it.text.toString())
                        } catch (e: Exception){}

                        //Guarda a opção selecionada na tag do gap
                        txtUnderl.tag = it

                        // The option is hidden while it sits in a gap; clearing that gap uses the
                        // tag set above to show it again.
                        it.visibility = View.GONE
                        //'Reseta' os ícones do gap
                        txtUnderl.setCompoundDrawables(null, null, null, null)

                        val indexAnswer = txtGapList.indexOf(txtUnderl)
                        // The padded text is stored, which is why restoring trims it before
                        // matching options.
                        actualIndexAnswers[indexAnswer] = txtUnderl.text.toString()

                        return@setOnClickListener
                    }
                }
            }
        }
    }

    /**
     * Pads only text no longer than the placeholder, adding one space per loop step, first in
     * front and then alternating; e.g. a 5-underscore placeholder and "go" run 5 steps, giving "
     * go  " of length 7, so a filled gap is never equal to the placeholder.
     */
    fun putUnderline(text : String): SpannableStringBuilder{
        var word = text
        if (txt_underline.length >= word.length){

            //Completa o texto com espaços alternando entre o início e o fim
            for (i in 0..txt_underline.length - word.length + 1){
                word = if (i == 0 || i%2 == 0) " $word"
                else "$word "
            }

        }

        //Responsável por sublinhar o texto
        val content = SpannableStringBuilder(word)
        // The underline spans the whole padded text, so the gap keeps a line as wide as the
        // placeholder.
        content.setSpan(UnderlineSpan(), 0, word.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        return content
    }

    /**
     * Used for both phrase pieces and gaps; color is a color resource id resolved against the
     * context's theme-less resources.
     */
    fun createTxt(text: String, color: Int): TextView {
        val txt = TextView(context)
        txt.layoutParams = FlexboxLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        txt.typeface = face
        txt.setTextColor(ResourcesCompat.getColor(context.resources, color, null))
        txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.font_size_I))
        txt.text = text

        return txt
    }

    /**
     * Stops at the first empty gap with a short Snackbar, whose text depends on the mode, so
     * nothing is scored or saved until every gap is filled.
     */
    fun validate() {
        //Se for uma questão de escrever um complemento a questão não possui labels para selecionar!
        val message = if (noOptionsDialog)
            "Preencha todos os Gaps"
        else "Selecione uma das opções."

        for (textView in txtGapList)
            if (textView.text.toString() == txt_underline) {
                //Tem que checar todos os GAPs
                val mySnackbar = Snackbar.make(root, message, Snackbar.LENGTH_SHORT)
                mySnackbar.show()
                return
            }

        // When the first cell's correct answer is the literal "{{*}}", answers are not compared:
        // every typed answer is joined with "+|+" and the question counts as correct.
        if (listComputeAnswer[0].correctAnswers[0] == "{{*}}"){
            var complementAnswers = ""
            //Montando a String para a leitura dos dados
            for (answer in listComputeAnswer)
                for (compl in answer.userAnswers) {
                    if (complementAnswers.isNotEmpty()) complementAnswers += "+|+"

                    val indexAns = listComputeAnswer.indexOf(answer)
                    val title = if (listComputeAnswer.size < indexAns) listMultipleAnswers[indexAns].title
                    else ""


                    complementAnswers += "<b>$title</b></br>$compl"
                }



            // Saved as HTML-like text with a bold title before each answer.
            question.lastAnswer = complementAnswers
            question.correct = true
            performNext()
        } else {

            // Starts with a bold list of every multiple answer as "side - title", so each user
            // answer below is appended after a "+|+" separator.
            var multipleAnswers = ""
            if (question.multipleanswers != null && question.multipleanswers.isNotEmpty()) {
                multipleAnswers = "<b>"
                for (multipleAnswer in question.multipleanswers) {
                    multipleAnswers += multipleAnswer.side + " - " + multipleAnswer.title + "</br>"
                }
                multipleAnswers += "</b>"
            }

            //Aqui os OPTIONS serão comparados com os CORRECT ANSWERS
            for (answer in listComputeAnswer)
            //Itera o User answers para saber qual foi escolhida
                for (userAnswer in answer.userAnswers) {

                    if (multipleAnswers.isNotEmpty())
                        multipleAnswers += "+|+"
                    val indexAns = listComputeAnswer.indexOf(answer)
                    val title = if (listComputeAnswer.size < indexAns) listMultipleAnswers[indexAns].title
                    else ""

                    multipleAnswers += "<b>$title</b></br>$userAnswer"

                    //Em seguida passa por todos os correct answers para verificar se realmente
                    //é a uma das resposta corretas
                    for (correct in answer.correctAnswers) {
                        // Comparison ignores diacritics and case in the default locale; a cell
                        // scores when any of its user answers matches any accepted answer.
                        if (removeDiacriticalMarks(userAnswer).lowercase(Locale.getDefault()) == removeDiacriticalMarks(correct).lowercase(Locale.getDefault())) {
                            answer.scored = true
                            break
                        }
                    }
                }

            //Verifica se todas as respostas da questão ficaram como corretas
            val scoredAllAlternatives = listComputeAnswer.all { it.scored }
            // Only when every cell scored is the question stored as correct and the next question
            // requested.
            if (scoredAllAlternatives) {
                question.lastAnswer = multipleAnswers
                question.correct = true
                performNext()
            } else {
                //Não sobrescreve uma resposta anterior já marcada como correta
                if (question.lastAnswer.isNullOrEmpty() || !question.correct)
                    question.lastAnswer = multipleAnswers

                question.correct = false
                // Assumes a listener was given; this throws if it is null.
                nextQuestionListener!!.animateWrong()
            }
        }

        // Runs after both correct and wrong scoring, and after onQuestionNext was already called
        // in the correct case.
        AppDatabase.getAppDatabase(context).questionDao().upsert(question)
    }

    /**
     * Does nothing when no listener is set.
     */
    fun performNext() {
        nextQuestionListener?.onQuestionNext()
    }
}
