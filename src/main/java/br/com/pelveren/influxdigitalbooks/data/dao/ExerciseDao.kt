/*
 * Stores Exercise rows in Room, looked up by id, by lessonId or by a substring of searchString.
 * Both upsert paths insert with IGNORE and then call @Update on each exercise whose insert
 * returned -1. upsertAll does this inside one transaction, while upsert runs its two calls
 * separately.
 */
package br.com.pelveren.influxdigitalbooks.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.SkipQueryVerification
import androidx.room.Transaction
import androidx.room.Update
import br.com.pelveren.influxdigitalbooks.data.Exercise

@Dao
interface ExerciseDao {
    @Query("SELECT * FROM Exercise")
    fun getAll(): List<Exercise>?

    @Query("DELETE FROM Exercise")
    fun deleteAll()

    @Query("SELECT * FROM Exercise WHERE id = :id")
    fun find(id: String): Exercise?

    @Query("SELECT count(*) FROM Exercise")
    fun count(): Int

    /**
     * Room does not check this query against the schema at compile time. The LIKE pattern is a
     * substring match, so an empty searchString matches every row whose searchString is not null,
     * and any % or _ in the argument acts as a wildcard.
     */
    @SkipQueryVerification
    @Query("SELECT * FROM Exercise WHERE searchString Like '%' || :searchString || '%'")
    fun getExercisesfromSearch(searchString: String): List<Exercise>?

    @Query("SELECT * FROM Exercise WHERE lessonId = :lessonId")
    fun getExercisesfromLesson(lessonId: String): List<Exercise>?

    @Query("SELECT count(*) FROM Exercise WHERE lessonId = :lessonId")
    fun countfromLesson(lessonId: String): Int

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(exercises: Exercise): Long

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertAll(obj: List<Exercise>): List<Long>

    @Update
    fun update(exercise: Exercise)

    @Delete
    fun delete(vararg exercise: Exercise)

    @Update
    fun updateAll(exercises: List<Exercise>)

    /**
     * Compares the argument with the id column, the same column find uses, and returns every match
     * as a list.
     */
    @Query("SELECT * FROM Exercise WHERE id = :matriculaId")
    fun getByMatriculaId(matriculaId: String): List<Exercise>

    /**
     * With IGNORE, -1 means the new row conflicted with an existing one, and update then writes
     * the new values over it.
     */
    fun upsert(obj: Exercise){
        val id = insert(obj)

        if (id == -1L){
            update(obj)
        }
    }

    @Transaction
    fun upsertAll(objList: List<Exercise>) {
        val insertResult = insertAll(objList)
        val updateList = mutableListOf<Exercise>()

        for (i in insertResult.indices){
            if (insertResult[i] == -1L){
                updateList.add(objList[i])
            }
        }

        if (updateList.isNotEmpty())
            updateAll(updateList)
    }
}
