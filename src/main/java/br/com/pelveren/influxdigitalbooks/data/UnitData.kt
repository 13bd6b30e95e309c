/*
 * Holds one book unit as a Room row. Its lesson list, type and animated flag are runtime-only and
 * are not stored.
 */
package br.com.pelveren.influxdigitalbooks.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

/**
 * Rows live in unitDatas, keyed by the code column, with the owning book's id in bookID.
 */
@Entity(tableName = "unitDatas")
data class UnitData (@PrimaryKey @ColumnInfo(name = "code") var id: String,
                     @ColumnInfo(name = "bookID") var bookid: String,
                     var title: String,
                     var subtitle: String,
                     @Ignore var listLesson: ArrayList<Lesson> = ArrayList(),
                     @Ignore var type: Int = 0,
                     @Ignore var animated: Boolean = false
                      ) {
    /**
     * Constructor over the four stored columns for Room to use; the ignored fields reset to an
     * empty list, 0 and false.
     */
    constructor(id: String, bookid: String, title: String,subtitle: String) : this (id, bookid, title, subtitle,  ArrayList(), 0, false) {

    }


}
