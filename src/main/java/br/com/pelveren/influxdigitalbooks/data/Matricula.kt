package br.com.pelveren.influxdigitalbooks.data

/**
 * Every field is a plain String, including the start and end dates and the active flag.
 */
data class Matricula (
    var id: String,
    var bookId: String,
    var bookReferenceCode: String,
    var bookName: String,
    var dataInicio: String,
    var dataFim: String,
    var isActive: String
)
