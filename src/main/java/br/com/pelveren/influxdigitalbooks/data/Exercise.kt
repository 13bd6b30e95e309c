/*
 * Describes one exercise of a lesson as a Room entity that is also Java Serializable.
 */
package br.com.pelveren.influxdigitalbooks.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

import java.io.Serializable

@Entity
data class Exercise(@PrimaryKey var id:String, var lessonid:String,var type:String, var sequence:Int, var title:String, var help: String, var description:String, @Ignore var answered: Boolean = false, @ColumnInfo(name = "is_active") var isActive:Boolean = true, @Ignore var bestResult: Int,@ColumnInfo(name = "matriculaId") var matricula:String) :
    Serializable {
    /**
     * A null isActive throws NullPointerException at !!; answered starts false and bestResult 0.
     */
    constructor(id:String, lessonid:String,type:String, sequence:Int, title:String, help: String, description:String, isActive:Boolean?, matriculaId: String) : this(id,lessonid,type,sequence,title, help,description,false,isActive!!, 0, matriculaId )

    /**
     * All strings are empty, sequence is 0, and isActive is true.
     */
    constructor() : this("","","",0,"","","",false ,true,0,"")
}
