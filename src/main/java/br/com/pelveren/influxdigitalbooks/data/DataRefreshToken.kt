/*
 * Wraps a RefreshTokenUser payload alongside status, message, duration, time and memory strings.
 */
package br.com.pelveren.influxdigitalbooks.data

data class DataRefreshToken(
    val status: String,
    val message: String,
    val data: RefreshTokenUser,
    val duration: String,
    val time: String,
    val memory: String
)
