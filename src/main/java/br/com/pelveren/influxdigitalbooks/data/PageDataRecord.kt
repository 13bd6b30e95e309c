package br.com.pelveren.influxdigitalbooks.data

import java.util.Date

/**
 * Only key, bookId and both dates are required; the rest default empty.
 */
data class  PageDataRecord (
    var key : String,
    var bookId:String,
    var pageId : String = "",
    var value: String = "",
    var lastSync : Date,
    var updatedAt : Date ,
    var matricula:String = ""
){}
