/*
 * Holds an access token, its refresh token and an expiry date kept as a string.
 */
package br.com.pelveren.influxdigitalbooks.data

data class Bearer(var token: String,
                  var refresh_token: String,
                  var expirate_date: String
)
