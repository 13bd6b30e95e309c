/*
 * Checks the helpers with no server: answer comparison, unzipping, preference defaults and reading
 * text from assets or files, each run under Robolectric for a real Context.
 */
package br.com.pelveren.influxdigitalbooks.utils

import android.content.Context
import br.com.pelveren.influxportaldoaluno.utils.StringUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class UtilsRulesTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun answersCompareWithoutAccentsOrPadding() {
        // NFD splits ã into a plus a combining tilde, which is stripped, and trim drops the
        // padding, giving "nao sei".
        assertEquals("nao sei", StringUtils.removeDiacriticalMarks("  não sei "))
        assertEquals("Cancion", StringUtils.removeDiacriticalMarks("Canción"))
        // Case, accents and padding do not matter, and "gonna" and "going to" match each other
        // both ways.
        assertTrue(DictionaryEquivalences().checkAnswer(" Canción ", "cancion"))
        assertTrue(DictionaryEquivalences().verifyExpressionsE("I am going to study", "I am gonna study"))
        assertTrue(DictionaryEquivalences().verifyExpressionsE("I am gonna study", "I am going to study"))
        // With {{*}} in the expected answer, "Are youuu?" still fails, while extra words after "I
        // (really) " pass.
        assertFalse(DictionaryEquivalences().checkAnswer("Are youuu?", "Are you?{{*}}"))
        assertTrue(DictionaryEquivalences().checkAnswer("Are you ready?", "Are you ready?"))
        assertTrue(DictionaryEquivalences().checkAnswer("I (really) like it", "I (really) {{*}}"))
    }

    @Test
    fun anArchiveWithoutFolderEntriesUnzipsIntoItsFolders() {
        val folder = File(context.cacheDir, "unzip/")
        val archive = File(context.cacheDir, "book.zip")
        // The archive holds a file entry but no entry for its folder, so unzip must create pages/
        // itself.
        ZipOutputStream(archive.outputStream()).use {
            it.putNextEntry(ZipEntry("pages/p1.html"))
            it.write("<p>1</p>".toByteArray())
        }
        assertTrue(FileUnzip(folder.path + "/").unzip(archive.path))
        assertEquals("<p>1</p>", File(folder, "pages/p1.html").readText())
    }

    @Test
    fun preferencesNeverSavedReadAsDefaults() {
        val preferences = SharedPreferenceUtilsJava.getInstance(context)
        // Boolean, Long and String keys never saved read as false, 0 and null, and a cleared key
        // reads as null again.
        assertFalse(preferences.getValue("never saved", java.lang.Boolean::class.java) as Boolean)
        assertEquals(0L, preferences.getValue("never saved", java.lang.Long::class.java))
        assertNull(preferences.getValue("never saved", String::class.java))
        preferences.save("key", "value")
        assertEquals("value", preferences.getValue("key", String::class.java))
        preferences.clear("key")
        assertNull(preferences.getValue("key", String::class.java))
    }

    @Test
    fun assetsAndBookFilesReadAsText() {
        assertTrue(StringUtils.getAnswerTemplateFromAsset(context)!!.contains(":questions"))
        assertNull(StringUtils.getJsonDataFromAsset(context, "missing.json"))
        assertNull(StringUtils.getJsonDataFromBookLocation("/no/such/file.json"))
        // Whitespace alone counts as no value.
        assertFalse(StringUtils.hasValue("   "))
    }
}
