/*
 * Stores Question rows in Room, looked up by referenceCode and grouped by pageReferenceRf, with
 * counts and lists split by the answered flag. Single and batch upserts share one path. upsert
 * wraps its question in a list and calls upsertAll, which inserts with IGNORE and then updates
 * every question whose insert returned -1, all in one transaction.
 */
package br.com.pelveren.influxdigitalbooks.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import br.com.pelveren.influxdigitalbooks.data.Question

@Dao
interface QuestionDao {
    @Query("SELECT * FROM Question")
    fun getAll(): List<Question>?

    @Query("DELETE FROM Question")
    fun deleteAll()

    @Query("SELECT * FROM Question WHERE referenceCode = :referenceCode Limit 1")
    fun find(referenceCode: String): Question?

    @Query("SELECT count(*) FROM Question")
    fun count(): Int

    /**
     * Substring match on referenceCode: an empty searchString matches any non-null referenceCode,
     * and any % or _ in the argument acts as a wildcard.
     */
    @Query("SELECT * FROM Question WHERE referenceCode Like '%' || :searchString || '%'")
    fun getQuestionsfromSearch(searchString: String): List<Question>?

    @Query("SELECT * FROM Question WHERE pageReferenceRf = :referenceCode")
    fun getQuestionsfromExerciseStep(referenceCode: String): List<Question>?

    @Query("SELECT * FROM Question WHERE pageReferenceRf = :referenceCode LIMIT :limit")
    fun getQuestionsfromExerciseStepLimited(referenceCode: String, limit: String): List<Question>?

    @Query("SELECT count(*) FROM Question WHERE answered=:answered and pageReferenceRf = :referenceCode")
    fun countQuestionsAnswered(referenceCode: String, answered: Boolean): Int

    /**
     * Counts every question on this pageReferenceRf regardless of answered.
     */
    @Query("SELECT count(*) FROM Question WHERE pageReferenceRf = :referenceCode")
    fun countfromQuestion(referenceCode: String): Int

    /**
     * As in countQuestionsAnswered, Room binds the Boolean answered as 1 or 0 for the comparison.
     */
    @Query("SELECT * FROM Question WHERE answered=:answered and pageReferenceRf = :referenceCode")
    fun getQuestionsAnswered(referenceCode: String, answered: Boolean): List<Question>?

    @Insert
    fun insert(questions: Question)

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertAll(obj: List<Question>):List<Long>

    @Update
    fun update(question: Question)

    @Delete
    fun delete(vararg question: Question)

    @Update
    fun updateAll(questions: List<Question>)

    /**
     * Delegates to upsertAll, so even a single question goes through the IGNORE insert and the
     * transaction rather than the plain insert.
     */
    fun upsert(obj: Question){
        val objList = mutableListOf(obj)
        upsertAll(objList)
    }

    @Transaction
    fun upsertAll(objList: List<Question>) {
        val insertResult = insertAll(objList)
        val updateList = mutableListOf<Question>()

        for (i in insertResult.indices){
            if (insertResult[i] == -1L){
                updateList.add(objList[i])
            }
        }

        if (updateList.isNotEmpty())
            updateAll(updateList)
    }
}
