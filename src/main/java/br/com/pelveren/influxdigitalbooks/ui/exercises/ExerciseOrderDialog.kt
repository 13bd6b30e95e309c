/*
 * Shows an ordering exercise inside the given LinearLayout. Construction inflates the layout,
 * wires the next and help buttons, builds or restores the item order and attaches drag support,
 * and only then adds the view to root. The item list lives in question.multipleanswers and in one
 * adapter kept in the companion object, so a later instance built with goBack reuses the order
 * left by an earlier one. Pressing next runs validate, which records the answer on question,
 * stores it and tells the listener to advance or to show a wrong answer.
 */
package br.com.pelveren.influxdigitalbooks.ui.exercises

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.pelveren.influxdigitalbooks.R
import br.com.pelveren.influxdigitalbooks.data.AppDatabase
import br.com.pelveren.influxdigitalbooks.data.ComputeAnswer
import br.com.pelveren.influxdigitalbooks.data.MultipleAnswer
import br.com.pelveren.influxdigitalbooks.data.Question
import br.com.pelveren.influxdigitalbooks.ui.exercises.adapters.ExerciseDialogRecyclerViewAdapter
import br.com.pelveren.influxdigitalbooks.ui.exercises.adapters.OrderDialogRecyclerViewAdapter
import br.com.pelveren.influxdigitalbooks.ui.exercises.helper.OnStartDragListener
import br.com.pelveren.influxdigitalbooks.ui.exercises.helper.SimpleItemTouchHelperCallback
import br.com.pelveren.influxdigitalbooks.utils.ActionEditText
import br.com.pelveren.influxdigitalbooks.utils.DictionaryEquivalences
import br.com.pelveren.influxdigitalbooks.utils.KeyboardUtils

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent

