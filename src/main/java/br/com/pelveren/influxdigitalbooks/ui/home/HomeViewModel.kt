/*
 * Holds a fixed placeholder text in LiveData, exposed read-only while only the view model can
 * change it.
 */
package br.com.pelveren.influxdigitalbooks.ui.home

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class HomeViewModel : ViewModel() {

    private val _text = MutableLiveData<String>().apply {
        value = "This is Home Fragment"
    }
    val text: LiveData<String> = _text
}
