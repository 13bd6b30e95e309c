/*
 * Shows a list of course units, where each row has a title, an optional subtitle and one inflated
 * child view per lesson. Lesson and exercise taps are passed to a registered ItemClickListener
 * along with the Lesson they belong to. onBindViewHolder rebuilds each row's lesson views on every
 * bind and attaches each Lesson as a view tag, which the click handlers read back. positionFinal
 * and the UnitData.animated flag are shared across binds and decide whether a row plays its
 * fade-and-slide entrance. updateBook swaps the Book used for the exercise label.
 */
package br.com.pelveren.influxportaldoaluno.adapters

import android.animation.ObjectAnimator
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import br.com.pelveren.influxdigitalbooks.R
import br.com.pelveren.influxdigitalbooks.data.Book
import br.com.pelveren.influxdigitalbooks.data.Lesson
import br.com.pelveren.influxdigitalbooks.data.UnitData
import br.com.pelveren.influxdigitalbooks.utils.DimensionUtils
import br.com.pelveren.influxdigitalbooks.utils.LanguageUtils

class LessonRecyclerViewAdapter(// data is passed into the constructor
    private val ctx: Context,
    private val mData: List<UnitData>,
    private var book: Book?
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val mInflater: LayoutInflater
    private var mClickListener: ItemClickListener? = null
    private var viewSelected: ConstraintLayout? = null
    private var positionFinal = -1
    /**
     * The 400dp slide distance in pixels, computed once from ctx. On a density-2 screen this is
     * 800px.
     */
    private var placeDP = DimensionUtils.convertDpToPixel(400f, ctx)
    private var TYPE_LEFT = 0
    private val TYPE_RIGHT = 1

    // inflates the row layout from xml when needed
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Both branches inflate the same row layout and differ only in the holder class.
        return if (viewType == TYPE_LEFT) {
            val view = mInflater.inflate(R.layout.lesson_adapter_details, parent, false)
            ViewHolderLeft(view)
        } else {
            val view = mInflater.inflate(R.layout.lesson_adapter_details, parent, false)
            ViewHolderRight(view)
        }
    }

    // binds the data to the TextView in each row
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val cardData: UnitData = mData[position]
        if (holder is ViewHolderLeft) {
            // Recycled holders still hold the previous unit's lesson views, so without this clear
            // the lessons would pile up across binds.
            holder.linearViewLessons.removeAllViews()
            holder.txtTitleIndex.text = cardData.title
            if (cardData.subtitle.isNullOrEmpty()) {
                holder.txtTitle.setText("")
            } else {
                holder.txtTitle.setText(" - " + cardData.subtitle)
            }
            // Inflates a fresh child view for each lesson, so the bind cost grows with the size of
            // listLesson.
            for (l in cardData.listLesson) {
                val view: View = mInflater.inflate(R.layout.lesson_iten_adapter_details, null)
                view.findViewById<TextView>(R.id.lesson_iten_adapter_details_txtTitle).text = l.title
                view.findViewById<TextView>(R.id.lesson_iten_adapter_details_txtDesc).text = l.subtitle
                // The Lesson stored here is what the click handler casts back from
                // clickedView.tag.
                view.findViewById<ConstraintLayout>(R.id.lesson_iten_adapter_details_principal).tag = l
                // The handler passes the child lesson view and the unit's row position as it was
                // at bind time. If mClickListener is null, the tap does nothing.
                view.findViewById<ConstraintLayout>(R.id.lesson_iten_adapter_details_principal).setOnClickListener { clickedView ->
                    if (mClickListener != null) mClickListener!!.onLessonItemClick(
                        view,
                        position,
                        clickedView.tag as Lesson
                    )
                }
                // The exercise area is shown only for lessons with hasExercise. Otherwise it is
                // set to GONE further down.
                if (l.hasExercise) {
                    view.findViewById<ConstraintLayout>(R.id.lesson_iten_adapter_details_ca).tag = l
                    view.findViewById<ConstraintLayout>(R.id.lesson_iten_adapter_details_ca).visibility =
                        View.VISIBLE

                    // This lookup is nullable, so the label is set only when the inflated layout
                    // contains this id.
                    val exercisesText: TextView? = view.findViewById(R.id.lesson_exercises_text)
                    if (exercisesText != null) {
                        exercisesText.text = LanguageUtils.getExercisesText(book)
                    }
                    view.findViewById<ConstraintLayout>(R.id.lesson_iten_adapter_details_ca).setOnClickListener { clickedView ->
                        if (mClickListener != null) mClickListener!!.onLessonCAItemClick(
                            view,
                            position,
                            clickedView.tag as Lesson
                        )
                    }
                } else {
                    view.findViewById<ConstraintLayout>(R.id.lesson_iten_adapter_details_ca).visibility =
                        View.GONE
                }
                holder.linearViewLessons.addView(view)
            }
            // The animation plays the first time a unit is bound, or when the same position is
            // bound twice in a row. For example, bind 0, then bind 0 again: positionFinal is 0, so
            // it replays. Bind 0, scroll to 5, then come back to 0: animated is true and
            // positionFinal is 5, so it is skipped.
            if (!cardData.animated || positionFinal == position) {
                cardData.animated = true
                holder.txtTitleIndex.alpha = 0f
                holder.txtTitle.alpha = 0f
                val fadeInTitleIndex = ObjectAnimator.ofFloat(holder.txtTitleIndex, "alpha", 1f)
                val fadeInTitle = ObjectAnimator.ofFloat(holder.txtTitle, "alpha", 1f)
                fadeInTitle.duration = 1800
                fadeInTitleIndex.duration = 1800
                holder.linearViewLessons.alpha = 0f
                // The lessons start placeDP to the left and slide back to 0 over 700ms, while the
                // alpha fade takes 1800ms.
                holder.linearViewLessons.translationX = -placeDP
                val fadeInLessons = ObjectAnimator.ofFloat(holder.linearViewLessons, "alpha", 1f)
                fadeInLessons.duration = 1800
                fadeInTitle.start()
                fadeInTitleIndex.start()
                fadeInLessons.start()
                holder.linearViewLessons.animate().translationX(0f).setDuration(700).start()
            }
        } else if (holder is ViewHolderRight) {
        }
        // Recorded after binding, so the next bind can compare its position against this one.
        positionFinal = position
    }

    // total number of rows
    override fun getItemCount(): Int {
        return mData.size
    }

    /**
     * Reads mData directly, so i must be in 0 until getItemCount().
     */
    fun getItem(i: Int): UnitData? {
        return mData[i]
    }

    /**
     * Returns TYPE_LEFT for every position, so onCreateViewHolder always builds a ViewHolderLeft.
     */
    public override fun getItemViewType(position: Int): Int {
        mData[position].type
        return TYPE_LEFT
    }

    // stores and recycles views as they are scrolled off screen
    inner class ViewHolderLeft(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var txtTitleIndex: TextView =
            itemView.findViewById(R.id.lesson_adapter_details_txtTitleIndex)
        internal var txtTitle: TextView = itemView.findViewById(R.id.lesson_adapter_details_txtTitle)
        internal var linearViewLessons: LinearLayout = itemView.findViewById(R.id.lesson_adapter_details_linear_data)
    }

    inner class ViewHolderRight(itemView: View) : RecyclerView.ViewHolder(
        itemView
    ) {
        internal var txtTitle: TextView = itemView.findViewById(R.id.lesson_adapter_details_txtTitle)
    }

    // allows clicks events to be caught
    fun setClickListener(itemClickListener: ItemClickListener) {
        mClickListener = itemClickListener
    }

    // parent activity will implement this method to respond to click events

    interface ItemClickListener {
        /**
         * view is the lesson's child view and position is the index of the unit row that contains
         * it.
         */
        fun onLessonItemClick(view: View, position: Int, lesson: Lesson)
        fun onLessonCAItemClick(view: View, position: Int, lesson: Lesson)
    }

    init {
        // This single inflater serves both holder creation and the per-lesson child inflation.
        mInflater = LayoutInflater.from(ctx)
    }

    /**
     * Nothing is re-notified here, so only rows bound after this call show the new book's exercise
     * text.
     */
    fun updateBook(newBook: Book?) {
        this.book = newBook
    }
}
