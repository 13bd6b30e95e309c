/*
 * Shows a dialog exercise as a list of speech parts, each drawn as a left or right bubble
 * according to its side, where the user types an answer under an optional statement. Each row's
 * edit field writes its text back into its DialogPart, so the list stays the one record of what
 * was typed, which field has focus and which parts are marked blank or wrong. The host must call
 * setClickListener before binding or validating, because it opens the keyboard, runs the result
 * animation and supplies the Question to store. nextValidate first sends the user to the first
 * blank part, and only once none is blank does it check every part, save the Question through the
 * database and report the outcome.
 */
package br.com.pelveren.influxdigitalbooks.ui.exercises.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import br.com.pelveren.influxdigitalbooks.R
import br.com.pelveren.influxdigitalbooks.data.AppDatabase
import br.com.pelveren.influxdigitalbooks.data.Book
import br.com.pelveren.influxdigitalbooks.data.DialogPart
import br.com.pelveren.influxdigitalbooks.data.Question
import br.com.pelveren.influxdigitalbooks.utils.ActionEditText
import br.com.pelveren.influxdigitalbooks.utils.DictionaryEquivalences
import br.com.pelveren.influxdigitalbooks.utils.LanguageUtils

/**
 * Rows are built from mData in place, so the flags set here stay on the caller's DialogPart
 * objects; book only picks the language of the answer hint.
 */
