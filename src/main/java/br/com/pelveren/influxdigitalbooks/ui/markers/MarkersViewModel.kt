/*
 * Holds a fixed placeholder title as LiveData and exposes only a read-only view of the mutable
 * holder.
 */
package br.com.pelveren.influxdigitalbooks.ui.markers

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class MarkersViewModel : ViewModel() {

    private val _text = MutableLiveData<String>().apply {
        value = "This is Markers Fragment"
    }
    val text: LiveData<String> = _text
}
