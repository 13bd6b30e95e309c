package br.com.pelveren.influxportaldoaluno.utils

import android.content.Context
import java.io.File
import java.io.IOException
import java.text.Normalizer

/**
 * Text helpers: reading the bundled assets and the downloaded book's files, and normalising
 * answers before they are compared.
 */
object StringUtils {

    private const val ANSWER_TEMPLATE_ASSET = "answers_template.html"

    /** The asset as UTF-8 text, or null when it cannot be read. */
    @JvmStatic
    fun getJsonDataFromAsset(context: Context, fileName: String): String? = try {
        context.assets.open(fileName).bufferedReader(Charsets.UTF_8).use { it.readText() }
    } catch (e: IOException) {
        null
    }

    /** The file at this absolute path as UTF-8 text, or null. */
    @JvmStatic
    fun getJsonDataFromBookLocation(path: String): String? = try {
        File(path).readText(Charsets.UTF_8)
    } catch (e: IOException) {
        null
    }

    /** The HTML page that shows an exercise's saved answers, with :title and :questions to fill. */
    @JvmStatic
    fun getAnswerTemplateFromAsset(context: Context): String? = getJsonDataFromAsset(context, ANSWER_TEMPLATE_ASSET)

    @JvmStatic
    fun hasValue(value: String?): Boolean = !value.isNullOrBlank()

    /** Typographic apostrophes and accents used as apostrophes become the plain ' . */
    @JvmStatic
    fun replaceApostrofe(text: String): String = text.replace(Regex("[’‘´`]"), "'")

    /** Accents are dropped ("não" becomes "nao") and the padding around the answer trimmed. */
    @JvmStatic
    fun removeDiacriticalMarks(text: String): String =
        Normalizer.normalize(text, Normalizer.Form.NFD).replace(Regex("\\p{InCombiningDiacriticalMarks}+"), "").trim()
}
