/*
 * Holds a fixed placeholder string for the configuration screen, read through LiveData backed by a
 * private MutableLiveData.
 */
package br.com.pelveren.influxdigitalbooks.ui.configuration

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class ConfigurationViewModel : ViewModel() {

    private val _text = MutableLiveData<String>().apply {
        value = "This is Configuration Fragment"
    }
    var text: LiveData<String> = _text
}
