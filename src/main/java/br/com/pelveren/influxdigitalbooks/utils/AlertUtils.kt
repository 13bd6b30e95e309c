/*
 * Shows simple modal dialogs: a platform AlertDialog whose OK button dismisses it, or a
 * MaterialDialog that renders its message as HTML.
 */
package br.com.pelveren.influxdigitalbooks.utils

import android.app.AlertDialog
import android.content.Context

import br.com.pelveren.influxdigitalbooks.R

import com.afollestad.materialdialogs.MaterialDialog

object AlertUtils {
    /**
     * Takes string resource ids for the title and message, resolves them through the context, and
     * passes the text to the String overload.
     */
    fun showMessage(context: Context, title: Int, message: Int) {
        showMessage(
            context, context.getString(title), context.getString(
                message
            )
        )
    }

    fun showMessage(context: Context, title: String, message: String) {
        // cria o generador do AlertDialog
        val builder = AlertDialog.Builder(context)
        //define o titulo
        builder.setTitle(title)
        //define a mensagem
        builder.setMessage(message)
        //define um botão como positivo
        builder.setPositiveButton(
            context.getString(R.string.label_ok)
        ) { dialogInterface, _ -> dialogInterface.dismiss() }
        // cria o AlertDialog
        builder.create().show()
    }

    fun showHtmlMessage(context: Context, title: String, message: String) {
        // Any exception thrown while building or showing the MaterialDialog is only printed, so
        // the caller gets no dialog and no error.
        try {
            val dialog = MaterialDialog(context)
                .title(text = title)
                .message(text = message) { html() }
                .positiveButton(text = "FECHAR")
            dialog.cornerRadius(10f)
            dialog.show()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }
}
