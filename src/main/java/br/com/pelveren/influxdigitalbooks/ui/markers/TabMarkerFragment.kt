/*
 * Lists one book's markers for the logged-in user and opens the pages activity at a tapped marker.
 * onCreateView reads the user's code from shared preferences, loads the matching markers and binds
 * them to a vertical RecyclerView that reports clicks back to this fragment. The list is reloaded
 * and the adapter notified when that activity returns RESULT_OK, or when a parent calls
 * refreshListMarkerData. Both paths need onCreateView to have run first, because the adapter and
 * the user code are set there.
 */
package br.com.pelveren.influxdigitalbooks.ui.markers

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.pelveren.influxdigitalbooks.R
import br.com.pelveren.influxdigitalbooks.data.AppDatabase
import br.com.pelveren.influxdigitalbooks.data.Book
import br.com.pelveren.influxdigitalbooks.data.Marker
import br.com.pelveren.influxdigitalbooks.ui.pages.ScreenSlidePagerActivity
import br.com.pelveren.influxdigitalbooks.utils.InfluxcaConstants
import br.com.pelveren.influxdigitalbooks.utils.SharedPreferenceUtilsJava
import br.com.pelveren.influxportaldoaluno.adapters.MarkerRecyclerViewAdapter

class TabMarkerFragment(val book: Book) : Fragment(), MarkerRecyclerViewAdapter.ItemClickListener {
    var listMarkerdata = ArrayList<Marker>()
    lateinit var adapterMarkers: MarkerRecyclerViewAdapter
    lateinit var userInfluxCode: String
    /**
     * Passes the tapped marker's book, lesson, title and page identifiers as extras, and starts
     * the activity for a result so that onActivityResult can refresh the list afterwards.
     */
    override fun onMarkerItemClick(view: View, position: Int) {
        // when a user hits an marker item
        val i = Intent(context, ScreenSlidePagerActivity::class.java)
        val bundle = Bundle()
        bundle.putString("bookID",this.listMarkerdata[position].bookid)
        bundle.putString("lessonID",this.listMarkerdata[position].lessonid)
        bundle.putString("lessonTitle",this.listMarkerdata[position].lessonTitle
        )
        bundle.putString("pageID",this.listMarkerdata[position].pageid)

        i.putExtras(bundle)
        startActivityForResult(i,REQUESTCODE)

    }

    /**
     * Matched in onActivityResult to recognise the return from the page activity started for a
     * marker.
     */
    val REQUESTCODE = 5432
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        userInfluxCode = SharedPreferenceUtilsJava.getInstance(context).getValue(
            InfluxcaConstants.LOGIN_USER_INFLUXCODE, String::class.java
        )

        val view = inflater.inflate(R.layout.tab_marker_fragment, container, false)
        // Cleared before filling so a recreated view does not append a second copy; the query
        // filters by both the book code and the user's code.
        this.listMarkerdata.clear()
        this.listMarkerdata.addAll(AppDatabase.getAppDatabase(context!!).markerDao().getMarkersfromBook(book.code,userInfluxCode))
        adapterMarkers =
            MarkerRecyclerViewAdapter(
                context!!, listMarkerdata
            )
        adapterMarkers.setClickListener(this)
        val markerRecyclerViewLayoutManager = LinearLayoutManager(context!!, RecyclerView.VERTICAL, false)
        view.findViewById<RecyclerView>(R.id.tab_marker_fragment_recyclerView).layoutManager =
            markerRecyclerViewLayoutManager
        view.findViewById<RecyclerView>(R.id.tab_marker_fragment_recyclerView).adapter = adapterMarkers
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<TextView>(R.id.tab_marker_fragment_txt_title).text = book.name
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUESTCODE && resultCode == Activity.RESULT_OK){
            refreshListMarkerData()
        }
    }
    fun refreshListMarkerData(){
        this.listMarkerdata.clear()
        this.listMarkerdata.addAll(
            AppDatabase.getAppDatabase(context!!).markerDao().getMarkersfromBook(book.code, userInfluxCode)
        )

        // listMarkerdata is refilled in place, so the same list instance that was handed to the
        // adapter in onCreateView holds the new rows when the adapter is notified.
        adapterMarkers.notifyDataSetChanged()
    }

}
