/*
 * Hosts the pages screen by inflating the pages_activity layout on creation, with no state or
 * logic of its own.
 */
package br.com.pelveren.influxdigitalbooks.ui.pages

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import br.com.pelveren.influxdigitalbooks.R

class PagesActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {


        super.onCreate(savedInstanceState)
        setContentView(R.layout.pages_activity)
    }
}
