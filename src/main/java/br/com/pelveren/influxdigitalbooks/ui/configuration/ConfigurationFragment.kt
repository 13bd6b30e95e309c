/*
 * Shows the signed-in user's profile from the local database and lets the user log out, take a new
 * profile photo or edit the phone number, sending changes to a remote API. onCreateView loads the
 * stored user and either shows the cached photo and phone or asks InternetCheck for a
 * "retrieveUserInfo" run. The camera path runs openCameraIntent, the permission callback,
 * cameraIntentGranted and onActivityResult, which stores the bitmap and asks for a
 * "SendImagephoneNumber" run. accept dispatches on those identifiers. sendImageAndPhoneNumberToApi
 * posts off the main thread and, on success, chains to retrieveUserInfo, which refreshes the
 * database row and the view. imageBitmap and phoneNumberUnmasked hold pending upload values
 * between these steps, and dialogLoading is shown before each network run and dismissed when it
 * ends.
 */
package br.com.pelveren.influxdigitalbooks.ui.configuration

import android.app.Activity.RESULT_OK
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import br.com.pelveren.influxdigitalbooks.R
import br.com.pelveren.influxdigitalbooks.data.AppDatabase
import br.com.pelveren.influxdigitalbooks.data.User
import br.com.pelveren.influxdigitalbooks.internet.InternetCheck
import br.com.pelveren.influxdigitalbooks.ui.login.LoginActivity
import br.com.pelveren.influxdigitalbooks.utils.InfluxcaConstants
import br.com.pelveren.influxdigitalbooks.utils.ServerSettings
import br.com.pelveren.influxdigitalbooks.utils.SharedPreferenceUtilsJava
import br.com.pelveren.influxdigitalbooks.utils.createHeader
import br.com.pelveren.influxdigitalbooks.utils.getUrlTextNewToken
import br.com.pelveren.influxdigitalbooks.utils.getUrlTextToken
import com.bumptech.glide.Glide
import com.github.pinball83.maskededittext.MaskedEditText
import com.google.gson.Gson
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

/**
 * Implements InternetCheck.Consumer so that connectivity results come back through accept,
 * together with the identifier string the check was started with.
 */
class ConfigurationFragment : Fragment(),  InternetCheck.Consumer {

    private lateinit var configurationViewModel: ConfigurationViewModel

    lateinit var builder : AlertDialog.Builder
    lateinit var builderLoading : AlertDialog.Builder
    /**
     * Non-cancelable spinner shown by accept before network work; the upload failure path and the
     * end of retrieveUserInfo dismiss it.
     */
    lateinit var dialogLoading : AlertDialog
    lateinit var builderInternet : AlertDialog.Builder
    /**
     * Shown while offline and dismissed by the next check that finds a connection; its retry
     * button rechecks pendingIdentifier.
     */
    lateinit var dialogInternet : AlertDialog
    lateinit var builderphoneNumber : AlertDialog.Builder
    lateinit var dialogphoneNumber : AlertDialog

    // dialog to presenting the log out message
    lateinit var dialog: AlertDialog

    // the code allows to catch the user code
    var influxCode: String? = null

    var userData : User? = null

    /**
     * The same code is used for the permission request and for the camera activity result, so both
     * callbacks match on it.
     */
    private val MY_CAMERA_REQUEST_CODE = 100
    /**
     * Photo waiting to be uploaded; null leaves the image part out of the request. A successful
     * profile fetch sets it back to null.
     */
    var imageBitmap: Bitmap? = null
    /**
     * Phone digits without the mask; null leaves the cellphone field out. A successful profile
     * fetch clears it too.
     */
    var phoneNumberUnmasked: String? = null
    // The action an offline check was made for, run again by the retry button.
    var pendingIdentifier = ""

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        // Code saved at login; when it is null the whole profile block below is skipped.
        influxCode = SharedPreferenceUtilsJava.getInstance(context).getValue(InfluxcaConstants.LOGIN_USER_INFLUXCODE,String::class.java)

        configurationViewModel = ViewModelProviders.of(this).get(ConfigurationViewModel::class.java)
        val root = inflater.inflate(R.layout.fragment_configuration, container, false)
        val txNameProfile: TextView = root.findViewById(R.id.fragment_configuration_name)
        val txEmail : TextView = root.findViewById(R.id.fragment_configuration_edittext_email)

