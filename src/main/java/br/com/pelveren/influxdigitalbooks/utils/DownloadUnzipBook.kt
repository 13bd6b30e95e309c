/*
 * Starts the whole job as soon as the object is built: it downloads a book archive on a background
 * dispatcher, unzips it into the book's folder, and stores the parsed units, lessons and
 * activities in the database. The class returns nothing to the caller. Its only output is
 * notifyBook(position, success) on the listener, sent after the background work ends. The three
 * list fields are written only by saveData.
 */
package br.com.pelveren.influxdigitalbooks.utils

import android.content.Context

import br.com.pelveren.influxdigitalbooks.data.AppDatabase
import br.com.pelveren.influxdigitalbooks.data.Book
import br.com.pelveren.influxdigitalbooks.data.Exercise
import br.com.pelveren.influxdigitalbooks.data.Lesson
import br.com.pelveren.influxdigitalbooks.data.UnitData
import br.com.pelveren.influxportaldoaluno.utils.StringUtils

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.util.ArrayList

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The position is never read except to send it back unchanged in notifyBook.
 */
class DownloadUnzipBook(val parent: NotifyParent, val book: Book, val ctx: Context, val position: Int) {

    /**
     * This field is read only when the download finishes. Calling setNotifyParent before then
     * sends the result to the new listener instead.
     */
    private var notifyParent: NotifyParent? = null
    private var listUnitData: List<UnitData> = ArrayList()
    private var listLessons: List<Lesson> = ArrayList()
    private var listExercise: List<Exercise> = ArrayList()

    /**
     * The listener must be set before downloadBook launches, because the coroutine reads
     * notifyParent when it ends.
     */
    init {

        setNotifyParent(this.parent)
        downloadBook()
    }

    fun setNotifyParent(notify: NotifyParent) {
        notifyParent = notify
    }

    fun downloadBook() {
        // The coroutine captures both locals. It writes them on the Default dispatcher and reads
        // success after withContext returns.
        var localFilePath:String? = null
        var success = false
        MainScope().launch {
            withContext(Dispatchers.Default) {
                localFilePath = DownloadFiles(book, ctx).downloadFile()
                // downloadFile reports failure with the string "erro", not null.
                if (localFilePath != "erro") {
                    val targetDir =
                        ctx.getExternalFilesDir("livros")!!.absolutePath + "/digitalbooks/" + book.code + "/"
                    success = FileUnzip(targetDir).unzip(localFilePath)
                    // The book's data is stored only from a whole archive; missing or malformed
                    // JSON counts as a failed download.
                    if (success) {
                        try {
                            saveData()
                        } catch (e: Exception) {
                            e.printStackTrace()
                            success = false
                        }
                    }
                } else {
                    success = false
                }
            }
            // Runs on the main thread after the background block ends, with success reflecting
            // the unzip and the storing of the book's data.
            notifyParent?.notifyBook(position, success)
        }
    }

    private fun saveData() {
        val gson = Gson()
        // This path must match the one built in downloadBook, because the JSON files are read from
        // where the archive was unzipped.
        val targetDir = ctx.getExternalFilesDir("livros")!!.absolutePath + "/digitalbooks/" + book.code + "/"
        //update UnitData
        val listUnitDataType = object : TypeToken<ArrayList<UnitData?>?>() {}.type
        // Each file is parsed and upserted before the next one is read. If lessons.json fails, the
        // units already upserted stay stored, even though the download is reported as failed.
        listUnitData = gson.fromJson(StringUtils.getJsonDataFromBookLocation(targetDir + "units.json"), listUnitDataType)
        AppDatabase.getAppDatabase(ctx).unitDataDao().upsertAll(listUnitData)

        //update Lessons
        val listLessonsType = object : TypeToken<List<Lesson?>?>() {}.type
        listLessons = gson.fromJson(StringUtils.getJsonDataFromBookLocation(targetDir + "lessons.json"), listLessonsType)
        AppDatabase.getAppDatabase(ctx).lessonDao().upsertAll(listLessons)

        //update Exercises
        val listActivityType = object : TypeToken<List<Exercise?>?>() {}.type
        listExercise = gson.fromJson(StringUtils.getJsonDataFromBookLocation(targetDir + "activities.json"), listActivityType)
        AppDatabase.getAppDatabase(ctx).exerciseDao().upsertAll(listExercise)
    }

    /**
     * notifyBook has an empty default body. An implementer that doesn't override it receives
     * nothing.
     */
    interface NotifyParent {
        fun notifyBook(position: Int, success: Boolean) {

        }
    }

}
