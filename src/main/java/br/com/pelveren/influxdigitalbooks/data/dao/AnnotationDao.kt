/*
 * Reads and writes Annotation rows in Room, mostly filtered by pageId or bookId together with
 * userCode. The single and batch upserts both try an insert first and fall back to an @Update when
 * the insert reports -1. upsertAll runs the insert and the update in one transaction.
 */
package br.com.pelveren.influxdigitalbooks.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import br.com.pelveren.influxdigitalbooks.data.Annotation

@Dao
interface AnnotationDao {
    @Query("SELECT * FROM Annotation")
    fun getAll(): List<Annotation>?

    @Query("DELETE FROM Annotation")
    fun deleteAll()

    /**
     * Matches on both pageId and userCode and returns null when no row has both;
     * findAnnotationbyPage runs the same query.
     */
    @Query("SELECT * FROM Annotation WHERE pageId = :pageId and userCode = :userCode Limit 1")
    fun find(pageId: String, userCode: String): Annotation?

    @Query("SELECT count(*) FROM Annotation")
    fun count(): Int

    @Query("SELECT * FROM Annotation WHERE bookId = :bookId and userCode = :userCode")
    fun getAnnotationsfromBook(bookId: String, userCode: String): List<Annotation>?

    @Query("SELECT * FROM Annotation WHERE pageId = :pageId and userCode = :userCode Limit 1")
    fun findAnnotationbyPage(pageId: String, userCode: String): Annotation?

    @Query("SELECT count(*) FROM Annotation WHERE pageId = :pageId and userCode = :userCode")
    fun countfromAnnotation(pageId: String, userCode: String): Int

    /**
     * Uses Room's default ABORT strategy, unlike insertAll, which skips conflicting rows.
     */
    @Insert
    fun insert(annotations: Annotation): Long

    /**
     * With IGNORE, a conflicting row is skipped and its slot in the returned list holds -1, in the
     * same order as the input.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertAll(obj: List<Annotation>): List<Long>

    @Update
    fun update(annotation: Annotation):Int

    @Delete
    fun delete(vararg annotation: Annotation)

    @Update
    fun updateAll(annotations: List<Annotation>)

    @Query("DELETE FROM Annotation WHERE pageId = :pageId and userCode = :userCode")
    fun deleteByPageUser(pageId: String, userCode: String): Int

    /**
     * Returns the new row id cast to Int when the insert yields an id, otherwise the number of
     * rows update changed.
     */
    fun upsert(annotation: Annotation):Int {
        val id: Long = insert(annotation)
        return if (id == -1L) {
            update(annotation)
        } else {
            id.toInt()
        }
    }

    @Transaction
    fun upsertAll(objList: List<Annotation>) {
        // Example: for inputs [a, b, c] a result of [5, -1, 7] puts only b into the update list,
        // since index i lines up insertResult with objList.
        val insertResult = insertAll(objList)
        val updateList = mutableListOf<Annotation>()

        for (i in insertResult.indices){
            if (insertResult[i] == -1L){
                updateList.add(objList[i])
            }
        }

        // Skips the update call when every row was newly inserted.
        if (updateList.isNotEmpty())
            updateAll(updateList)
    }
}
