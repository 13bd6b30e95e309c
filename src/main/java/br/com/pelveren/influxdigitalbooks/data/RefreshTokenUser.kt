/*
 * Pairs an access token with the refresh token issued alongside it.
 */
package br.com.pelveren.influxdigitalbooks.data

data class RefreshTokenUser(var token: String, var refresh_token: String)
