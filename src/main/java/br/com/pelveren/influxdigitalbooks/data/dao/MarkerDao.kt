/*
 * Keeps per-user page Marker rows in Room, looked up by pageId or bookId together with userCode.
 * upsert returns either a new row id or an update count. upsertAll inserts a batch with IGNORE,
 * then updates the skipped rows in one transaction. deleteByPageUser removes the markers for one
 * page and user and returns how many it removed.
 */
package br.com.pelveren.influxdigitalbooks.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import br.com.pelveren.influxdigitalbooks.data.Marker

@Dao
interface MarkerDao {
    @Query("SELECT * FROM Marker")
    fun getAll(): List<Marker>?

    @Query("DELETE FROM Marker")
    fun deleteAll()

    @Query("SELECT * FROM Marker WHERE pageId = :pageId and userCode = :userCode Limit 1")
    fun find(pageId: String, userCode: String): Marker?

    @Query("SELECT count(*) FROM Marker")
    fun count(): Int

    @Query("SELECT * FROM Marker WHERE bookId = :bookId and userCode = :userCode")
    fun getMarkersfromBook(bookId: String, userCode: String): List<Marker>

    /**
     * Same query as find.
     */
    @Query("SELECT * FROM Marker WHERE pageId = :pageId and userCode = :userCode Limit 1")
    fun findMarkerbyPage(pageId: String, userCode: String): Marker?

    @Query("SELECT count(*) FROM Marker WHERE pageId = :pageId and userCode = :userCode")
    fun countfromMarker(pageId: String, userCode: String): Int

    /**
     * Uses Room's default ABORT strategy, while insertAll skips conflicting rows.
     */
    @Insert
    fun insert(markers: Marker): Long

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertAll(obj: List<Marker>): List<Long>

    @Update
    fun update(mark:Marker):Int

    @Delete
    fun delete(vararg mark: Marker)

    @Update
    fun updateAll(markers: List<Marker>)

    @Query("DELETE FROM Marker WHERE pageId = :pageId and userCode = :userCode")
    fun deleteByPageUser(pageId: String, userCode: String): Int

    /**
     * Example: a fresh insert with row id 12 returns 12, while an insert reporting -1 returns what
     * update returns, which is the number of rows changed.
     */
    fun upsert(mark:Marker):Int {
        val id:Long =  insert(mark)
        return when {
            id == -1L -> update(mark)
            else -> id.toInt()
        }
    }

    @Transaction
    fun upsertAll(objList: List<Marker>) {
        val insertResult = insertAll(objList)
        val updateList = mutableListOf<Marker>()

        for (i in insertResult.indices){
            if (insertResult[i] == -1L){
                updateList.add(objList[i])
            }
        }

        if (updateList.isNotEmpty())
            updateAll(updateList)
    }
}
