/*
 * Describes one user stored as a Room table row keyed by influxCode; bearer and languages are
 * marked @Ignore, so they get no columns and live only in memory.
 */
package br.com.pelveren.influxdigitalbooks.data

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor, and a user
 * can be built without any ignored field.
 */
@Entity
data class User(
    @PrimaryKey var influxCode: String = "",
    var referenceCode: String = "",
    var name: String = "",
    var role: String = "",
    var status: String? = null,
    var message: String? = null,
    var duration: String? = null,
    var time: String? = null,
    var memory: String? = null,
    var email: String = "",
    var password: String? = null,
    var deviceID: String? = null,
    var pin: String? = null,
    var deviceName: String? = null,
    var image: String? = null,
    var cellphone: String = "",
    var franchiseUuid: String? = null,
    var franchiseName: String? = null,
    @Ignore var bearer: Bearer = Bearer("", "", ""),
    var token: String? = null,
    @Ignore var languages: List<Any>? = null
)
