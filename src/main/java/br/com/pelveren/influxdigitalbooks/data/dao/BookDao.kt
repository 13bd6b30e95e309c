/*
 * Stores Book rows in Room and looks them up by code or by influx_code, the column that
 * getBooksfromUser and countfromUser filter on. upsertAll inserts a list with IGNORE, then updates
 * every book whose insert came back as -1, all in the same transaction.
 */
package br.com.pelveren.influxdigitalbooks.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import br.com.pelveren.influxdigitalbooks.data.Book

@Dao
interface BookDao {
    @Query("SELECT * FROM Book")
    fun getAll(): List<Book>

    @Query("DELETE FROM Book")
    fun deleteAll()

    @Query("SELECT * FROM Book WHERE code = :code Limit 1")
    fun find(code: String): Book?

    @Query("SELECT count(*) FROM Book")
    fun count(): Int

    /**
     * Room returns an empty list rather than null when no book has this influx_code.
     */
    @Query("SELECT * FROM Book WHERE influx_code = :influxCode")
    fun getBooksfromUser(influxCode: String): List<Book>?

    @Query("SELECT count(*) FROM Book WHERE influx_code = :influxCode")
    fun countfromUser(influxCode: String): Int

    @Insert
    fun insert(books: Book)

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertAll(obj: List<Book>): List<Long>

    @Update
    fun update(book: Book)

    @Delete
    fun delete(vararg book: Book)

    @Update
    fun updateAll(books: List<Book>)

    /**
     * Only the batch upsert exists here, so a single book goes through insert or update directly.
     */
    @Transaction
    fun upsertAll(objList: List<Book>) {
        val insertResult = insertAll(objList)
        val updateList = mutableListOf<Book>()

        for (i in insertResult.indices){
            if (insertResult[i] == -1L){
                updateList.add(objList[i])
            }
        }

        if (updateList.isNotEmpty())
            updateAll(updateList)
    }
}