class ExerciseOrderDialog constructor(val context: Context, val root: LinearLayout, val question: Question, val helpPath: String, nextListener: NextQuestionInterface, val goBack: Boolean) : ExerciseDialogRecyclerViewAdapter.ItemClickListener,
    OnStartDragListener {
    private var noOptionsDialog: Boolean = false
    private lateinit var mItemTouchHelper: ItemTouchHelper

    var listComputeAnswer: ArrayList<ComputeAnswer> = ArrayList()

    /**
     * Throws ClassCastException at construction if context is not an Activity; the keyboard
     * helpers need the Activity.
     */
    val activity: Activity = context as Activity
    var dictionaryEquivalences: DictionaryEquivalences = DictionaryEquivalences()

    private var txt_underline = ""

    private var txtGapList: ArrayList<TextView> = ArrayList()

    private var correctAnswers: ArrayList<String> = ArrayList()

    private var face: Typeface? = ResourcesCompat.getFont(context, R.font.nunito_bold)

    private var nextQuestionListener: NextQuestionInterface? = nextListener

    /**
     * Inflated without a parent, so it stays off screen until init adds it to root after listeners
     * and list are ready.
     */
    val view: View = LayoutInflater.from(context).inflate(R.layout.exercise_order_dialog, null)

    init{
        initListeners()
        loadFields()

        root.addView(view)
    }


    /**
     * True advances to the next question and false plays the wrong-answer animation; nothing
     * happens when no listener is set.
     */
    override fun animate(rightOrWrong: Boolean) {
        nextQuestionListener?.let {
            if (rightOrWrong){
                it.onQuestionNext()
            } else {
                it.animateWrong()
            }
        }
    }

    override fun getQuestionToSave(): Question {
        return question
    }

    /**
     * Shows the keyboard only when it is not already visible, then gives edtView focus if it lacks
     * it, so an open keyboard is left as it is.
     */
    override fun openKeyboard(edtView: ActionEditText) {
        if (!KeyboardVisibilityEvent.isKeyboardVisible(activity))
        {
            KeyboardUtils.showKeyboard(activity, edtView)
        }
        if (!edtView.hasFocus())
            edtView.requestFocus()
    }

    fun initListeners() {
        // The next button is looked up from the top of root's hierarchy, so root must already sit
        // in a hierarchy that contains it; each new instance replaces the previous click listener.
        root.rootView.findViewById<RelativeLayout>(R.id.exercise_main_page_btn_next).setOnClickListener { validate() }

        // An empty or whitespace-only help path hides the help button.
        if (helpPath.trim() == ""){
            view.findViewById<ConstraintLayout>(R.id.exercise_order_dialog_help).visibility = View.GONE
        }
        view.findViewById<ConstraintLayout>(R.id.exercise_order_dialog_help).setOnClickListener {
            nextQuestionListener?.showHelp(helpPath)
        }

    }

    companion object {
        /**
         * Shared by every instance; a non-goBack load must have set it before any goBack load
         * reads it.
         */
        private lateinit var mAdapter: OrderDialogRecyclerViewAdapter
    }

    fun loadFields() {
        view.findViewById<RecyclerView>(R.id.exercise_order_dialog_activity_recyclerview).apply {
            layoutManager = LinearLayoutManager(context)
        }

        //sort dos itens movíveis, esquerda e direita devem ser misturados
        if (!goBack){
            var dragItems = ArrayList<MultipleAnswer>()
            var fixedItems = ArrayList<MultipleAnswer>()
            for (item in question.multipleanswers){
                // Items whose fixed is "0" can be dragged; any other value counts as fixed.
                if(item.fixed == "0"){
                    dragItems.add(item)
                } else {
                    fixedItems.add(item)
                }
            }

            //embaralha movíveis
            dragItems.shuffle()

            //junta com itens fixos
            fixedItems.addAll(dragItems)

            //alterna itens esquerda e direita
            var list_left = ArrayList<MultipleAnswer>()
            var list_right = ArrayList<MultipleAnswer>()
            // Within each side, fixed items come first, then the shuffled draggable ones; any side
            // other than "L" goes to the right list.
            for (item in fixedItems){
                if (item.side == "L")
                    list_left.add(item)
                else
                    list_right.add(item)
            }

            val finalList = ArrayList<MultipleAnswer>()
            var left_pos = 0
            var right_pos = 0
            // Starting as if the last pick was right makes the list open with a left item. Each
            // pass takes from the side opposite the last, or from the other side once that one is
            // used up; left L1,L2,L3 and right R1 give L1,R1,L2,L3. The loop runs once per answer,
            // and the two lists hold exactly that many items.
            var lastWasRight = true

            for (i in 0..question.multipleanswers.size-1){
                if (lastWasRight){
                    if (left_pos < list_left.size){
                        finalList.add(list_left[left_pos])
                        left_pos++
                        lastWasRight = false
                        continue
                    } else if (right_pos < list_right.size){
                        finalList.add(list_right[right_pos])
                        right_pos++
                        lastWasRight = true
                        continue
                    }
                } else {
                    if (right_pos < list_right.size){
                        finalList.add(list_right[right_pos])
                        right_pos++
                        lastWasRight = true
                        continue
                    } else if (left_pos < list_left.size){
                        finalList.add(list_left[left_pos])
                        left_pos++
                        lastWasRight = false
                        continue
                    }
                }
            }
            // The question's own list is refilled in place with the interleaved order, and the
            // adapter is built on it.
            question.multipleanswers.clear()
            question.multipleanswers.addAll(finalList)

            mAdapter = OrderDialogRecyclerViewAdapter(context, this, question.multipleanswers)
        } else {
            // returning to this question keeps the order the user left in the adapter
            question.multipleanswers = mAdapter.getmOptions() as ArrayList<MultipleAnswer>
        }
        view.findViewById<RecyclerView>(R.id.exercise_order_dialog_activity_recyclerview).apply {
            adapter = mAdapter
        }

        // Dragging is handled by an ItemTouchHelper bound to the adapter; onStartDrag below does
        // not start drags itself.
        val callback: ItemTouchHelper.Callback = SimpleItemTouchHelperCallback(
            mAdapter
        )
        mItemTouchHelper = ItemTouchHelper(callback)
        mItemTouchHelper.attachToRecyclerView(view.findViewById<RecyclerView>(R.id.exercise_order_dialog_activity_recyclerview))
    }

    /**
     * The answer is right only if every item's position in question.multipleanswers equals the
     * order stored in its first answer. The saved text is each item as "side - title" joined by
     * "+|+", e.g. "L - A+|+R - B".
     */
    fun validate(){
        var isRight = true
        var totalAnswer = ""
        for (order in question.multipleanswers){
            if (totalAnswer.isNotEmpty())
                totalAnswer += "+|+"

            totalAnswer += order.side + " - " + order.title

            val correctIndex = question.multipleanswers.indexOf(order)
            // Each item needs at least one entry in answers, or get(0) throws.
            val currentIndex = order.answers.get(0).order

            if (correctIndex != currentIndex){
                isRight = false
            }
        }

        if (isRight) {
            question.lastAnswer = totalAnswer
            question.correct = true

            performNext()
        } else{
            // A wrong attempt overwrites lastAnswer only when none is stored or the question was
            // not already right, so an earlier correct text is kept while correct turns false.
            if (question.lastAnswer.isNullOrEmpty() || !question.correct)
                question.lastAnswer = totalAnswer

            question.correct = false

            // A null listener throws here.
            nextQuestionListener!!.animateWrong()
        }

        // Saved after both outcomes, on the thread that called validate.
        AppDatabase.getAppDatabase(context).questionDao().upsert(question)
    }

    fun performNext(){
        nextQuestionListener?.let {
            it.onQuestionNext()
        }
    }

    /**
     * Required by OnStartDragListener but does nothing here.
     */
    override fun onStartDrag(viewHolder: RecyclerView.ViewHolder) {
    }
}
