/*
 * Shows one pager page and tab per book, and opens on the tab for a book code passed in the
 * arguments. onCreateView fills listBooks from the local database, or from a bundled JSON asset
 * when the database returns none. It then builds the adapter and selects the requested tab, and
 * onViewCreated links the tabs to the pager. refreshListMarkers reloads the markers on the visible
 * page.
 */
package br.com.pelveren.influxdigitalbooks.ui.markers

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager2.widget.ViewPager2
import br.com.pelveren.influxdigitalbooks.R
import br.com.pelveren.influxdigitalbooks.data.AppDatabase
import br.com.pelveren.influxdigitalbooks.data.Book
import br.com.pelveren.influxdigitalbooks.ui.markers.adapter.SimpleFragmentPagerAdapterMarker
import br.com.pelveren.influxportaldoaluno.utils.StringUtils
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class MarkerFragment : Fragment() {
    /**
     * The order of this list sets the page positions: the adapter, the tab labels and
     * setTabBySelectedBook all index into it.
     */
    private var listBooks = ArrayList<Book>()
    var shouldRefresh = false
    lateinit var viewPager: ViewPager2
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
            this.listBooks.addAll(AppDatabase.getAppDatabase(context!!).bookDao().getAll())
        // When the database is empty, the list is replaced with books parsed from the asset. Gson
        // needs the TypeToken to keep Book as the element type of the generic list.
        if (this.listBooks.size == 0){
            val json: String? = StringUtils.getJsonDataFromAsset(
                context!!.applicationContext,
                "DIGITALBOOK/books.json"
            )
            Log.i("Books json",json!!)
            val gson = Gson()
            val listType = object : TypeToken<ArrayList<Book>>() {}.type
            this.listBooks = gson.fromJson(json, listType)
        }

        val view = inflater.inflate(R.layout.marker_fragment, container, false)

        // Get the ViewPager and set it's PagerAdapter so that it can display items
        val adapter = SimpleFragmentPagerAdapterMarker(context!!, this, listBooks)
        viewPager = view.findViewById(R.id.marker_fragment_viewpager)
        viewPager.adapter = adapter

        val tabLayout = view.findViewById<TabLayout>(R.id.marker_fragment_tabs)
        tabLayout.tabMode = TabLayout.MODE_SCROLLABLE
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
            }
        })

        // Requires creation through getInstance; if the arguments or the key are missing, the !!
        // here or on the next line throws.
        val getselectedBookID = arguments!!.getString("selectedBookID")
        setTabBySelectedBook(getselectedBookID!!)

        return view
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This runs after onCreateView has assigned viewPager; tab titles are read from listBooks
        // by the same position the adapter uses.
        TabLayoutMediator(
            view.findViewById(R.id.marker_fragment_tabs),
            viewPager
        ) { tab, position -> tab.text = listBooks[position].name }.attach()
    }


    /**
     * Scrolls smoothly to the first book whose code equals bookID and sets shouldRefresh. With no
     * match, the pager stays on its current page and the flag is left unchanged.
     */
    fun setTabBySelectedBook(bookID: String) {
        for (book in listBooks) {
            if (book.code == bookID) {
                shouldRefresh = true
                viewPager.setCurrentItem(listBooks.indexOf(book), true)
                break
            }
        }
    }

    /**
     * Expects the visible page's fragment to be attached under its pager tag; if it is absent or
     * is not a TabMarkerFragment, the cast throws.
     */
    fun refreshListMarkers() {
        val fragment = viewPager.findCurrentFragment(childFragmentManager)
        (fragment as TabMarkerFragment).refreshListMarkerData()
    }

    // ViewPager2's FragmentStateAdapter tags its fragments as "f" + position
    fun ViewPager2.findCurrentFragment(fragmentManager: FragmentManager): Fragment? =
        fragmentManager.findFragmentByTag("f$currentItem")

    companion object {
        // Stores bookId under the key that onCreateView reads, so the new fragment opens on that
        // book's tab.
        fun getInstance(bookId: String): MarkerFragment {
            val myFragment = MarkerFragment()
            val args = Bundle()
            args.putString("selectedBookID", bookId)
            myFragment.arguments = args
            return myFragment
        }
    }
}
