/*
 * Defines a book as a Room table row keyed by code, plus in-memory state for its units and
 * download progress. Fields marked @Ignore are kept on the object but not stored. Because of that,
 * listUnit, isDownloading and percdown do not survive a trip through the database. A book read
 * back from the table has an empty unit list, isDownloading false and percdown 0.
 */
package br.com.pelveren.influxdigitalbooks.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

import java.util.ArrayList

/**
 * userInfluxCode and versionToUpdate are stored under the columns influx_code and
 * version_to_update, so queries must use those names. The secondary constructor sets neither
 * bookCode nor language, leaving bookCode empty and language null until a caller assigns them.
 */
@Entity
data class Book(@PrimaryKey var code: String,
                var name: String,
                var courseId: String?=null,
                var step: Int,
                var urlCover: String?=null,
                @ColumnInfo(name = "influx_code") var userInfluxCode: String="",
                var courseCode: String? = null,
                var urlPack: String? = null,
                var version: Int,
                @ColumnInfo(name = "version_to_update") var versionToUpdate: Int,
                var referenceCode: String? = null,
                var covername: String? = null,
                var active: Boolean = false,
                var downloaded: Boolean = false,
                var update: Boolean = false,
                @Ignore var listUnit: ArrayList<UnitData> = arrayListOf(),
                @Ignore var isDownloading: Boolean = false,
                @Ignore var percdown: Int = 0,
                var bookCode: String = "",
                var language: String? = null) {

    // Builds a book with no pending update version and an empty unit list
    constructor(code: String,
                name: String,
                courseId: String?,
                step: Int,
                urlCover: String?,
                userInfluxCode: String,
                courseCode: String?,
                urlPack: String?,
                version: Int,
                referenceCode: String?,
                covername: String?,
                active: Boolean,
                downloaded: Boolean,
                update: Boolean) : this(code, name, courseId, step, urlCover, userInfluxCode, courseCode, urlPack,
            version, 0, referenceCode, covername, active, downloaded, update, ArrayList())
}