class ExerciseDialogRecyclerViewAdapter(private val ctx: Context, private val mData: MutableList<DialogPart>,
                                        private val book: Book? = null) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View type for parts whose side is "L"; every other side gets TYPE_RIGHT.
     */
    private var TYPE_LEFT = 0
    private val TYPE_RIGHT = 1
    private var placeDP = 0f

    /**
     * Public list of answer fields for callers to fill or read; the adapter never adds to it.
     */
    var listEdtAnswer = ArrayList<ActionEditText>()

    /**
     * Matcher used by validate to compare a typed answer with each accepted alternative.
     */
    var dictionaryEquivalences = DictionaryEquivalences()

    private val mInflater: LayoutInflater = LayoutInflater.from(ctx)
    /**
     * Marker drawn at the end of an answer field that nextValidate found blank.
     */
    val dr: Drawable = ResourcesCompat.getDrawable(
        ctx.getResources(),
        R.drawable.indicator_input_error, null
    )!!

    init {
        // setCompoundDrawables draws a drawable only within its bounds, so they are set once here
        // to the drawable's own size.
        dr.setBounds(0, 0, dr.intrinsicWidth, dr.intrinsicHeight)
    }


    // inflates the row layout from xml when needed
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val view: View
        // getItemViewType decides which of the two cell layouts is inflated.
        if (viewType == TYPE_LEFT) {
            view = mInflater.inflate(R.layout.exercise_dialog_cell_left, parent, false)
            return ViewHolderLeft(view)
        } else {
            view = mInflater.inflate(R.layout.exercise_dialog_cell_right, parent, false)
            return ViewHolderRight(view)
        }
    }

    // binds the data to the view and textView in each row
    @SuppressLint("UseCompatLoadingForDrawables")
    override fun onBindViewHolder(holder1: RecyclerView.ViewHolder, position: Int) {
        val data = mData.get(position)
        if (holder1 is ViewHolderLeft) {
            holder1.txtTitle.setText(data.name)
            // The delay of 0 posts the call after the current bind, so the keyboard opens for a
            // field that is already laid out; mClickListener must be set by then.
            if (data.shouldBeFocused)
                Handler().postDelayed({
                    mClickListener!!.openKeyboard(holder1.edtAnswer)
                }, 0L)
            // The watcher is already attached, so this setText runs afterTextChanged, which may
            // copy the text back and, for non-empty text, clear isbeenValidated before it is read
            // below.
            holder1.edtAnswer.setText(mData[position].userAnswer)
            // Keeps a link to the field so nextValidate can focus this part later.
            data.edtView = holder1.edtAnswer
            // A part with a statement shows it, and hides the answer area when it expects no
            // answer; a part without a statement always shows the answer area.
            if (data.enunciated != "") {
                holder1.viewQuestion.visibility = View.VISIBLE
                holder1.edtQuestion.setText(data.enunciated)
                if (data.answer != "")
                    holder1.viewAnswer.visibility = View.VISIBLE
                else
                    holder1.viewAnswer.visibility = View.GONE
            }
            else {
                holder1.viewQuestion.visibility = View.GONE
                holder1.edtQuestion.setText("")
                holder1.viewAnswer.visibility = View.VISIBLE
            }

            // isbeenValidated marks a blank answer found by nextValidate; the marker stays until
            // the user types.
            if (data.isbeenValidated)
                holder1.edtAnswer.setCompoundDrawables(null, null, dr, null)
            else
                holder1.edtAnswer.setCompoundDrawables(null, null, null, null)
            if (!data.isWrong) {
                holder1.txtError.visibility = View.GONE
                holder1.txtError.setText("")
            } else {
                holder1.txtError.visibility = View.VISIBLE
                var shownAnswer = data.answer.replace("{{*}}", "(.*)")
                if (shownAnswer.indexOf("|") == -1)
                    holder1.txtError.setText(shownAnswer)
                else
                    holder1.txtError.setText(shownAnswer.substring(0, shownAnswer.indexOf("|")))
            }
        } else if (holder1 is ViewHolderRight) {
            // Same binding rules as the left cell.
            holder1.txtTitle.setText(data.name)
            if (data.shouldBeFocused)
                Handler().postDelayed({
                    mClickListener!!.openKeyboard(holder1.edtAnswer)
                }, 0L)
            holder1.edtAnswer.setText(mData[position].userAnswer)
            data.edtView = holder1.edtAnswer

            if (data.enunciated != "") {
                holder1.viewQuestion.visibility = View.VISIBLE
                holder1.edtQuestion.setText(data.enunciated)
                if (data.answer != "")
                    holder1.viewAnswer.visibility = View.VISIBLE
                else
                    holder1.viewAnswer.visibility = View.GONE
            }
            else {
                holder1.viewQuestion.visibility = View.GONE
                holder1.edtQuestion.setText("")
                holder1.viewAnswer.visibility = View.VISIBLE
            }

            if (data.isbeenValidated)
                holder1.edtAnswer.setCompoundDrawables(null, null, dr, null)
            else
                holder1.edtAnswer.setCompoundDrawables(null, null, null, null)
            if (!data.isWrong) {
                holder1.txtError.visibility = View.GONE
                holder1.txtError.setText("")
            } else {
                holder1.txtError.visibility = View.VISIBLE
                var shownAnswer = data.answer.replace("{{*}}", "(.*)")
                if (shownAnswer.indexOf("|") == -1)
                    holder1.txtError.setText(shownAnswer)
                else
                    holder1.txtError.setText(shownAnswer.substring(0, shownAnswer.indexOf("|")))
            }
        }
    }

    // total number of rows
    override fun getItemCount(): Int {
        return mData.size
    }


    // stores and recycles views as they are scrolled off screen
    inner class ViewHolderLeft(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnFocusChangeListener,
        TextWatcher {
        /**
         * The fields below are looked up once per holder and reused when the holder is recycled.
         */
        var edtQuestion: ActionEditText
        var viewQuestion: ConstraintLayout
        var edtAnswer: ActionEditText
        var viewAnswer: ConstraintLayout
        var txtError: TextView
        var txtTitle: TextView


        init {
            edtQuestion = itemView.findViewById<ActionEditText>(R.id.exercise_dialog_answer_activity_edt_question)
            viewQuestion = itemView.findViewById<ConstraintLayout>(R.id.exercise_dialog_answer_activity_rel_question)
            edtAnswer = itemView.findViewById<ActionEditText>(R.id.exercise_dialog_answer_activity_edt_answer)
            viewAnswer = itemView.findViewById<ConstraintLayout>(R.id.exercise_dialog_answer_activity_rel_answer)
            txtError = itemView.findViewById<TextView>(R.id.exercise_dialog_answer_activity_error)
            txtTitle = itemView.findViewById<TextView>(R.id.exercise_dialog_answer_activity_title)
            // The holder is its own focus listener and watcher, so every rebind keeps the same
            // listeners.
            edtAnswer.onFocusChangeListener = this
            edtAnswer.addTextChangedListener(this)
            edtAnswer.setHint(LanguageUtils.getWriteHereText(book))
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable?) {
            // adapterPosition is -1 while the holder is not bound to a position, so the check
            // keeps edits from reaching a wrong or missing item.
            if (adapterPosition >= 0 && adapterPosition < mData.size) {
                mData[adapterPosition].userAnswer = edtAnswer.text.toString()
                // Any typed text clears the blank marker; deleting back to empty leaves it off
                // until the next nextValidate.
                if (s!!.length > 0) {
                    edtAnswer.setCompoundDrawables(null, null, null, null)
                    mData[adapterPosition].isbeenValidated = false
                }
            }
        }

        override fun onFocusChange(v: View?, hasFocus: Boolean) {
            if (hasFocus) {
                // Only one part keeps shouldBeFocused, so a rebind reopens the keyboard just on
                // the field the user chose.
                clearFocusTag()
                if (adapterPosition >= 0 && adapterPosition < mData.size) {
                    mData[adapterPosition].shouldBeFocused = true
                    // Records the focused field so callers can reach the current input through
                    // edtSelected.
                    edtSelected = v as ActionEditText
                }
            }
        }

    }

    inner class ViewHolderRight(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var edtQuestion: ActionEditText
        var viewQuestion: ConstraintLayout
        var edtAnswer: ActionEditText
        var viewAnswer: ConstraintLayout
        var txtError: TextView
        var txtTitle: TextView


        init {
            edtQuestion = itemView.findViewById<ActionEditText>(R.id.exercise_dialog_answer_activity_edt_question)
            viewQuestion = itemView.findViewById<ConstraintLayout>(R.id.exercise_dialog_answer_activity_rel_question)
            edtAnswer = itemView.findViewById<ActionEditText>(R.id.exercise_dialog_answer_activity_edt_answer)
            viewAnswer = itemView.findViewById<ConstraintLayout>(R.id.exercise_dialog_answer_activity_rel_answer)
            txtError = itemView.findViewById<TextView>(R.id.exercise_dialog_answer_activity_error)
            txtTitle = itemView.findViewById<TextView>(R.id.exercise_dialog_answer_activity_title)
            edtAnswer.setHint(LanguageUtils.getWriteHereText(book))
            // Same focus and text handling as ViewHolderLeft, given as anonymous listeners.
            edtAnswer.onFocusChangeListener =
                View.OnFocusChangeListener { view, hasFocus ->
                    if (hasFocus) {
                        clearFocusTag()
                        if (adapterPosition >= 0 && adapterPosition < mData.size) {
                            mData[adapterPosition].shouldBeFocused = true
                            edtSelected = view as ActionEditText
                        }
                    }
                }
            edtAnswer.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable?) {
                    if (adapterPosition >= 0 && adapterPosition < mData.size) {
                        mData[adapterPosition].userAnswer = edtAnswer.text.toString()
                        if (s!!.length > 0) {
                            edtAnswer.setCompoundDrawables(null, null, null, null)
                            mData[adapterPosition].isbeenValidated = false
                        }
                    }
                }
            })
        }
    }

    /**
     * Last answer field that took focus, set by either holder type.
     */
    var edtSelected: ActionEditText? = null
    private var viewSelected: ConstraintLayout? = null

    override fun getItemViewType(position: Int): Int {
        // Any side other than "L", null included, is drawn as a right cell.
        if (mData.get(position).side == "L")
            return TYPE_LEFT
        return TYPE_RIGHT
    }

    // allows clicks events to be caught
    private var mClickListener: ItemClickListener? = null
    /**
     * Must be called before rows with shouldBeFocused are bound and before nextValidate runs.
     */
    fun setClickListener(itemClickListener: ItemClickListener) {
        this.mClickListener = itemClickListener
    }


    /**
     * Runs in two phases: if any part that expects an answer is still blank, it only marks the
     * first one and returns the user there; otherwise it grades all parts and stores the result.
     */
    fun nextValidate(recyl: RecyclerView) {
        var toValidate = false
        for (data in mData) {
            // The break below stops at the first blank, so one call marks at most one part.
            if (data.answer != "" && ((data.userAnswer == null || data.userAnswer == ""))) { //marca a primeira resposta ainda em branco
                val position = mData.indexOf(data)
                data.isbeenValidated = true
                notifyItemChanged(position)
                recyl.scrollToPosition(position)
                if (mClickListener != null)
                    // The 400 ms wait gives the scroll and rebind time to finish before the field
                    // is focused.
                    Handler().postDelayed({
                        mClickListener!!.openKeyboard(data.edtView)
                    }, 400L)
                toValidate = true
                break
            }
        }
        if (!toValidate) {
            // Reached only when nothing is blank; this needs a listener, which supplies the
            // Question the result goes into.
            val questionToSave = mClickListener!!.getQuestionToSave()
            var correct = true
            var isFirstWrongRemaining = true
            var firstWrongRemainingIndex = -1
            var lastAnswer = ""
            for (data in mData) {
                if (lastAnswer.isNotEmpty())
                    lastAnswer += "+|+"
                // Builds one string of all parts joined by "+|+"; for L/"Hi"/"Hello" then
                // R/""/"Bye" it gives "<b>L - Hi</b></br>Hello+|+<b>R - </b></br>Bye".
                lastAnswer += "<b>" + data.side + " - " + data.enunciated + "</b></br>" + data.userAnswer
                if (data.answer != "") {  //valida todas
                    val answerWrong = validate(data)
                    if (answerWrong)
                        correct = false
                    // Only the first wrong part is remembered, as the place to scroll to.
                    if (answerWrong && isFirstWrongRemaining) {
                        isFirstWrongRemaining = false
                        firstWrongRemainingIndex = mData.indexOf(data)
                    }
                }
            }
            // Redraws every row so each part's new isWrong state shows or hides its error text.
            notifyDataSetChanged()
            if (correct) { //todas as respostas estão corretas
                questionToSave.correct = true
                questionToSave.lastAnswer = lastAnswer
                saveQuestion(questionToSave)
                mClickListener!!.animate(true)
            }
            else if (firstWrongRemainingIndex != -1) { //acontece caso tenha alguma pergunta errada
                recyl.scrollToPosition(firstWrongRemainingIndex)
                if (mClickListener != null) {
                    // A wrong attempt is saved only when nothing was stored before or the stored
                    // result was already wrong, so a stored correct result is not overwritten.
                    if (questionToSave.lastAnswer.isNullOrEmpty() || !questionToSave.correct) {
                        questionToSave.lastAnswer = lastAnswer
                        questionToSave.correct = false
                     saveQuestion(questionToSave)
                    }

                    // Focus and the wrong-answer animation wait 400 ms for the scroll to settle.
                    Handler().postDelayed({
                        mClickListener!!.openKeyboard(mData.get(firstWrongRemainingIndex).edtView)
                        mClickListener!!.animate(false)
                    }, 400L)
                }
            }
        }
    }

    /**
     * upsert inserts the Question or replaces the stored row for it, on the calling thread.
     */
    private fun saveQuestion(question: Question){
        AppDatabase.getAppDatabase(ctx).questionDao().upsert(question)
    }

    /**
     * Returns true when the answer is wrong; it tries each "|"-separated alternative from last to
     * first and stops at the first one verifyExpressionsE accepts, setting isWrong to match.
     */
    fun validate(data: DialogPart): Boolean {
        var ret = true
        var exps = ArrayList<String>()
        exps.addAll(data.answer.split("|"))
        for (i in exps.size - 1 downTo 0) {
            if (dictionaryEquivalences.verifyExpressionsE(data.userAnswer, exps[i])) {
                data.isWrong = false
                return false
            }
        }
        data.isWrong = true
        return ret
    }

    /**
     * Resets the focus flag on every part before one field claims it.
     */
    fun clearFocusTag() {
        for (data in mData) {
            data.shouldBeFocused = false
        }
    }

    /**
     * Callbacks the host supplies: opening the keyboard on a field, playing the result animation
     * (true for correct) and giving the Question that nextValidate saves.
     */
    interface ItemClickListener {
        fun openKeyboard(edtView: ActionEditText)
        fun animate(rightOrWrong : Boolean)
         fun getQuestionToSave() : Question
    }
}
