/*
 * Holds one audio track's name, description, id, file reference and integer time, tied to a page
 * through pageid.
 */
package br.com.pelveren.influxdigitalbooks.data

data class Audio(var name: String,
                 var description: String,
                 var id: String,
                 var pageid: String,
                 var file: String,
                 var time: Int)
