/*
 * Same field layout as DataRefreshToken, but carrying a BearerUser payload instead.
 */
package br.com.pelveren.influxdigitalbooks.data

data class DataUser(
    val status: String,
    val message: String,
    val data: BearerUser,
    val duration: String,
    val time: String,
    val memory: String,
)
