/*
 * Holds correct and user answers plus a scored flag, defaulting to empty lists and false.
 */
package br.com.pelveren.influxdigitalbooks.data

import java.util.ArrayList

data class ComputeAnswer(
    var correctAnswers: ArrayList<String> = arrayListOf(),
    var userAnswers: ArrayList<String> = arrayListOf(),
    var scored: Boolean = false,
)
