// The view accessors that the Kotlin Android Extensions plugin generates for the layout
// exercise_type_write_dialog (the plugin does not load in this build), for the views the app uses.
package kotlinx.android.synthetic.main.exercise_type_write_dialog.view

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import br.com.pelveren.influxdigitalbooks.R

val View.exercise_type_write_dialog_recyclerview: RecyclerView
    get() = findViewById(R.id.exercise_type_write_dialog_recyclerview)
val View.exercise_type_write_dialog_help: ConstraintLayout
    get() = findViewById(R.id.exercise_type_write_dialog_help)
