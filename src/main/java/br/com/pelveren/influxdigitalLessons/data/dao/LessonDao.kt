/*
 * Room generates this interface's implementation over the lessons table. Plain inserts leave a row
 * that clashes with an existing one untouched, and updates and deletes act on the given objects.
 * Queries fetch lessons by lessonID, unit or book. upsertAll chains insertAll and updateAll so
 * that a batch is written whether or not its rows exist yet.
 */
package br.com.pelveren.influxdigitalLessons.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import br.com.pelveren.influxdigitalbooks.data.Lesson

@Dao
interface LessonDao {

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(obj: Lesson)

    /**
     * With IGNORE, Room returns one row ID per input in input order, and -1 for each input skipped
     * on a conflict.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertAll(obj: List<Lesson>): List<Long>

    @Update
    fun update(obj: Lesson)

    @Update
    fun updateAll(obj: List<Lesson>)

    @Delete
    fun delete(vararg obj: Lesson)

    @Query("DELETE FROM lessons")
    fun deleteAll()

    @Query("SELECT * FROM lessons where lessonID = :lessonID")
    fun find(lessonID: String): Lesson?

    @Query("SELECT * FROM lessons where unitID = :unitID")
    fun getLessonsfromUnit(unitID:String): List<Lesson>

    @Query("SELECT * FROM lessons where bookID = :bookID")
    fun getLessonsfromBook(bookID:String): List<Lesson>

    @Query("SELECT * FROM lessons")
    fun getAll(): List<Lesson>

    @Query("SELECT Count(lessonID) FROM lessons")
    fun count(): Int

    // Inserts new rows; rows that already exist (insert result -1) are updated instead
    fun upsertAll(objList: List<Lesson>) {
        // Index i of the result matches objList[i]: inputs A, B, C giving [7, -1, 9] send only B
        // to updateAll.
        val insertResult = insertAll(objList)
        val updateList = mutableListOf<Lesson>()
        for (i in 0..insertResult.size - 1) {
            if (insertResult[i] == -1L) {
                updateList.add(objList[i])
            }
        }
        // An empty list skips the update call entirely.
        if (updateList.isNotEmpty()) {
            updateAll(updateList)
        }
    }

}
