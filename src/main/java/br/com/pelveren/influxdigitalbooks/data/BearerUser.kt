/*
 * Wraps a single Bearer, so the token data sits nested under a bearer field.
 */
package br.com.pelveren.influxdigitalbooks.data

data class BearerUser(var bearer: Bearer)
