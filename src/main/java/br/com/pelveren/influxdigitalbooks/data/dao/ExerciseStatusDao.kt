/*
 * Stores per-user ExerciseStatus rows in Room, queried by id plus userCode, and lists all statuses
 * for one userCode. upsert tries a plain insert and updates when it gets -1. upsertAll inserts the
 * list with IGNORE and updates the skipped rows in one transaction.
 */
package br.com.pelveren.influxdigitalbooks.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import br.com.pelveren.influxdigitalbooks.data.ExerciseStatus

@Dao
interface ExerciseStatusDao {
    @Query("SELECT * FROM ExerciseStatus")
    fun getAll(): List<ExerciseStatus>?

    @Query("DELETE FROM ExerciseStatus")
    fun deleteAll()

    @Query("SELECT * FROM ExerciseStatus WHERE id = :id and userCode = :userCode Limit 1")
    fun find(id: String, userCode: String): ExerciseStatus?

    @Query("SELECT * FROM ExerciseStatus WHERE userCode = :searchString")
    fun getExerciseStatussfromSearch(searchString: String): List<ExerciseStatus>?

    @Query("SELECT count(*) FROM ExerciseStatus")
    fun count(): Int

    /**
     * count(*) yields a single row, so Limit 1 does not cap the count; the result is the number of
     * rows matching both id and userCode.
     */
    @Query("SELECT count(*) FROM ExerciseStatus WHERE id = :exerciseStatusId and userCode = :userCode Limit 1")
    fun countfromExerciseStatus(exerciseStatusId: String, userCode: String): Int

    /**
     * Uses Room's default ABORT strategy, not the IGNORE strategy that insertAll uses.
     */
    @Insert
    fun insert(exercises: ExerciseStatus): Long

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertAll(obj: List<ExerciseStatus>): List<Long>

    @Update
    fun update(exercise: ExerciseStatus)

    @Delete
    fun delete(vararg exercise: ExerciseStatus)

    @Update
    fun updateAll(exercises: List<ExerciseStatus>)

    fun upsert(obj: ExerciseStatus){
        val id = insert(obj)

        if (id == -1L){
            update(obj)
        }
    }

    @Transaction
    fun upsertAll(objList: List<ExerciseStatus>) {
        val insertResult = insertAll(objList)
        val updateList = mutableListOf<ExerciseStatus>()

        // For each input whose insert was ignored (-1), the object at the same index of objList is
        // queued for updateAll.
        for (i in insertResult.indices){
            if (insertResult[i] == -1L){
                updateList.add(objList[i])
            }
        }

        if (updateList.isNotEmpty())
            updateAll(updateList)
    }
}
