/*
 * Binds each Book of the given list to a carousel row. While any bound book is downloading, one
 * delayed full refresh stays pending on the main thread, so the changing percentages appear
 * without per-item notifications. The refresh rebinds the visible rows, and each rebind of a book
 * still downloading schedules it again. Once no bound book is downloading, nothing more is posted
 * and the polling stops.
 */
package br.com.pelveren.influxdigitalbooks.ui.home.adapters

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.pelveren.influxdigitalbooks.R
import br.com.pelveren.influxdigitalbooks.data.Book
import com.bumptech.glide.Glide

/**
 * The books of the home carousel: cover, name and state (locked when inactive, to download, to
 * update, downloading with its percentage, downloaded). DownloadFiles writes the percentage from
 * its own thread, so while a book downloads the items are redrawn every PROGRESS_POLL_MS.
 */
class BooksAdapter(private val books: ArrayList<Book>, private val context: Context?) :
    RecyclerView.Adapter<BooksAdapter.BookViewHolder>() {

    /**
     * The handler runs on the main looper, so notifyDataSetChanged runs on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * A single shared Runnable lets removeCallbacks find and drop the poll that is already
     * pending.
     */
    private val progressPoll = Runnable { notifyDataSetChanged() }

    class BookViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val cover: ImageView = view.findViewById(R.id.books_adapter_img_cover)
        val name: TextView = view.findViewById(R.id.books_adapter_txt_name)
        val state: TextView = view.findViewById(R.id.books_adapter_txt_state)
        val progress: ProgressBar = view.findViewById(R.id.books_adapter_progress)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookViewHolder =
        BookViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.books_adapter_item, parent, false))

    override fun onBindViewHolder(holder: BookViewHolder, position: Int) {
        val book = books[position]
        holder.name.text = book.name
        Glide.with(holder.cover).load(book.urlCover).placeholder(R.drawable.ic_photo_icon)
            .error(R.drawable.ic_photo_icon).into(holder.cover)
        // Inactive books are dimmed to 40% opacity as well as labelled locked.
        holder.cover.alpha = if (book.active) 1f else 0.4f
        // The order of the cases sets the priority. An inactive book shows locked even while
        // downloading, and a downloading book shows its percentage before any update or download
        // label.
        holder.state.text = when {
            !book.active -> "BLOQUEADO"
            book.isDownloading -> "BAIXANDO ${book.percdown}%"
            book.update -> "ATUALIZAR"
            !book.downloaded -> "BAIXAR"
            else -> "BAIXADO"
        }
        holder.progress.visibility = if (book.isDownloading) View.VISIBLE else View.GONE
        // The progress value is set even when the bar is hidden. For example, a downloading book
        // with percdown 37 shows "BAIXANDO 37%" and a bar at 37.
        holder.progress.progress = book.percdown
        if (book.isDownloading) {
            // Removing first keeps at most one poll pending. With three downloading rows bound in
            // one pass, the refresh is posted once, 500 ms after the last bind.
            handler.removeCallbacks(progressPoll)
            handler.postDelayed(progressPoll, PROGRESS_POLL_MS)
        }
    }

    override fun getItemCount(): Int = books.size

    private companion object {
        const val PROGRESS_POLL_MS = 500L
    }
}
