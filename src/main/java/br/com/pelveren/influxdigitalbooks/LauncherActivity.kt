/*
 * Launcher screen that sends the user either to login or to the main screen, syncing the book
 * catalogue on the way. onCreate checks the stored session values. When they are all present it
 * starts a connectivity check, whose answer comes back through accept. Online, books and
 * enrollments are fetched in coroutines off the main thread; a refused request gets one token
 * refresh, and a failed refresh ends in logout. A successful book fetch then calls loadBooks.
 * Offline, loadBooks runs directly: it merges any server books into the stored ones, migrates
 * downloaded files after an app update, and opens MainActivity.
 */
package br.com.pelveren.influxdigitalbooks

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

import br.com.pelveren.influxdigitalbooks.data.AppDatabase
import br.com.pelveren.influxdigitalbooks.data.Book
import br.com.pelveren.influxdigitalbooks.data.Matricula
import br.com.pelveren.influxdigitalbooks.internet.InternetCheck
import br.com.pelveren.influxdigitalbooks.ui.login.LoginActivity
import br.com.pelveren.influxdigitalbooks.utils.InfluxcaConstants.Companion.LOGIN_LOGGED
import br.com.pelveren.influxdigitalbooks.utils.InfluxcaConstants.Companion.LOGIN_USER_DEVICEID
import br.com.pelveren.influxdigitalbooks.utils.InfluxcaConstants.Companion.LOGIN_USER_EMAIL
import br.com.pelveren.influxdigitalbooks.utils.InfluxcaConstants.Companion.LOGIN_USER_INFLUXCODE
import br.com.pelveren.influxdigitalbooks.utils.InfluxcaConstants.Companion.LOGIN_USER_LAST_VERSION
import br.com.pelveren.influxdigitalbooks.utils.InfluxcaConstants.Companion.LOGIN_USER_REFRESH_TOKEN
import br.com.pelveren.influxdigitalbooks.utils.InfluxcaConstants.Companion.WEBSERVICE_REQUEST_URL
import br.com.pelveren.influxdigitalbooks.utils.InfluxcaConstants.Companion.WEBSERVICE_REQUEST_URL_MATRICULA
import br.com.pelveren.influxdigitalbooks.utils.LanguageUtils
import br.com.pelveren.influxdigitalbooks.utils.SharedPreferenceUtilsJava
import br.com.pelveren.influxdigitalbooks.utils.getUrlTextNewToken
import br.com.pelveren.influxdigitalbooks.utils.getUrlTextToken
import br.com.pelveren.influxportaldoaluno.utils.StringUtils

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.lang.reflect.Type

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LauncherActivity : AppCompatActivity(), InternetCheck.Consumer {

    /**
     * Filled on Dispatchers.Default by loadFromServerBookList and read by loadBooks on the main
     * thread once that background block has returned. It stays empty when offline, which makes
     * loadBooks skip the merge.
     */
    val listBooks: ArrayList<Book> = ArrayList()
    /**
     * Filled by loadFromServerMatriculaList and written to the database at the end of each fetch
     * attempt.
     */
    val listMatriculas: ArrayList<Matricula> = ArrayList()
    /**
     * Callback for the consumer registered in onCreate. With a connection both server loads start
     * in parallel, and only the book load goes on to loadBooks. Without one, the stored or bundled
     * catalogue is used as is.
     */
    override fun accept(internet: Boolean, indetifier: String) {
        if (internet) {
            loadFromServerBookList()
            loadFromServerMatriculaList()
        } else {
            loadBooks()
        }
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.launcher)
        // actionBar!! throws when the activity has no framework action bar. The catch only prints
        // that, so a failed title never blocks startup.
        try {
            actionBar!!.title = Html
                .fromHtml(
                    "<font color=\"red\">" + getString(R.string.app_name)
                            + "</font>"
                )
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        val logado: Boolean = SharedPreferenceUtilsJava.getInstance(this)
            .getValue(
                LOGIN_LOGGED,
                Boolean::class.javaObjectType
            )
        val email = SharedPreferenceUtilsJava.getInstance(this)
            .getValue(
                LOGIN_USER_EMAIL,
                String::class.java
            )
        val deviceId = SharedPreferenceUtilsJava.getInstance(this)
            .getValue(
                LOGIN_USER_DEVICEID,
                String::class.java
            )
        val influxCode = SharedPreferenceUtilsJava.getInstance(this)
            .getValue(
                LOGIN_USER_INFLUXCODE,
                String::class.java
            )

        // All four stored values are needed to skip login. If any is missing, for example a logged
        // flag without an influx code, the user goes to LoginActivity, and finish keeps the
        // launcher out of the back stack.
        if (logado && email != null && deviceId != null && influxCode != null) {
            val internetCheck = InternetCheck(this)
        } else {
            val intent = Intent(this, LoginActivity::class.java)
            startActivity(intent)
            finish()
        }
    }


    /**
     * retried is false on the first call and true only on the single retry made after a successful
     * token refresh. This caps the refresh attempts at one per load.
     */
    internal fun loadFromServerBookList(retried: Boolean = false) {


        MainScope().launch {
            var sucesso = true
            withContext(Dispatchers.Default) {

                val urlText =
                    (WEBSERVICE_REQUEST_URL + "books/list-course-books/REGULAR_ENGLISH/2").getUrlTextToken(this@LauncherActivity)
                // A body equal to either literal is treated as an expired or refused token rather
                // than as book data. Any other text goes to the JSON parser.
                if (urlText == "Forbidden" || urlText == "Not Found") {
                    sucesso = false
                    val refreshToken =
                        SharedPreferenceUtilsJava
                            .getInstance(this@LauncherActivity)
                            .getValue(
                                LOGIN_USER_REFRESH_TOKEN,
                                String::class.java
                            )
                    // API
                    var newToken = try {
                        // A missing refresh token throws here. The catch turns it into
                        // "Forbidden", which leads to logout, as does a retry rejected again.
                        if (retried) "Forbidden" else "https://api.school-platform.example/v1/refresh-token".getUrlTextNewToken(refreshToken!!, this@LauncherActivity)

                    } catch (e: Exception) {
                        e.printStackTrace()
                        "Forbidden"
                    }

                    // A refused refresh clears the session through LoginActivity.logOut and opens
                    // the login screen. sucesso stays false, so loadBooks is not called from this
                    // attempt.
                    if (newToken.equals("Forbidden")) {
                        LoginActivity.logOut(this@LauncherActivity)

                        val intent = Intent(
                            this@LauncherActivity,
                            LoginActivity::class.java
                        )
                        startActivity(intent)

                    } else {
                        try {
                            // With a new token, the whole load starts again once in a fresh coroutine.
                            loadFromServerBookList(true)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                } else {
                    val gson = Gson()
                    val type =
                        object : TypeToken<List<Book?>?>() {}.type
                    // The list is cleared before parsing, so a second successful load replaces the
                    // books rather than appending to them.
                    listBooks.clear()
                    // An empty or non-list answer leaves the list empty.
                    try {
                        listBooks.addAll(gson.fromJson(urlText, type))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

            }
            // This runs on the main thread after the background block returns, when the list was
            // loaded. After a refresh the new attempt loads the books; after a refused one the user
            // is sent to login.
            if (sucesso) loadBooks()
        }

    }

    /**
     * Same token and retry flow as the book load. On success, though, no screen is opened; the
     * result is only stored.
     */
    internal fun loadFromServerMatriculaList(retried: Boolean = false) {


        MainScope().launch {
            var sucesso = true
            withContext(Dispatchers.Default) {

                val urlText =
                    (WEBSERVICE_REQUEST_URL + WEBSERVICE_REQUEST_URL_MATRICULA).getUrlTextToken(this@LauncherActivity)
                // On this branch listMatriculas is left untouched, so the upsert below writes
                // whatever an earlier successful parse put there. Before any success, that is an
                // empty list.
                if (urlText == "Forbidden" || urlText == "Not Found") {
                    sucesso = false
                    val refreshToken =
                        SharedPreferenceUtilsJava
                            .getInstance(this@LauncherActivity)
                            .getValue(
                                LOGIN_USER_REFRESH_TOKEN,
                                String::class.java
                            )
                    // API
                    var newToken = try {
                        if (retried) "Forbidden" else "https://api.school-platform.example/v1/refresh-token".getUrlTextNewToken(refreshToken!!, this@LauncherActivity)

                    } catch (e: Exception) {
                        e.printStackTrace()
                        "Forbidden"
                    }

                    if (newToken.equals("Forbidden")) {
                        LoginActivity.logOut(this@LauncherActivity)

                        val intent = Intent(
                            this@LauncherActivity,
                            LoginActivity::class.java
                        )
                        startActivity(intent)

                    } else {
                        try {
                            loadFromServerMatriculaList(true)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                } else {
                    val gson = Gson()
                    val type =
                        object : TypeToken<List<Matricula?>?>() {}.type
                    listMatriculas.clear()
                    try {
                        listMatriculas.addAll(gson.fromJson(urlText, type))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

            }

            // Runs after every attempt, whether the fetch succeeded, was refreshed or was refused,
            // because nothing here checks sucesso.
            AppDatabase.getAppDatabase(this@LauncherActivity).matriculaDao().upsertAll(listMatriculas)
        }

    }

    /**
     * verificaAtualizouApp must be called only once per launch, before the merge. It overwrites
     * the stored version, so a second call in the same run returns false and would hide the
     * update.
     */
    fun loadBooks() {

        var localBooks = ArrayList<Book>()
        val influxCode = SharedPreferenceUtilsJava.getInstance(this)
            .getValue(
                LOGIN_USER_INFLUXCODE,
                String::class.java
            )

        // Atualiza Preferences
        val atualizouApp = verificaAtualizouApp();//verifica se atualizou o App

        // Ajusta Pasta dos Livros
        ajustaPastaLivros(atualizouApp)

        // Stored rows win over the bundled asset. The asset only seeds the table the first time,
        // when the count is zero.
        if (AppDatabase.getAppDatabase(this).bookDao().count() > 0) {

            localBooks.addAll(AppDatabase.getAppDatabase(this).bookDao().getAll())

        } else {
            val jsonBooks = StringUtils
                .getJsonDataFromAsset(applicationContext, "DIGITALBOOK/books.json")
            // The bundled asset is required: if it cannot be read, the null check throws and
            // startup stops here.
            Log.i("Books json", jsonBooks!!)

            val gson = Gson()
            val listType: Type = object : TypeToken<ArrayList<Book?>?>() {}.getType()
            localBooks = gson.fromJson(jsonBooks, listType)

            // If influxCode is null, the exception is thrown at the first book. The rest of the
            // books keep their asset values, the error is reported to Crashlytics, and the upsert
            // below still runs.
            try {
                for (book in localBooks) {
                    book.active = false
                    book.userInfluxCode = influxCode!!
                }
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
                e.printStackTrace()
            }

            AppDatabase.getAppDatabase(this).bookDao().upsertAll(localBooks)
        }

        // The merge keeps exactly one entry per local book, in local order. A server book whose
        // code matches no local book is dropped. If several server books share a code, the last
        // one replaces the slot.
        if (listBooks.size > 0) {
            val mergedBooks = ArrayList<Book>()
            for (localBook in localBooks) {
                localBook.active = false
                // This influxCode!! is outside any try, so a missing code ends the launch here
                // when server books are present.
                localBook.userInfluxCode = influxCode!!
                mergedBooks.add(localBook)
                for (serverBook in listBooks) {
                    if (localBook.code == serverBook.code) {
                        serverBook.active = true
                        serverBook.userInfluxCode = influxCode
                        serverBook.covername = localBook.covername
                        serverBook.language = LanguageUtils.convertApiLanguageToInternal(serverBook.language)
                        // The stored version stays at what is on the device, and versionToUpdate
                        // records the target. For example, local version 3 and server version 5
                        // give version 3, versionToUpdate 5 and update true. The same happens with
                        // equal versions when the server flags update or the app was just updated.
                        if (localBook.version < serverBook.version || serverBook.update || atualizouApp) {
                            serverBook.versionToUpdate = serverBook.version
                            serverBook.version = localBook.version
                            serverBook.update = true
                        }
                        // The download state comes from the local record, because the server copy
                        // that replaces it does not carry the device's files.
                        serverBook.downloaded = localBook.downloaded

                        // Ao atualizar para a versão 12, o livro precisa ser baixado novamente.
                        if(atualizouApp && getVersaoAtual() == 12L){
                            serverBook.downloaded = false
                        }

                        // mergedBooks mirrors the order of localBooks, so indexOf(localBook) points at the
                        // slot just added for localBook.
                        mergedBooks.set(localBooks.indexOf(localBook), serverBook)
                    }
                }
            }
            // Only runs with server data. Offline, the stored or seeded books go to MainActivity
            // unchanged.
            AppDatabase.getAppDatabase(this).bookDao().upsertAll(mergedBooks)
        }
        val intent = Intent(
            this,
            MainActivity::class.java
        )
        // MainActivity opens whether or not a merge happened, and finish removes the launcher from
        // the back stack.
        startActivity(intent)
        finish()
    }

    /**
     * The migration runs once: only when the app was updated and the new folder does not yet
     * exist. After the first copy the new folder exists, so later updates skip it. The old folder
     * is left in place.
     */
    private fun ajustaPastaLivros(atualizouApp: Boolean) {
        // Pasta DOWNLOADBOOKS [antiga]
        var versionPathOld : File
        val extras = getExternalFilesDir("cache")!!
        val DATA_DIR_ANDROID_CACHE_INFLUXCODE =  extras.absolutePath + "/digitalbooks/"
        versionPathOld = File(DATA_DIR_ANDROID_CACHE_INFLUXCODE)
        // If the external cache folder is missing, a path under the app's data directory is tried
        // as the source instead.
        if (!versionPathOld.exists()) {
            versionPathOld = File("data/data/br.com.pelveren.influxdigitalbooks.digitalbook/cache/digitalbooks/")
        }

        // Pasta DOWNLOADBOOKS [nova]
        val booksDir : File = getExternalFilesDir("livros")!!
        val DATA_DIR_ANDROID_BOOKS_INFLUXCODE = booksDir.absolutePath + "/digitalbooks/"
        val versionPath = File(DATA_DIR_ANDROID_BOOKS_INFLUXCODE)

        // Procedimentos acessórios de ajustes a aplicação e migração dos livros para outra pasta. Copia os livros baixados para a nova pasta.
        if (atualizouApp && !versionPath.exists()) {
            if((versionPathOld).exists()) {
                copyFolder(versionPathOld, versionPath)
            }
        }
    }

    /**
     * Walks the tree depth first. Folders are recreated with mkdirs, and each file is streamed in
     * 1024-byte chunks. A file that fails to open or copy is skipped with no log, and the walk
     * goes on with the next entry.
     */
    fun copyFolder(source: File, destination: File) {

        if (source.isDirectory) {

            // Verifica se o caminho de destino ja existe, se nao cria a pasta.
            if (!destination.exists()) {
                destination.mkdirs()
            }

            // Subpastas são copiadas recursivamente.
            val list = source.list()
            // Copia todos os items da pasta de origem para a de destino.
            for(file in list){
                val sourceFile = File(source, file)
                val destinationFile = File(destination, file)
                copyFolder(sourceFile, destinationFile)
            }

        } else {

            var ins : InputStream? = null
            try {
                ins = FileInputStream(source)

                var out : OutputStream? = null
                try {
                    out = FileOutputStream(destination)

                    // Neste caso Tratase de uma cópia, e tem um arquivo como origem não uma pasta, este método FileOutputStream se encarrega de criar o arquivo no caminho de destino.
                    // Transferir bytes do ins para o out
                    val buf = ByteArray(1024)
                    var len: Int

                    // read returns -1 at end of file, which ends the loop. With a non-empty buffer
                    // it never returns 0 before the end.
                    while (ins.read(buf).also { len = it } > 0) {
                        out.write(buf, 0, len)
                    }
                } catch (nf: java.lang.Exception) {

                } finally {
                    // Fechar os recursos
                    try {
                        // Both streams are closed in finally, so a failure during the copy still
                        // releases the open handles. Each close has its own try, so a failing
                        // close on the input does not prevent closing the output.
                        if (ins != null) {
                            ins.close()
                        }
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }

                    try {
                        if (out != null) {
                            out.close()
                        }
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
            } catch (nf: java.lang.Exception) {

            }
        }
    }


    /**
     * Ends by finishing the activity without opening another screen, unlike loadBooks.
     */
    fun loadMatricula() {

        var localMatriculas = ArrayList<Matricula>()

        // Ajusta Pasta dos Livros
        ajustaPastaLivros(verificaAtualizouApp())

        if (AppDatabase.getAppDatabase(this).matriculaDao().count() > 0) {

            localMatriculas.addAll(AppDatabase.getAppDatabase(this).matriculaDao().getAll())

        } else {
            val jsonData = StringUtils
                .getJsonDataFromBookLocation(listMatriculas.toString())
            Log.i("Matricula json", jsonData!!)

            val gson = Gson()
            val listType: Type = object : TypeToken<ArrayList<Matricula?>?>() {}.getType()
            localMatriculas = gson.fromJson("", listType)

            AppDatabase.getAppDatabase(this).matriculaDao().upsertAll(localMatriculas)
        }

        if (listBooks.size > 0) {
            val mergedMatriculas = ArrayList<Matricula>()

            for (localMatricula in localMatriculas) {
                mergedMatriculas.add(localMatricula)
                for (serverMatricula in listMatriculas) {
                    serverMatricula.bookId = localMatricula.bookId
                    serverMatricula.id = localMatricula.id
                    serverMatricula.dataFim = localMatricula.dataFim
                    serverMatricula.dataInicio = localMatricula.dataInicio

                    mergedMatriculas.set(localMatriculas.indexOf(localMatricula), serverMatricula)
                }
            }
            AppDatabase.getAppDatabase(this).matriculaDao().upsertAll(mergedMatriculas)
        }
        finish()
    }

    /**
     * Compares the stored last version with the installed version code, then stores the installed
     * one. Stored 11 and installed 12 gives true and saves 12, so the next launch gives false.
     * Equal or lower codes give false.
     */
    private fun verificaAtualizouApp() : Boolean{
        val lastVersion = SharedPreferenceUtilsJava.getInstance(this)
            .getValue(
                LOGIN_USER_LAST_VERSION,
                Long::class.javaObjectType
            )!!
        // longVersionCode exists from Android P (API 28). Older systems fall back to the int
        // versionCode widened to Long.
        val currentVersion = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            this.applicationContext.packageManager.getPackageInfo(packageName, 0).longVersionCode
        } else {
            this.applicationContext.packageManager.getPackageInfo(packageName, 0).versionCode.toLong()
        }

        // Atualiza a versão atual do App
        SharedPreferenceUtilsJava
            .getInstance(this@LauncherActivity)
            .save(LOGIN_USER_LAST_VERSION, currentVersion)

        // Procedimentos acessórios de ajustes a aplicação.
        // Verifica se o App foi atualizado para a versão mais recente
        return (currentVersion > lastVersion)
    }

    /**
     * Reads the installed version code the same way as verificaAtualizouApp but saves nothing, so
     * it can be called any number of times.
     */
    private fun getVersaoAtual() : Long {
        return if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            applicationContext.packageManager.getPackageInfo(packageName, 0).longVersionCode
        } else {
            applicationContext.packageManager.getPackageInfo(packageName, 0).versionCode.toLong()
        }
    }
}
