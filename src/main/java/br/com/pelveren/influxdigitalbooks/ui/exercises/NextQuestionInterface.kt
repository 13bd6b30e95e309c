/*
 * Callbacks an exercise uses to advance, animate, or show help.
 */
package br.com.pelveren.influxdigitalbooks.ui.exercises

interface NextQuestionInterface {
    fun onQuestionNext()
    fun animateCorrect()
    fun animateWrong()
    fun showHelp(helpPath: String)
}
