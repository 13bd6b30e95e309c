/*
 * Pairs Gson-exposed text fields and lists, each defaulting to empty, with an ActionEditText and a
 * TextView that have no defaults and must be passed at construction.
 */
package br.com.pelveren.influxdigitalbooks.data

import android.widget.TextView
import br.com.pelveren.influxdigitalbooks.utils.ActionEditText
import com.google.gson.annotations.Expose

data class MultipleAnswer(
    @Expose(deserialize = true, serialize = true) var title: String ="",
    @Expose(deserialize = true, serialize = true) var side: String ="",
    @Expose(deserialize = true, serialize = true) var name: String ="",
    @Expose(deserialize = true, serialize = true) var fixed: String = "",
    @Expose(deserialize = true, serialize = true) var options: ArrayList<String> =  ArrayList(),
    @Expose(deserialize = true, serialize = true) var answer: String ="",
    @Expose(deserialize = true, serialize = true) var actualAnswer: String ="",
    @Expose(deserialize = true, serialize = true) var answers: ArrayList<Answer> =  ArrayList(),
    var edtView: ActionEditText,
    var txtError: TextView
) {
}
