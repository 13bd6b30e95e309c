/*
 * Room row holding a string value for a book page, keyed by a string, with sync and update dates.
 */
package br.com.pelveren.influxdigitalbooks.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

import java.util.Date

/**
 * The matricula property maps to column matriculaId; pageId, value and matricula default to empty
 * strings.
 */
@Entity
data class  PageDataRecord (
    @PrimaryKey var key : String,
    var bookId:String,
    var pageId : String = "",
    var value: String = "",
    var lastSync : Date,
    var updatedAt : Date ,
    @ColumnInfo(name = "matriculaId") var matricula:String = ""
){}
