/*
 * Holds one line of a dialog exercise: who speaks, on which side, the prompt and expected answer,
 * plus the learner's answer, validation flags and a focus flag.
 */
package br.com.pelveren.influxdigitalbooks.data

import br.com.pelveren.influxdigitalbooks.utils.ActionEditText

import com.google.gson.annotations.Expose

data class DialogPart(
    @Expose(deserialize = true, serialize = true) var name: String,
    @Expose(deserialize = true, serialize = true) var side: String,
    @Expose(deserialize = true, serialize = true) var enunciated: String,
    @Expose(deserialize = true, serialize = true) var answer: String,
    @Expose(deserialize = true, serialize = true) var userAnswer: String = "",
    @Expose(deserialize = true, serialize = true) var actualAnswer: String = "",
    var edtView : ActionEditText,
    @Expose(deserialize = true, serialize = true) var isWrong: Boolean = false,
    @Expose(deserialize = true, serialize = true) var isbeenValidated: Boolean = false,
    @Expose(deserialize = true, serialize = true) var shouldBeFocused: Boolean = false
)
