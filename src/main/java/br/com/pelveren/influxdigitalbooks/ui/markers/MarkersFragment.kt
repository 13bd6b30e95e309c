/*
 * Shows a title driven by a MarkersViewModel scoped to this fragment. The view model is fetched
 * each time the view is created, and every value its LiveData text emits is copied into the title
 * TextView of the tab_marker_fragment layout.
 */
package br.com.pelveren.influxdigitalbooks.ui.markers

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import br.com.pelveren.influxdigitalbooks.R

class MarkersFragment : Fragment() {

    private lateinit var markersViewModel: MarkersViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        markersViewModel =
            ViewModelProviders.of(this).get(MarkersViewModel::class.java)
        val root = inflater.inflate(R.layout.tab_marker_fragment, container, false)
        val textView: TextView = root.findViewById(br.com.pelveren.influxdigitalbooks.digitalbook.R.id.tab_marker_fragment_txt_title)
        // The observer is tied to the fragment's lifecycle, so values are delivered only while the
        // fragment is at least started.
        markersViewModel.text.observe(this, Observer {
            textView.text = it
        })
        return root
    }
}
