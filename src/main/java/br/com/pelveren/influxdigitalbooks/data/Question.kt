/*
 * Describes one question record that Room stores and Gson reads and writes. Scalar fields become
 * table columns, while the options, dialog parts, answers and multiple answers lists, plus
 * actualAnswer, are marked @Ignore. Those ignored fields therefore travel only through JSON and
 * come back empty when a question is loaded from the database.
 */
package br.com.pelveren.influxdigitalbooks.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

import com.google.gson.annotations.Expose

/**
 * Room names the table after the class and keys it on the referenceCode column, so each stored
 * question needs its own id.
 */
@Entity
data class Question (@PrimaryKey @ColumnInfo(name = "referenceCode") @Expose(serialize = true, deserialize = true) var id: String,
                     @ColumnInfo(name = "pageReferenceRf") @Expose(serialize = true, deserialize = true) var activityid: String = "",
                     @Expose(serialize = true, deserialize = true) var type: String = "",
                     @Expose(serialize = true, deserialize = true) var indice: String = "", // index
                     @Expose(serialize = true, deserialize = true) var audio: String = "",
                     @Expose(serialize = true, deserialize = true) var image: String = "",
                     @Ignore @Expose(serialize = true, deserialize = true) var options: ArrayList<String> = ArrayList(),
                     @Ignore @Expose(serialize = true, deserialize = true) var dialogparts: ArrayList<DialogPart> = ArrayList(),
                     @Expose(serialize = true, deserialize = true) var enunciated: String = "",
                     @Expose(serialize = true, deserialize = true) var description: String = "",
                     @Ignore @Expose(serialize = true, deserialize = true) var answers: ArrayList<String> = ArrayList(),
                     @Ignore @Expose(serialize = true, deserialize = true) var multipleanswers: ArrayList<MultipleAnswer> = ArrayList(),
                     @Expose(serialize = true, deserialize = true) var answered: Boolean = false,
                     @Expose(serialize = true, deserialize = true) var correct: Boolean = false,
                     @ColumnInfo(name = "last_answer") @Expose(serialize = true, deserialize = true) var lastAnswer:String = "",
                     @Ignore @Expose(serialize = true, deserialize = true) var actualAnswer: String = "" ) {

    // Takes exactly the persisted columns, in declaration order, so Room can build rows with it.
    // The four ignored lists start empty, and actualAnswer starts as an empty string.
    constructor(id: String, activityid: String, type: String, indice: String, audio:String, image:String, enunciated: String, description: String,
                answered: Boolean, correct: Boolean, lastAnswer: String) : this(id, activityid, type, indice, audio, image,  ArrayList(), ArrayList(), enunciated,
        description, ArrayList(), ArrayList(),answered, correct, lastAnswer, "")
    // Gives an all-blank question with empty strings, false flags and empty lists, ready to be
    // filled field by field.
    constructor() : this("", "", "", "",  "", "","", "", false, false, "")
}
