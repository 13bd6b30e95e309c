/*
 * Stores Matricula rows in Room, looked up by id, bookId or bookCode. Both insert methods use
 * IGNORE, so a conflict comes back as -1 instead of failing. upsert then updates that one row, and
 * upsertAll collects every -1 entry and updates them together in one transaction.
 */
package br.com.pelveren.influxdigitalbooks.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import br.com.pelveren.influxdigitalbooks.data.Matricula

@Dao
interface MatriculaDao {
    @Query("SELECT * FROM Matricula")
    fun getAll(): List<Matricula>

    @Query("DELETE FROM Matricula")
    fun deleteAll()

    /**
     * Returns null when no row has this id.
     */
    @Query("SELECT * FROM Matricula WHERE id = :id")
    fun getById(id: String): Matricula?

    @Query("SELECT count(*) FROM Matricula")
    fun count(): Int

    @Query("SELECT * FROM Matricula WHERE bookId = :bookId")
    fun getByBookId(bookId: String): List<Matricula>

    @Query("SELECT * FROM Matricula WHERE bookCode = :bookCode")
    fun getByBookCode(bookCode: String): List<Matricula>

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(matricula: Matricula): Long

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertAll(obj: List<Matricula>): List<Long>

    @Update
    fun update(matricula: Matricula)

    @Delete
    fun delete(vararg matricula: Matricula)

    @Update
    fun updateAll(matricula: List<Matricula>)

    /**
     * Runs insert and update as two separate calls, without the transaction that upsertAll has.
     */
    fun upsert(obj: Matricula){
        val id = insert(obj)

        if (id == -1L){
            update(obj)
        }
    }

    @Transaction
    fun upsertAll(objList: List<Matricula>) {
        val insertResult = insertAll(objList)
        val updateList = mutableListOf<Matricula>()

        // Example: results [3, -1] send only the second matricula to updateAll.
        for (i in insertResult.indices){
            if (insertResult[i] == -1L){
                updateList.add(objList[i])
            }
        }

        if (updateList.isNotEmpty())
            updateAll(updateList)
    }
}
