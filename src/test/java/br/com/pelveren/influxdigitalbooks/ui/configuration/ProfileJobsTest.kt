/*
 * Drives the profile tab of MainActivity under Robolectric. Each test logs in, opens the tab with
 * the configurations button, and checks both the views and the stored user row. The phone test
 * goes through the edit dialog three times. Between tries it changes a system property so uploads
 * go to a port with nothing behind it, then back to the test server. The photo test registers a
 * camera app so the capture intent resolves, then hands a bitmap back as that activity's result.
 */
package br.com.pelveren.influxdigitalbooks.ui.configuration

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.provider.MediaStore
import android.widget.ImageView
import android.widget.TextView
import br.com.pelveren.influxdigitalbooks.AppTest
import br.com.pelveren.influxdigitalbooks.MainActivity
import br.com.pelveren.influxdigitalbooks.R
import br.com.pelveren.influxdigitalbooks.data.AppDatabase
import br.com.pelveren.influxdigitalbooks.ui.login.LoginActivity
import com.airbnb.lottie.LottieAnimationView
import com.github.pinball83.maskededittext.MaskedEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class ProfileJobsTest : AppTest() {

    /**
     * This is a getter, so every use asks AppDatabase.getAppDatabase for the current app's
     * database rather than keeping one instance.
     */
    private val database get() = AppDatabase.getAppDatabase(app)

    private fun MainActivity.openProfile(): MainActivity {
        findViewById<LottieAnimationView>(R.id.activity_main_btn_configurations).performClick()
        // Gives the tab switch 300 ms to settle before the caller looks for the profile's views.
        // Returning the activity lets the call chain straight after launch.
        idleFor(300)
        return this
    }

    private fun MainActivity.phone() = findViewById<MaskedEditText>(R.id.fragment_configuration_edittext_phone)

    private fun MainActivity.photo() = findViewById<ImageView>(R.id.fragment_configuration_img_user)

    @Test
    fun theProfileShowsTheUserAndFetchesAMissingPhotoAndPhone() {
        val login = launch<LoginActivity>()
        login.logIn("bruno@escola.example", "senha456")
        val main = launch<MainActivity>(startedFrom(login)).openProfile()
        assertEquals("Bruno Lima", main.findViewById<TextView>(R.id.fragment_configuration_name).text.toString())
        assertEquals("bruno@escola.example", main.findViewById<TextView>(R.id.fragment_configuration_edittext_email).text.toString())
        // The phone is expected to arrive after the screen opens. It is shown masked as (11)
        // 91234-5678, while the stored row keeps the eleven bare digits 11912345678.
        waitFor { main.phone().text.toString() == "(11) 91234-5678" }
        assertEquals("11912345678", database.userDao().find("1002")!!.cellphone)
        waitFor { main.photo().drawable != null }
    }

    @Test
    fun aNewPhoneIsCheckedSentAndShown() {
        val main = loggedIn().openProfile()
        // Opens the edit dialog, types the digits into its masked field and confirms. Each call
        // reads the latest dialog, so it acts on the one it just opened.
        fun enterPhone(digits: String) {
            main.findViewById<TextView>(R.id.fragment_configuration_btn_editar_phone).performClick()
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            (shadowOf(dialog).view as MaskedEditText).setText(digits)
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        }
        // Seven digits are rejected with the invalid-number toast. The eleven-digit number is the
        // one the later tries send.
        enterPhone("1198765")
        waitFor { ShadowToast.getTextOfLatestToast() == "Número de telefone inválido" }
        // With the connection dropped, the upload fails and the screen is free again.
        System.setProperty("server.api.portal.example", "http://127.0.0.1:1")
        enterPhone("11987654321")
        waitFor { ShadowToast.getTextOfLatestToast() == "Erro ao enviar número de contato" }
        assertFalse((main.supportFragmentManager.findFragmentByTag("3") as ConfigurationFragment).dialogLoading.isShowing)
        // Pointing the URL back at the test server lets the same number go through. The tab then
        // shows it masked and the row stores the digits.
        System.setProperty("server.api.portal.example", server.baseUrl())
        enterPhone("11987654321")
        waitFor { main.phone().text.toString() == "(11) 98765-4321" }
        assertEquals("11987654321", database.userDao().find("1001")!!.cellphone)
    }

    @Test
    fun aPhotoFromTheCameraIsSentAndShown() {
        val main = loggedIn().openProfile()
        // The stored image must first be empty, so the URL checked at the end is one set by the
        // upload.
        waitFor { database.userDao().find("1001")!!.image == "" }
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // Registering a resolver for ACTION_IMAGE_CAPTURE lets that intent resolve, so the
        // fragment can start it once camera permission is granted.
        val camera = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "camera"; name = "Camera" } }
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera)

        main.findViewById<ImageView>(R.id.fragment_configuration_btn_photo).performClick()
        val capture = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
        // An 8 by 8 red bitmap is returned under the data extra, the key that a capture result
        // uses for its thumbnail.
        val picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, Intent().putExtra("data", picture))
        waitFor { database.userDao().find("1001")!!.image!!.startsWith(server.baseUrl() + "/photos/1001.png") }
        waitFor { main.photo().drawable != null }
    }

    @Test
    fun offlineTheProfileShowsTheNoInternetDialog() {
        val main = loggedIn()
        // With the check's port set to 1, the connectivity check fails, so opening the tab shows
        // the no-internet dialog.
        System.setProperty("internetcheck.port", "1")
        main.openProfile()
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true && latestDialogText().contains(app.getString(R.string.message_no_internet)) }
        // Back online, the retry fetches what was missing.
        System.setProperty("internetcheck.port", server.port().toString())
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // A stored franchise name shows that the retry reached the server and filled in the user
        // row.
        waitFor { database.userDao().find("1001")!!.franchiseName == "Escola Centro" }
    }
}