        influxCode?.let {
            val userDao = AppDatabase.getAppDatabase(requireContext()).userDao()
                userData = userDao.find(influxCode!!)
                // The observer writes name and email from the database row in userData, not from
                // the value the view model emits.
                configurationViewModel.text.observe(viewLifecycleOwner, Observer {
                    txNameProfile.text = userData!!.name
                    txEmail.text = userData!!.email
                })
            // A missing photo or an empty phone triggers a remote fetch; otherwise the cached
            // values are shown with no network call.
            if (userData!!.image == null || userData!!.image.equals("") || userData!!.cellphone.equals( "")) {
                InternetCheck(this@ConfigurationFragment, "retrieveUserInfo")
            } else{
                (Glide.with(requireContext())
                        .load(userData!!.image)
                        ).into(root.findViewById<ImageView>(R.id.fragment_configuration_img_user))
                root.findViewById<MaskedEditText>(R.id.fragment_configuration_edittext_phone).setMaskedText(userData!!.cellphone)
            }
        }

        builder = AlertDialog.Builder(requireContext())
        builder.setCancelable(true)
        builder.setTitle("Deseja realmente sair ?")
        builder.setNegativeButton("Cancelar") { dialog, _ ->
            dialog.cancel()
        }
        builder.setPositiveButton("OK") { dialog, _ ->
            LoginActivity.logOut(requireContext())
            // NEW_TASK with CLEAR_TASK drops this screen from the back stack, so back cannot
            // return to the profile after logout.
            startActivity(
                    Intent(
                            requireContext(),
                            LoginActivity::class.java
                    ).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            )
            dialog.dismiss()
        }

        dialog = builder.create()

        root.findViewById<ImageView>(R.id.fragment_configuration_img_logOut).setOnClickListener {
            dialog.show()
        }
        root.findViewById<ImageView>(R.id.fragment_configuration_btn_photo).setOnClickListener {
            openCameraIntent()
        }

        builderLoading = AlertDialog.Builder(requireContext())
        // Not cancelable, so the user cannot dismiss the spinner while a request is still running.
        builderLoading.setCancelable(false)
        builderLoading.setView(R.layout.layout_loading_view)
        dialogLoading = builderLoading.create()

        builder = AlertDialog.Builder(requireContext())

        builderInternet = AlertDialog.Builder(requireContext())
        builderInternet.setCancelable(true)
        builderInternet.setTitle(R.string.message_no_internet_title)
        builderInternet.setMessage(R.string.message_no_internet)
        builderInternet.setPositiveButton("Tente Novamente") { dialog, which ->
            InternetCheck(this@ConfigurationFragment, pendingIdentifier)
        }
        dialogInternet = builderInternet.create()

        root.findViewById<TextView>(R.id.fragment_configuration_btn_editar_phone).setOnClickListener {
            // Each '*' is a digit slot, so the 11 digits "11987654321" display as "(11)
            // 98765-4321".
            val mEditTextPhone = (MaskedEditText.Builder(activity as Context).mask(
                "(**) *****-****"
            ).notMaskedSymbol("*").build())
            // Prefills the dialog with the number currently shown on screen.
            mEditTextPhone.setMaskedText(root.findViewById<MaskedEditText>(R.id.fragment_configuration_edittext_phone).unmaskedText)

            builderphoneNumber = AlertDialog.Builder(requireContext())
            builderphoneNumber.setCancelable(true)
            builderphoneNumber.setTitle("Informe o número")
            builderphoneNumber.setView(mEditTextPhone)
            builderphoneNumber.setNegativeButton("Cancelar") { dialog, _ ->
                dialog.cancel()
            }
            builderphoneNumber.setPositiveButton("OK") { dialog, _ ->
                phoneNumberUnmasked = mEditTextPhone.unmaskedText.toString()
                // At least 11 unmasked characters are required; for example a 10-digit entry only
                // shows the toast and sends nothing.
                if(phoneNumberUnmasked!!.length >= 11){
                    // The upload sends both pending fields, so a photo still held in imageBitmap
                    // goes out together with the new number.
                    InternetCheck(this@ConfigurationFragment, "SendImagephoneNumber")
                    dialog.dismiss()
                }else{
                    Toast.makeText(context,"Número de telefone inválido",Toast.LENGTH_LONG).show()
                }
            }
            dialogphoneNumber = builderphoneNumber.create()

            dialogphoneNumber.show()
        }

