/*
 * Room entity keyed by a string id, with every column stored as a String and bookReferenceCode
 * saved under the column name bookCode.
 */
package br.com.pelveren.influxdigitalbooks.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class Matricula (
    @PrimaryKey var id: String,
    var bookId: String,
    @ColumnInfo(name = "bookCode") var bookReferenceCode: String,
    var bookName: String,
    var dataInicio: String,
    var dataFim: String,
    var isActive: String
)
