/*
 * Stores User rows in Room, looked up by influxCode. upsert inserts with IGNORE, and when the
 * insert returns -1 because the row conflicts with an existing one, it writes the new values with
 * update.
 */
package br.com.pelveren.influxdigitalbooks.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import br.com.pelveren.influxdigitalbooks.data.User

@Dao
interface UserDao {

    @Query("SELECT * FROM User")
    fun getAll(): List<User>?

    @Query("DELETE FROM User")
    fun deleteAll()

    /**
     * Returns null when no user has this influxCode.
     */
    @Query("SELECT * FROM User WHERE influxCode = :influxCode Limit 1")
    fun find(influxCode: String): User?

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(users: User): Long

    @Update
    fun update(user: User)

    @Delete
    fun delete(vararg user: User)

    fun upsert(user: User){
        val id: Long = insert(user)
        if (id == -1L) {
            update(user)
        }
    }

}
