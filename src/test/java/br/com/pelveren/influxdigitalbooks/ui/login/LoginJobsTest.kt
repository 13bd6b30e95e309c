package br.com.pelveren.influxdigitalbooks.ui.login

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import br.com.pelveren.influxdigitalbooks.AppTest
import br.com.pelveren.influxdigitalbooks.MainActivity
import br.com.pelveren.influxdigitalbooks.R
import br.com.pelveren.influxdigitalbooks.data.AppDatabase
import br.com.pelveren.influxdigitalbooks.utils.InfluxcaConstants
import br.com.pelveren.influxdigitalbooks.utils.SharedPreferenceUtilsJava
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class LoginJobsTest : AppTest() {

    private fun LoginActivity.logIn(email: String, password: String) {
        findViewById<AppCompatEditText>(R.id.login2_email_influxcode).setText(email)
        findViewById<AppCompatEditText>(R.id.login2_password).setText(password)
        findViewById<ConstraintLayout>(R.id.login2_btn_login).performClick()
    }

    @Test
    fun logInStoresTheSessionAndOpensMain() {
        val login = launch<LoginActivity>()
        login.logIn(EMAIL, PASSWORD)
        assertEquals(MainActivity::class.java.name, startedFrom(login).component!!.className)

        val preferences = SharedPreferenceUtilsJava.getInstance(app)
        assertTrue(preferences.getValue(InfluxcaConstants.LOGIN_LOGGED, java.lang.Boolean::class.java) as Boolean)
        assertEquals("1001", preferences.getValue(InfluxcaConstants.LOGIN_USER_INFLUXCODE, String::class.java))
        val database = AppDatabase.getAppDatabase(app)
        assertEquals("ana@escola.example", database.userDao().find("1001")!!.email)
        waitFor { database.matriculaDao().getAll().size == 2 }
        assertEquals(listOf(true, true), database.bookDao().getAll().map { it.active })
    }
}
