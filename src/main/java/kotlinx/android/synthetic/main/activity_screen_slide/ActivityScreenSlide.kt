// The view accessors that the Kotlin Android Extensions plugin generates for the layout
// activity_screen_slide (the plugin does not load in this build), for the views the app uses.
package kotlinx.android.synthetic.main.activity_screen_slide

import android.app.Activity
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import br.com.pelveren.influxdigitalbooks.R
import com.google.android.material.floatingactionbutton.FloatingActionButton

val Activity.activity_screen_slide_audio_player: ConstraintLayout
    get() = findViewById(R.id.activity_screen_slide_audio_player)
val Activity.exercise_label_text: TextView?
    get() = findViewById(R.id.exercise_label_text)
val Activity.fab: FloatingActionButton
    get() = findViewById(R.id.fab)
val Activity.activity_screen_slide_btn_play: Button
    get() = findViewById(R.id.activity_screen_slide_btn_play)
val Activity.activity_screen_slide_btn_return: Button
    get() = findViewById(R.id.activity_screen_slide_btn_return)
val Activity.activity_screen_slide_btn_forward: Button
    get() = findViewById(R.id.activity_screen_slide_btn_forward)
