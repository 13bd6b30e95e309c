/*
 * Shows a list of exercises as rows, each with its title, sequence number, a go icon picked from
 * the book, and, once answered, a colored rating background with three stars. onBindViewHolder
 * fills each row and hands answered exercises to selectExerciseStatus for their rating. Row taps
 * are sent to an ItemClickListener set through setClickListener, and until one is set, taps do
 * nothing.
 */
package br.com.pelveren.influxportaldoaluno.adapters

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import br.com.pelveren.influxdigitalbooks.R
import br.com.pelveren.influxdigitalbooks.data.Book
import br.com.pelveren.influxdigitalbooks.data.Exercise
import br.com.pelveren.influxdigitalbooks.utils.LanguageUtils

/**
 * Reads mData only by position and never changes it, so the adapter shows the list exactly as it
 * was passed in.
 */
class ExerciseRecyclerViewAdapter(context: Context,
                                  data: List<Exercise>,
                                  book: Book?
) : RecyclerView.Adapter<ExerciseRecyclerViewAdapter.ViewHolder>() {
    private val mInflater: LayoutInflater = LayoutInflater.from(context)
    private val mData: List<Exercise> = data
    private var mClickListener: ItemClickListener? = null
    private var viewSelected: ConstraintLayout? = null
    private val ctx = context
    private val book = book
    private var bitmap: Bitmap? = null

    // inflates the cell layout from xml when needed
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself, and parent is passed
        // only so the layout params from the xml apply.
        val view = mInflater.inflate(R.layout.exercises_list_page_cel, parent, false)
        return ViewHolder(view)
    }

    // binds the exercise data to the views in each cell
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val exercise = mData[position]
        holder.txtTitle.text = exercise.title
        holder.txtIndex.text = exercise.sequence.toString()
        var goIconFileName = LanguageUtils.getGoButtonDrawable(book)
        // getIdentifier looks up the drawable by the name LanguageUtils returned and gives 0 when
        // no drawable has that name. In that case the image is left as it was, whether from the
        // layout or from the row this holder showed before.
        val draw = ctx.resources.getIdentifier(goIconFileName, "drawable", ctx.packageName)
        if (draw != 0){
            holder.imgGo.setImageResource(draw)
        }
        // Both branches set every rating view because holders are reused: without the else, a row
        // that once showed an answered exercise would keep its stars and background when bound to
        // an unanswered one.
        if (exercise.answered){
            holder.viewDone.visibility = View.VISIBLE
            holder.imgstar1.visibility = View.VISIBLE
            holder.imgstar2.visibility = View.VISIBLE
            holder.imgstar3.visibility = View.VISIBLE
            holder.imgAnswers.visibility = View.VISIBLE
            selectExerciseStatus(holder, exercise.bestResult)
        }else{
            holder.viewDone.visibility = View.GONE
            holder.imgstar1.visibility = View.GONE
            holder.imgstar2.visibility = View.GONE
            holder.imgstar3.visibility = View.GONE
            holder.imgAnswers.visibility = View.GONE
        }
    }

    // total number of cells
    override fun getItemCount(): Int {
        return mData.size
    }


    // holds the views of one cell
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        internal var txtTitle: TextView = itemView.findViewById(R.id.exercise_page_cel_header_txt_title)
        internal var txtIndex: TextView = itemView.findViewById(R.id.exercise_page_cel_header_index)
        internal var viewDone: ConstraintLayout = itemView.findViewById(R.id.exercise_page_cel_done)
        internal var imgstar1: ImageView = itemView.findViewById(R.id.exercise_page_star_1)
        internal var imgstar2: ImageView = itemView.findViewById(R.id.exercise_page_star_2)
        internal var imgstar3: ImageView = itemView.findViewById(R.id.exercise_page_star_3)
        internal var imgAnswers: ImageView = itemView.findViewById(R.id.exercise_page_cel_img_answers)
        internal var imgGo: ImageView = itemView.findViewById(R.id.exercise_page_cel_img_go)

        init {
            // The answers icon gets its own listener, so a tap on it is handled here as its own
            // click and routed to showAnswers instead of counting as a tap on the whole row.
            itemView.setOnClickListener(this)
            imgAnswers.setOnClickListener(this)
        }

        override fun onClick(view: View) {
            if (mClickListener != null) {
                // The view id tells the two taps apart: the answers icon goes to showAnswers and
                // any other tap on the row goes to onExerciseItemClick. Both get the holder's
                // adapter position at the moment of the click.
                if (view.id == R.id.exercise_page_cel_img_answers){
                    mClickListener!!.showAnswers(view, adapterPosition)
                }else{
                    mClickListener!!.onExerciseItemClick(view, adapterPosition)
                }
            }
        }
    }

    // allows clicks events to be caught
    fun setClickListener(itemClickListener: ItemClickListener) {
        this.mClickListener = itemClickListener
    }

    // implemented by the listener to respond to click events
    interface ItemClickListener {
        fun onExerciseItemClick(view: View, position: Int)
        fun showAnswers(view: View, position: Int)
    }

    // maps the best result to a rating background and star opacity
    fun selectExerciseStatus(holder: ViewHolder, bestResult: Int){
        var drawable = ResourcesCompat.getDrawable(ctx.resources, R.drawable.custom_progressbar_perfect_green, null)!!
        // Thresholds are checked from the top down: 100 and above is PERFECT, 70 to 99 is GREAT,
        // 50 to 69 is GOOD, and anything lower, negatives included, is BAD. For example, 85 fails
        // the first check and passes the second, so it is GREAT: a blue background, the first two
        // stars at full opacity and the third at 0.3.
        var state =  if (bestResult >= 100){
            "PERFECT"
        }else if (bestResult >= 70){
            "GREAT"
        }else if (bestResult < 70 && bestResult >= 50){
            "GOOD"
        }else{
            "BAD"
        }
        when (state) {
            "BAD" -> {
                drawable = ResourcesCompat.getDrawable(ctx.resources, R.drawable.background_inclination_exercise_reply_bad_red, null)!!
                holder.imgstar1.alpha = 0.3F
                holder.imgstar2.alpha = 0.3F
                holder.imgstar3.alpha = 0.3F
            }
            "PERFECT" -> {
                drawable = ResourcesCompat.getDrawable(ctx.resources, R.drawable.background_inclination_exercise_reply_result_perfect_green, null)!!
                holder.imgstar1.alpha = 1.0F
                holder.imgstar2.alpha = 1.0F
                holder.imgstar3.alpha = 1.0F
            }
            "GREAT" -> {
                drawable = ResourcesCompat.getDrawable(ctx.resources, R.drawable.background_inclination_exercise_reply_great_blue, null)!!
                holder.imgstar1.alpha = 1.0F
                holder.imgstar2.alpha = 1.0F
                holder.imgstar3.alpha = 0.3F
            }
            "GOOD" -> {
                drawable = ResourcesCompat.getDrawable(ctx.resources, R.drawable.background_inclination_exercise_reply_good_yellow, null)!!
                holder.imgstar1.alpha = 1.0F
                holder.imgstar2.alpha = 0.3F
                holder.imgstar3.alpha = 0.3F
            }
        }
        // The background is set once, after the branch has picked the drawable for the state.
        holder.viewDone.background = drawable
    }

}
