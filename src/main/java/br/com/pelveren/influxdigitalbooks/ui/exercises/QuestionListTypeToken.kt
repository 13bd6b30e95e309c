/*
 * Gson type token capturing ArrayList<Question> for generic list deserialization.
 */
package br.com.pelveren.influxdigitalbooks.ui.exercises

import br.com.pelveren.influxdigitalbooks.data.Question

import com.google.gson.reflect.TypeToken

class QuestionListTypeToken : TypeToken<ArrayList<Question>>() {
}
