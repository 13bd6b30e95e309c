/*
 * Holds one answer, meaning its option list, the chosen answer text and its order position.
 */
package br.com.pelveren.influxdigitalbooks.data

import androidx.annotation.Keep
import com.google.gson.annotations.Expose

@Keep
data class Answer(
    @Expose(serialize = true, deserialize = true)
    var options: ArrayList<String> = arrayListOf(),
    @Expose(serialize = true, deserialize = true)
    var answer: String = "",
    @Expose(serialize = true, deserialize = true)
    var order: Int,
)