        return root
    }

    private fun openCameraIntent() {
        // Runtime permission exists only from API 23; on older versions the camera is opened
        // straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(
                requireContext(),
                android.Manifest.permission.CAMERA
                ) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf(android.Manifest.permission.CAMERA), MY_CAMERA_REQUEST_CODE)
        } else {
            cameraIntentGranted()
        }
    }

    fun cameraIntentGranted() {
        val pictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // Starts the camera only when some app can handle the capture intent; otherwise the tap
        // does nothing.
        if (pictureIntent.resolveActivity(requireActivity().packageManager) != null) {
            startActivityForResult(pictureIntent, MY_CAMERA_REQUEST_CODE)
        }
    }

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<String>,
            grantResults: IntArray
    ) {
        if (requestCode == MY_CAMERA_REQUEST_CODE) {
            // Only the camera permission was requested, so its result is at index 0.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                cameraIntentGranted()
            } else {
                Toast.makeText(requireContext(),"Permissão para uso da camera negada pelo usuário",Toast.LENGTH_LONG).show()
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && requestCode == MY_CAMERA_REQUEST_CODE && data != null && data.extras != null) {
            // With no output URI given, the capture intent returns a small bitmap in the "data"
            // extra, which becomes the pending photo.
            imageBitmap = data.extras!!["data"] as Bitmap
            InternetCheck(this@ConfigurationFragment, "SendImagephoneNumber")
        }

    }

    /**
     * Online runs the action named by the identifier; offline records it for the retry button and
     * shows the no-internet dialog once.
     */
    override fun accept(internet: Boolean, indetifier: String) {
        if(internet){
            if(dialogInternet.isShowing){
                dialogInternet.dismiss()
            }
            if(indetifier == "SendImagephoneNumber"){
                dialogLoading.show()
                sendImageAndPhoneNumberToApi(imageBitmap,phoneNumberUnmasked)
            }
            if(indetifier == "retrieveUserInfo"){
                dialogLoading.show()
                retrieveUserInfo()
            }
        } else{
            // The retry button checks again for the action that was waiting.
            pendingIdentifier = indetifier
            if(!dialogInternet.isShowing){
                dialogInternet.show()
            }
        }
    }

    /**
     * The post runs on Dispatchers.Default while the result handling returns to the main thread.
     * On success the loading dialog stays up, because retrieveUserInfo dismisses it when the
     * refresh finishes.
     */
    fun sendImageAndPhoneNumberToApi(image : Bitmap?, phoneNumberUnmasked : String?){

        var success = false

        MainScope().launch {
            withContext(Dispatchers.Default) {
                success = postImageAndPhoneNumber(requireContext(), image, phoneNumberUnmasked)
            }
            // A failed upload ends here, so the loading dialog goes too.
            if (!success) dialogLoading.dismiss()
            if (success) {
                retrieveUserInfo()
            } else if(image != null) {
                Toast.makeText(requireContext(),"Erro ao enviar imagem",Toast.LENGTH_LONG).show()
            }else if (phoneNumberUnmasked != null){
                Toast.makeText(requireContext(),"Erro ao enviar número de contato",Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Builds a multipart form with only the non-null fields, so a phone-only update sends just
     * "cellphone", and returns whether the server answered 200.
     */
    fun postImageAndPhoneNumber(ctx:Context,image : Bitmap?, phoneNumberUnmasked : String?): Boolean{
        var file : File? = null
        if (image != null){
            //Write file
            val filename = "user.png"
            // Fixed name in the cache directory, so each upload overwrites the previous photo
            // file.
            file = File(requireContext().cacheDir, filename)
            file.createNewFile()

            //Convert bitmap to byte array
            val bos = ByteArrayOutputStream()
            image.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, bos)
            val bitmapdata = bos.toByteArray()

            //write the bytes in file
            var fos: FileOutputStream? = null
            try {
                fos = FileOutputStream(file)
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
                // Failing to open the file aborts as a failed upload, while a failed write below
                // is only logged and the request still goes out.
                return false
            }
            try {
                fos.write(bitmapdata)
                fos.flush()
                fos.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        // headers.token becomes the Authorization header value.
        val headers = createHeader(ctx)
        val client = OkHttpClient().newBuilder().build()
        val mediaType = MediaType.parse("multipart/form-data")
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
        if (phoneNumberUnmasked != null){
            body.addFormDataPart("cellphone", phoneNumberUnmasked)
        }
        if (image != null){
            body.addFormDataPart(
                "image", "user.png", RequestBody.create(
                    MediaType.parse("application/octet-stream"),
                    file!!
                )
            )
        }
        val request = Request.Builder()
            .url(ServerSettings.resolve("https://api.portal.example/student/update-information"))
            .method("POST", body.build())
            .addHeader("Content-Type", "multipart/form-data")
            .addHeader("Authorization", headers.token)
            .build()
        // Only status 200 counts as success, so any other 2xx reply, or a dropped connection, is
        // reported to the user as a failed upload.
        return try {
            // execute blocks until the reply arrives, which is why callers run this off the main
            // thread.
            client.newCall(request).execute().code().equals(200)
        } catch (e: IOException) {
            e.printStackTrace()
            false
        }
    }

    /**
     * retried limits the token refresh to a single round per fetch.
     */
    fun retrieveUserInfo(retried: Boolean = false){
        var user : User? = User()
        MainScope().launch {
            withContext(Dispatchers.Default) {
                try {
                    val response =
                        "https://api.portal.example/v1/get-user-information-by-influx-code/${influxCode}".getUrlTextToken(requireContext())
                    // Replies "Forbidden" or "Not Found" are handled as a rejected token; any
                    // other text is parsed as a User JSON object.
                    if (!response.equals("Forbidden") && !response.equals("Not Found")){
                        imageBitmap = null
                        phoneNumberUnmasked = null
                        val jsonObject = Gson().fromJson(response, User::class.java)
                        val userDao = AppDatabase.getAppDatabase(requireContext()).userDao()
                        // The local row is found by the code in the response; with no matching row
                        // nothing is saved.
                        user = userDao.find(jsonObject.influxCode)
                        // Only image, cellphone and franchise name and uuid are copied from the
                        // server; other local fields keep their values.
                        user?.let {
                            user!!.image = jsonObject.image
                            user!!.cellphone = jsonObject.cellphone
                            user!!.franchiseName = jsonObject.franchiseName
                            user!!.franchiseUuid = jsonObject.franchiseUuid
                            val userDao = AppDatabase.getAppDatabase(requireContext()).userDao()
                            userDao.upsert(user!!)
                        }
                    } else {
                        val refreshToken = SharedPreferenceUtilsJava.getInstance(
                                context
                            ).getValue(
                                InfluxcaConstants.LOGIN_USER_REFRESH_TOKEN,
                                String::class.java
                            )
                        // A fetch rejected again after a refresh counts as a refused refresh.
                        val response = if (retried) "Forbidden" else
                            "https://api.portal.example/v1/refresh-token".getUrlTextNewToken(refreshToken!!,requireContext())
                        // A refused refresh logs the user out and opens login with a cleared task.
                        if (response.equals("Forbidden")){
                            LoginActivity.logOut(requireContext())
                            startActivity(Intent(context, LoginActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                        } else{
                            // Fetches again with retried set, so a second rejection goes straight
                            // to logout without another refresh call.
                            retrieveUserInfo(true)
                        }
                    }
                }catch (e : Exception){
                    // Any failure in the fetch is only logged; the view update and the dialog
                    // dismissal below still run.
                    e.printStackTrace()
                }
            }
            // Back on the main thread, the saved photo and phone are shown; errors such as a
            // destroyed view are logged and skipped.
            try {
            (Glide.with(requireContext())
                .load(user!!.image)
                ).into(view!!.findViewById<ImageView>(R.id.fragment_configuration_img_user))
                view!!.findViewById<MaskedEditText>(R.id.fragment_configuration_edittext_phone).setMaskedText(user!!.cellphone)
            }catch (e : Exception){
                e.printStackTrace()
            }
            // Closes the spinner opened by accept, including the one left open by a successful
            // upload.
            if (dialogLoading.isShowing){
                dialogLoading.dismiss()
            }
        }
    }

}
