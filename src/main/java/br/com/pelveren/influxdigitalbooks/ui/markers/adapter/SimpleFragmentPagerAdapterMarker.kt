/*
 * Supplies a ViewPager2 with one TabMarkerFragment per book, keeping the page count equal to the
 * size of listBooks and building each page from the book at its position.
 */
package br.com.pelveren.influxdigitalbooks.ui.markers.adapter

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import br.com.pelveren.influxdigitalbooks.data.Book
import br.com.pelveren.influxdigitalbooks.ui.markers.TabMarkerFragment

/**
 * Provides a [TabMarkerFragment] for each book in a view pager.
 */
@Suppress("DEPRECATION")
class SimpleFragmentPagerAdapterMarker(private val mContext: Context,fm: Fragment, val listBooks: ArrayList<Book>) :
    FragmentStateAdapter(fm) {

    override fun getItemCount(): Int {
       return listBooks.size
    }

    override fun createFragment(position: Int): Fragment {
        // Positions run from 0 to itemCount minus one, so the lookup stays inside the list while
        // the list is unchanged.
        val book = listBooks[position]

        return TabMarkerFragment(book)
    }


}
