/*
 * Builds a dialog-style exercise. It copies the question's dialog parts, flags the first part that
 * has an answer for focus, and inflates a layout whose vertical RecyclerView is driven by
 * ExerciseDialogRecyclerViewAdapter. That layout is then appended to root. The adapter calls back
 * through the ItemClickListener methods for result animation, saving and keyboard handling. The
 * page's Next button hands validation to the adapter, and the outcome reaches
 * NextQuestionInterface.
 */
package br.com.pelveren.influxdigitalbooks.ui.exercises

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.pelveren.influxdigitalbooks.R
import br.com.pelveren.influxdigitalbooks.data.Book
import br.com.pelveren.influxdigitalbooks.data.DialogPart
import br.com.pelveren.influxdigitalbooks.data.Question
import br.com.pelveren.influxdigitalbooks.ui.exercises.adapters.ExerciseDialogRecyclerViewAdapter
import br.com.pelveren.influxdigitalbooks.utils.ActionEditText
import br.com.pelveren.influxdigitalbooks.utils.DictionaryEquivalences
import br.com.pelveren.influxdigitalbooks.utils.KeyboardUtils

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent

class ExerciseChooseOrRewrite(
    val context: Context,
    val root: LinearLayout,
    val question: Question,
    val helpPath: String,
    nextListener: NextQuestionInterface,
    val book: Book? = null
) : ExerciseDialogRecyclerViewAdapter.ItemClickListener {
    /**
     * Throws ClassCastException if the given context is not an Activity.
     */
    val activity = context as Activity
    var listDialogParts = ArrayList<DialogPart>()
    var dictionaryEquivalences: DictionaryEquivalences = DictionaryEquivalences()
    private var nextQuestionListener: NextQuestionInterface? = nextListener
    val view: View
    private val adapter: ExerciseDialogRecyclerViewAdapter

    init {
        listDialogParts.addAll(question.dialogparts)
        // Mark the first part that expects an answer as the one to focus
        for (dialogPart in question.dialogparts) {
            if (dialogPart.answer != "") {
                question.dialogparts[question.dialogparts.indexOf(dialogPart)].shouldBeFocused =
                    true
                break
            }
        }

        view =
            LayoutInflater.from(context).inflate(R.layout.exercise_type_write_dialog, null)
        adapter =
            ExerciseDialogRecyclerViewAdapter(context, listDialogParts, book)
        adapter.setClickListener(this)
        val lm: LinearLayoutManager =
            object : LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) {}
        view.findViewById<RecyclerView>(R.id.exercise_type_write_dialog_recyclerview).layoutManager =
            lm
        view.findViewById<RecyclerView>(R.id.exercise_type_write_dialog_recyclerview).adapter =
            adapter
        root.addView(view)
        initListeners()
    }

    /**
     * true advances to the next question, false plays the wrong-answer animation; with no listener
     * nothing happens.
     */
    override fun animate(isRight: Boolean) {
        nextQuestionListener?.run {
            if (isRight) {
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
     * Shows the keyboard and requests focus only when each is not already the case.
     */
    override fun openKeyboard(edtView: ActionEditText) {
        if (!KeyboardVisibilityEvent.isKeyboardVisible(activity))
            KeyboardUtils.showKeyboard(activity, edtView)
        if (!edtView.hasFocus())
            edtView.requestFocus()
    }

    fun initListeners() {

        // The Next button is found through root.rootView because it sits outside this exercise's
        // inflated layout.
        root.rootView.findViewById<RelativeLayout>(R.id.exercise_main_page_btn_next).setOnClickListener {

            adapter.nextValidate(view.findViewById<RecyclerView>(R.id.exercise_type_write_dialog_recyclerview))

        }

        // A blank or whitespace-only helpPath hides the help control; its click listener is still
        // set below.
        if (helpPath.trim() == "")
            view.findViewById<ConstraintLayout>(R.id.exercise_type_write_dialog_help).visibility =
                View.GONE

        view.findViewById<ConstraintLayout>(R.id.exercise_type_write_dialog_help)
            .setOnClickListener {
                nextQuestionListener?.showHelp(helpPath)
            }
    }


    /**
     * Advances without going through the adapter's validation.
     */
    fun performNext() {
        if (nextQuestionListener != null) {
            nextQuestionListener!!.onQuestionNext()
        }
    }
}
