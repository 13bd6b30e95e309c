/*
 * Holds one activity's description, help text, id, parent lesson id, sequence and type.
 */
package br.com.pelveren.influxdigitalbooks.data

data class Activities (
    val  description : String ,
    val  help : String,
    val  id : String ,
    val  lessonid : String,
    val  sequence : Int ,
    val  title : String ,
    val  type : String
    )
