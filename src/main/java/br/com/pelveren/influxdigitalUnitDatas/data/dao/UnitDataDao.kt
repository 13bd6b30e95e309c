/*
 * Room implements this interface as the access layer for the unitDatas table, mirroring the lesson
 * DAO. Rows are looked up by code or book. insertAll silently skips conflicting rows, and
 * upsertAll uses its per-row results to pick out which objects need updateAll.
 */
package br.com.pelveren.influxdigitalUnitDatas.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import br.com.pelveren.influxdigitalbooks.data.UnitData

@Dao
interface UnitDataDao {

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(obj: UnitData)

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertAll(obj: List<UnitData>): List<Long>

    @Update
    fun update(obj: UnitData)

    @Update
    fun updateAll(obj: List<UnitData>)

    @Delete
    fun delete(vararg obj: UnitData)

    @Query("DELETE FROM unitDatas")
    fun deleteAll()

    @Query("SELECT * FROM unitDatas where code = :code")
    fun find(code: String): UnitData?

    @Query("SELECT * FROM unitDatas where bookID = :bookID")
    fun getUnitDatasfromBook(bookID: String): List<UnitData>

    @Query("SELECT * FROM unitDatas")
    fun getAll(): List<UnitData>

    /**
     * COUNT on a column counts only rows where that column is non-null.
     */
    @Query("SELECT Count(code) FROM unitDatas")
    fun count(): Int

    // Inserts new rows; rows that already exist (insert result -1) are updated instead
    fun upsertAll(objList: List<UnitData>) {
        // The returned IDs align with objList by position, and -1 marks a skipped conflict. For
        // example, five units returning [3, 4, -1, -1, 8] update only the third and fourth.
        val insertResult = insertAll(objList)
        val updateList = mutableListOf<UnitData>()
        for (i in 0..insertResult.size - 1) {
            if (insertResult[i] == -1L) {
                updateList.add(objList[i])
            }
        }
        // When every row was new, no update is issued.
        if (updateList.isNotEmpty()) {
            updateAll(updateList)
        }
    }

}
