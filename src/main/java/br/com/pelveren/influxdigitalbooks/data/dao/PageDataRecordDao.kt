/*
 * Stores PageDataRecord rows in Room, addressed by a string key. Inserts use IGNORE. upsert and
 * upsertAll follow any -1 result with an @Update of the same record, and the batch version does
 * this inside one transaction.
 */
package br.com.pelveren.influxdigitalbooks.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import br.com.pelveren.influxdigitalbooks.data.PageDataRecord

@Dao
interface PageDataRecordDao {
    @Query("SELECT * FROM PageDataRecord")
    fun getAll(): List<PageDataRecord>?

    @Query("DELETE FROM PageDataRecord")
    fun deleteAll()

    /**
     * key is quoted in backticks because KEY is an SQLite keyword.
     */
    @Query("SELECT * FROM PageDataRecord WHERE `key` = :key Limit 1")
    fun find(key: String): PageDataRecord?

    @Query("SELECT count(*) FROM PageDataRecord")
    fun count(): Int

    /**
     * Counts the rows with this key, so 0 means no record is stored under it.
     */
    @Query("SELECT count(*) FROM PageDataRecord WHERE `key` = :key")
    fun countfromPageDataRecord(key: String): Int

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(pageDataRecords: PageDataRecord): Long

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertAll(obj: List<PageDataRecord>): List<Long>

    @Update
    fun update(pageDataRecord: PageDataRecord)

    @Delete
    fun delete(vararg pageDataRecord: PageDataRecord)

    @Update
    fun updateAll(pageDataRecords: List<PageDataRecord>)

    /**
     * Matches the argument against the key column, like find does, but returns all matches instead
     * of one.
     */
    @Query("SELECT * FROM PageDataRecord WHERE `key` = :matriculaId")
    fun getByMatriculaId(matriculaId: String): List<PageDataRecord>

    /**
     * The update runs only after the insert reports -1 for a record that conflicts with an
     * existing one.
     */
    fun upsert(obj: PageDataRecord){
        val id = insert(obj)

        if (id == -1L){
            update(obj)
        }
    }

    @Transaction
    fun upsertAll(objList: List<PageDataRecord>) {
        val insertResult = insertAll(objList)
        val updateList = mutableListOf<PageDataRecord>()

        for (i in insertResult.indices){
            if (insertResult[i] == -1L){
                updateList.add(objList[i])
            }
        }

        if (updateList.isNotEmpty())
            updateAll(updateList)
    }
}
