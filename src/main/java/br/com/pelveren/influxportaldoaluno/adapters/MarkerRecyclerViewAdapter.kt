package br.com.pelveren.influxportaldoaluno.adapters

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import br.com.pelveren.influxdigitalbooks.R
import br.com.pelveren.influxdigitalbooks.data.Marker

/**
 * Shows one row per Marker, with a 1-based index, and reports row clicks to the ItemClickListener.
 */
class MarkerRecyclerViewAdapter(// data is passed into the constructor
    private val ctx: Context,
    private val mData: List<Marker>
) :
    RecyclerView.Adapter<MarkerRecyclerViewAdapter.ViewHolder?>() {
    private val mInflater: LayoutInflater
    private var mClickListener: ItemClickListener? = null
    private var viewSelected: ConstraintLayout? = null
    private var bitmap: Bitmap? = null

    // inflates the row layout from xml when needed
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = mInflater.inflate(R.layout.marker_list_page_cel, parent, false)
        return ViewHolder(view)
    }

    // binds the data to the TextView in each row
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val cardData: Marker = mData[position]
        holder.txtLessonTitle.setText(cardData.lessonTitle)
        holder.txtPageTitle.setText(cardData.pageTitle)
        // Position 0 is shown as "1", so the index is 1-based.
        holder.indexMarker.setText((position + 1).toString())
    }

    // total number of rows
    override fun getItemCount(): Int {
        return mData.size
    }

    /**
     * An out-of-range id throws rather than returning null.
     */
    fun getItem(id: Int): Marker? {
        return mData[id]
    }

    // stores and recycles views as they are scrolled off screen
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener {
        internal var txtLessonTitle: TextView
        internal var txtPageTitle: TextView
        internal var indexMarker: TextView
        /**
         * adapterPosition is read at click time, so it follows moves. It is
         * RecyclerView.NO_POSITION (-1) while the item is being removed.
         */
        override fun onClick(view: View) {
            if (mClickListener != null) mClickListener!!.onMarkerItemClick(
                view,
                adapterPosition
            )
        }

        init {
            txtLessonTitle =
                itemView.findViewById(R.id.marker_page_cel_header_txt_lesson_title)
            txtPageTitle =
                itemView.findViewById(R.id.marker_page_cel_header_txt_page_title)
            indexMarker = itemView.findViewById(R.id.marker_page_cel_header_index)
            // The listener is set once per holder, not on every bind, and covers the whole row.
            itemView.setOnClickListener(this)
        }
    }

    // allows clicks events to be caught
    fun setClickListener(itemClickListener: ItemClickListener) {
        mClickListener = itemClickListener
    }

    // parent activity will implement this method to respond to click events
    interface ItemClickListener {
        fun onMarkerItemClick(view: View, position: Int)
    }

    init {
        mInflater = LayoutInflater.from(ctx)
    }
}
