// The view accessors that the Kotlin Android Extensions plugin generates for the layout
// exercise_type_write (the plugin does not load in this build), for the views the app uses.
package kotlinx.android.synthetic.main.exercise_type_write.view

import android.view.View
import android.widget.TextView
import br.com.pelveren.influxdigitalbooks.R
import br.com.pelveren.influxdigitalbooks.utils.ActionEditText

val View.exercise_type_write_edt_enunciated_answer: ActionEditText
    get() = findViewById(R.id.exercise_type_write_edt_enunciated_answer)
val View.exercise_type_write_enunciated_error_warning: TextView
    get() = findViewById(R.id.exercise_type_write_enunciated_error_warning)
