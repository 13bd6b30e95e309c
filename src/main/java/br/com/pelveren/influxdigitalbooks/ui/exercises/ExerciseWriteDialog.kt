/*
 * Builds a dialog exercise whose lines are shown in a vertical RecyclerView, and serves as the
 * adapter's callback target. Construction copies the dialog parts into the adapter's list and
 * flags the first part that has an answer for focus. Pressing the host page's Next button hands
 * validation to the adapter's nextValidate. The adapter then reports back through animate, which
 * advances or plays the wrong-answer animation, through openKeyboard, and through
 * getQuestionToSave.
 */
package br.com.pelveren.influxdigitalbooks.ui.exercises

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout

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

import kotlinx.android.synthetic.main.exercise_type_write_dialog.view.*

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent

class ExerciseWriteDialog(
    val context: Context,
    val root: LinearLayout,
    val question: Question,
    val helpPath: String,
    nextListener: NextQuestionInterface,
    val book: Book? = null
) : ExerciseDialogRecyclerViewAdapter.ItemClickListener {

    val activity: Activity
    var listDialogParts: ArrayList<DialogPart>
    var dictionaryEquivalences = DictionaryEquivalences()
    private var nextQuestionListener: NextQuestionInterface? = null
    val view: View
    private val adapter: ExerciseDialogRecyclerViewAdapter

    init {
        activity = context as Activity
        // addAll copies references, so the adapter's list and question.dialogparts share the same
        // DialogPart objects and the flag set below is visible to the adapter.
        listDialogParts = arrayListOf()
        nextQuestionListener = nextListener
        listDialogParts.addAll(question.dialogparts)
        // Only the first part with a non-empty answer is flagged: for answers "", "yes", "no",
        // only the second part gets shouldBeFocused, and if every answer is empty none does.
        for (dialog in question.dialogparts) {
            if (dialog.answer != "") {
                question.dialogparts[question.dialogparts.indexOf(dialog)].shouldBeFocused = true
                break
            }
        }

        view = LayoutInflater.from(this.context).inflate(R.layout.exercise_type_write_dialog, null)
        adapter = ExerciseDialogRecyclerViewAdapter(context, listDialogParts, book)
        adapter.setClickListener(this)
        view.exercise_type_write_dialog_recyclerview.layoutManager =
            object : LinearLayoutManager(context, RecyclerView.VERTICAL, false) {
            }

        view.exercise_type_write_dialog_recyclerview.adapter = adapter
        root.addView(view)
        initListners()
    }

    /**
     * Returns the same Question instance the exercise was built with, not a copy.
     */
    override fun getQuestionToSave(): Question {
        return question
    }

    /**
     * true advances to the next question and false plays the wrong-answer animation; nothing
     * happens without a listener, and exceptions from onQuestionNext are not caught here.
     */
    override fun animate(rightOrWrong: Boolean) {
        if (nextQuestionListener != null) {
            if (rightOrWrong) {
                nextQuestionListener!!.onQuestionNext()
            } else {
                nextQuestionListener!!.animateWrong()
            }

        }
    }

    /**
     * This opens the keyboard before requesting focus, the reverse of ExerciseWrite's order.
     */
    override fun openKeyboard(edtView: ActionEditText) {
        if (!KeyboardVisibilityEvent.isKeyboardVisible(activity)) {
            KeyboardUtils.showKeyboard(activity, edtView)
        }

        if (!edtView.hasFocus()) {
            edtView.requestFocus()
        }
    }

    fun initListners() {
        root.rootView.findViewById<RelativeLayout>(R.id.exercise_main_page_btn_next)
            .setOnClickListener {
                // The click already arrives on the UI thread, so runOnUiThread runs the validation
                // immediately.
                activity.runOnUiThread {
                    adapter.nextValidate(view.exercise_type_write_dialog_recyclerview)
                }
            }
        if (helpPath.trim() == "") {
            view.exercise_type_write_dialog_help.visibility = View.GONE
        }
        view.exercise_type_write_dialog_help.setOnClickListener {
            if (nextQuestionListener != null) {
                nextQuestionListener!!.showHelp(helpPath)
            }
        }
    }

    fun performNext() {
        if (nextQuestionListener != null) {
            nextQuestionListener!!.onQuestionNext()
        }
    }
}
