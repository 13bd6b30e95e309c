/*
 * Shows one page of a digital book in a CustomWebView and connects that page's script to local
 * storage and audio playback. getInstance fills in the page, book id, audio list, player callback
 * and context. onCreateView loads the page's HTML file from app external storage and shares
 * vertical scrolling with the host ViewPager2, and onViewCreated registers the appInterface
 * bridge. Page script posts JSON messages that save values, queue saved values and keys, or ask
 * for audio, which is passed to the player callback as a file path. After each page load,
 * executeJavaScript replays queued values and may lock components.
 */
package br.com.pelveren.influxdigitalbooks.ui.pages

import android.content.ContentValues.TAG
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import br.com.pelveren.influxdigitalbooks.BuildConfig
import br.com.pelveren.influxdigitalbooks.R
import br.com.pelveren.influxdigitalbooks.data.AppDatabase
import br.com.pelveren.influxdigitalbooks.data.Audio
import br.com.pelveren.influxdigitalbooks.data.Matricula
import br.com.pelveren.influxdigitalbooks.data.PageData
import br.com.pelveren.influxdigitalbooks.data.PageDataRecord
import br.com.pelveren.influxdigitalbooks.ui.pages.interfaces.WebAppInterface
import com.google.android.material.snackbar.Snackbar
import java.text.SimpleDateFormat
import java.util.Date
import org.json.JSONObject
import org.json.JSONTokener

class ScreenSlidePageFragment : Fragment() {

    /**
     * Set only through getInstance; onCreateView and the datarecord branch test it with
     * isInitialized before using it.
     */
    lateinit var page: PageData
    lateinit var audioList: ArrayList<Audio>
    lateinit var bookID: String
    lateinit var root: View
    lateinit var playerParent: registerPlayerinParent
    /**
     * Context passed to getInstance, used instead of requireContext for the database lookups in
     * loadAssignedKeys and executeJavaScript.
     */
    lateinit var contextAux: Context

    var ypos = 0f
    /**
     * Last zoom state reported by the overscroll callback; while it is true, a stopped scroll does
     * not give swipes back to the pager.
     */
    var isZoomed = false
    /**
     * The host activity's pager, found by R.id.pager; its user input is switched off while the
     * page scrolls vertically.
     */
    lateinit var viewPager: ViewPager2
    private val seekBackwardTime = 5000 // 5 seconds
    private var showNext: Boolean = true
    /**
     * Saved records queued by dataload, then replayed and cleared by executeJavaScript.
     */
    private var listJavascript = ArrayList<PageDataRecord>()
    /**
     * Every key announced by dataload, saved or not; used only for locking, and cleared only when
     * a lock is applied.
     */
    private var listInteractiveElementsJavascript = ArrayList<String>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        root = inflater.inflate(R.layout.fragment_screen_slide_page, container, false)
        viewPager = requireActivity().findViewById<ViewPager2>(R.id.pager)

        if (::page.isInitialized) {

            // Path is <external files dir>/livros/digitalbooks/<bookID>/<styledfile>; the !!
            // throws if getExternalFilesDir returns null, which happens when external storage is
            // unavailable.
            val url =
                requireActivity().getExternalFilesDir("livros")!!.absolutePath + "/digitalbooks/" + bookID + "/" + page.styledfile
            root.findViewById<CustomWebView>(R.id.web_view_html).loadUrl(url)
        }

        root.findViewById<CustomWebView>(R.id.web_view_html).setOnScrollChangedCallback(object : CustomWebView.OnScrollChangedCallback {

            override fun OnOverScrolledCallback(scrollX: Int, scrollY: Int, clampedX: Boolean, clampedY: Boolean, zoomed: Boolean) {
                isZoomed = zoomed

                // A vertical overscroll while not zoomed means the page reached its top or bottom
                // edge, so both branches give swiping back to the pager.
                if (clampedY && !zoomed) {
                    if (scrollY === 0) {

                       viewPager.setUserInputEnabled(true)
                    } else {
                        // Give to ViewPager
                        viewPager.setUserInputEnabled(true)

                    }
                }
            }

            override fun onScroll(l: Int, t: Int, oldl: Int, oldt: Int) {
                // Any vertical movement turns off pager swiping, so the drag scrolls the page
                // instead of turning it.
                if (t > oldt) {
                    println("Swipe UP")
                    viewPager.setUserInputEnabled(false)

                } else if (t < oldt) {
                    println("Swipe Down")
                    viewPager.setUserInputEnabled(false)
                }
                Log.d(TAG, "We Scrolled etc...")
            }
        })

        root.findViewById<CustomWebView>(R.id.web_view_html).setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                // On finger lift, the web view starts its scroll-stop check, which ends in the
                // listener set below.
                root.findViewById<CustomWebView>(R.id.web_view_html).startScrollerTask()
            }
            // Returning false leaves the touch to the WebView's own handling.
            false
        }

        root.findViewById<CustomWebView>(R.id.web_view_html).setOnScrollStoppedListener {
            // Once scrolling stops, swipes go back to the pager unless the page is zoomed, where
            // panning must stay with the web view.
            if(!isZoomed) {
                viewPager.setUserInputEnabled(true)
            }
        }

        root.findViewById<CustomWebView>(R.id.web_view_html)
            .setInitialScale(100)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Page script calls appInterface.postMessage with JSON such as
        // {'funcName':'playaudio','param':'a1'}; a missing or non-string funcName or param throws
        // and ends in the catch below as a toast.
        val webAppInterface =
            object : WebAppInterface(requireContext()) {
                @JavascriptInterface
                override fun postMessage(message: String?) {
                    super.postMessage(message)
                    try {
                        val json = JSONObject(message!!)

                        val func = json.get("funcName") as String
                        var param =""
                        var obj = ""
                        when (func) {
                            "datarecord" -> {
                                // The datarecord param has the form id#|#text, which
                                // recordAssignedKeys splits.
                                param = json.get("param") as String
                                if (::page.isInitialized) {
                                    recordAssignedKeys(param)
                                }
                            }
                            "dataload" -> {
                                param = json.get("param") as String
                                Log.d("dataload",param)
                                loadAssignedKeys(param)
                            }
                            "playaudiourl" -> {
                                // playaudiourl treats param as a file path relative to the book
                                // folder, while playaudio treats it as an audio id looked up in
                                // audioList.
                                param = json.get("param") as String
                                obj = searchAudioinList(param,true)
                            }
                            "playaudio" -> {
                                param = json.get("param") as String
                                obj = searchAudioinList(param, false)
                            }
                        }

                        // An empty path means no audio was found or the message was not an audio
                        // request; for anything but the two data functions, including unknown
                        // names, a snackbar reports it with param.
                        if(obj != "") {
                            playerParent.passAudioPath(obj)
                        }
                        else
                        {
                            if(func != "dataload" && func != "datarecord") {
                                val snackbar = Snackbar.make(
                                    view.findViewById<ConstraintLayout>(R.id.fragment_screen_slide_root_view),
                                    "Áudio não encontrado $param",
                                    Snackbar.LENGTH_LONG
                                )
                                snackbar.show()
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Toast.makeText(context, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show()
                    }
                }

            }


        // The bridge is exposed to page script under the name appInterface.
        view.findViewById<CustomWebView>(R.id.web_view_html)!!
            .addJavascriptInterface(webAppInterface, "appInterface")

        view.findViewById<CustomWebView>(R.id.web_view_html)
            .setWebViewClient(object : WebViewClient() {
                override fun onPageFinished(view: WebView, url: String) {
                    // Runs after each page load, so the loaded page's script receives the queued
                    // values and locks.
                    executeJavaScript(view)
                }
            })
    }


    /**
     * Returns an absolute path under <external files dir>/livros/digitalbooks/<bookID>/. With
     * ignoreList false, it returns an empty string when no audio in audioList has this id. With
     * ignoreList true, id is used as the file name, so a path is returned whether or not the file
     * exists.
     */
    fun searchAudioinList(id: String, ignoreList : Boolean): String {
        val audiopath = ""
        if(!ignoreList) {
            for (audio in audioList) {
                if (audio.id == id) {
                    return requireActivity().getExternalFilesDir("livros")!!.absolutePath + "/digitalbooks/" + bookID + "/" + audio.file
                }
            }
        }
        else
        {
            return requireActivity().getExternalFilesDir("livros")!!.absolutePath + "/digitalbooks/" + bookID + "/" + id
        }
        return audiopath
    }

    /**
     * Saves one component value for this book and page; for q1#|#yes the id is q1 and the text is
     * yes. Text without the separator yields a single segment, so segments[1] throws and
     * postMessage shows the error.
     */
    fun recordAssignedKeys(value: String) {
        var id: String
        var htmlFileText: String
        val segments = value.split("#|#")
        id = segments[0]
        htmlFileText = segments[1]

        // Creation and update dates are both set to now.
        val pageDataRecord = PageDataRecord(
            id,
            bookID,
            page.id,
            htmlFileText,
            Date(),
            Date()
        )
        AppDatabase.getAppDatabase(requireContext()).pageDataRecordDao().upsert(pageDataRecord)
    }

    fun loadAssignedKeys(key: String) {
        // The count check skips find for keys with no saved record; the key is still registered
        // for locking either way.
        val objSearch =
            AppDatabase.getAppDatabase(contextAux).pageDataRecordDao()
                .countfromPageDataRecord(key)
        if (objSearch > 0) {
            try {
                val pageDataRecord =
                    AppDatabase.getAppDatabase(contextAux)
                        .pageDataRecordDao().find(key)
                listJavascript.add(pageDataRecord!!)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        listInteractiveElementsJavascript.add(key)
    }

    /**
     * Reads the book and the enrollments for its book code. It replays each queued value through
     * setValueForComponent(key, value), and in the DigitalBook flavor it calls
     * setReadOnlyForComponent on every registered key when the enrollment has ended and is
     * inactive.
     */
    fun executeJavaScript(view: View) {
        val objBook = AppDatabase.getAppDatabase(contextAux).bookDao().find(bookID)
        var objListMatricula: List<Matricula>? = null
        if (objBook != null) {
            objListMatricula =
                AppDatabase.getAppDatabase(contextAux).matriculaDao().getByBookCode(objBook.bookCode)
        }
        val dataAtual = Date()
        var dataFim = Date()
        var bloqueado = ""

        // Restore the saved values into the page components
        if (listJavascript.isNotEmpty()) {
            for (pageListJavascript in listJavascript) {
                try {
                    view.findViewById<CustomWebView>(R.id.web_view_html)
                        .evaluateJavascript(
                            "javascript:setValueForComponent(" + JSONObject.quote(pageListJavascript.key) + "," + toJavascriptLiteral(pageListJavascript.value) + ")"
                        ) { s -> }
                    view.findViewById<CustomWebView>(R.id.web_view_html)
                        .evaluateJavascript(
                            "javascript:setValueForComponent(" + JSONObject.quote(pageListJavascript.key) + "," + toJavascriptLiteral(pageListJavascript.value) + ")"
                        ) { s -> }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // Clearing stops the same values from being replayed on a later page load.
            listJavascript.clear()
        }

        // Only the DigitalBook flavor locks the page after the enrollment has ended
        if (BuildConfig.FLAVOR == "DigitalBook") {
            if (objListMatricula != null) {
                for (matricula in objListMatricula) {
                    // Each enrollment overwrites dataFim and bloqueado, so the last one returned
                    // by getByBookCode decides; dataFim is read in yyyy-MM-dd form.
                    dataFim = SimpleDateFormat("yyyy-MM-dd").parse(matricula.dataFim) as Date
                    bloqueado = matricula.isActive
                }
                // Locking needs both a past end date and isActive equal to "0". With no
                // enrollments, bloqueado stays empty and dataFim is not before dataAtual, so
                // nothing is locked.
                if (dataAtual.after(dataFim) && bloqueado == "0") {
                    //Block all Javascript Forms
                    if (listInteractiveElementsJavascript.isNotEmpty()) {
                        for (listPageInteractiveElementsJavascript in listInteractiveElementsJavascript) {
                            try {
                                view.findViewById<CustomWebView>(R.id.web_view_html)
                                    .evaluateJavascript(
                                        "javascript:setReadOnlyForComponent(" + JSONObject.quote(listPageInteractiveElementsJavascript) + ")"
                                    ) { s -> }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                    // Because the key list is cleared only here, keys stay queued when no lock
                    // applies, and keys from later loads add to them.
                    listInteractiveElementsJavascript.clear()
                }
            }
        }
    }

    /**
     * A stored value that is wholly a JSON number, boolean, object or array is passed as that
     * literal, e.g. "42" becomes 42. Strings and text that fails to parse are passed whole and
     * quoted, e.g. abc becomes "abc" and 3 apples becomes "3 apples".
     */
    private fun toJavascriptLiteral(value: String): String {
        return try {
            val tokener = JSONTokener(value)
            // nextValue reads only the first JSON value, and more() tells whether any text remains
            // after it.
            when (val parsed = tokener.nextValue()) {
                is String -> JSONObject.quote(value)
                else -> if (tokener.more()) JSONObject.quote(value) else parsed.toString()
            }
        } catch (e: Exception) {
            JSONObject.quote(value)
        }
    }

    /**
     * Implemented by the host to receive the absolute path of the audio that a page asks to play.
     */
    interface registerPlayerinParent {

        fun passAudioPath(audioPath: String)
    }

    companion object {
        /**
         * Sets the lateinit fields directly rather than through fragment arguments, so they hold
         * values only on instances built here.
         */
        fun getInstance(
            page: PageData,
            bookID: String,
            audioList: java.util.ArrayList<Audio>,
            playerParent: registerPlayerinParent,
            contextAux: Context
        ): ScreenSlidePageFragment {
            val pageFragment = ScreenSlidePageFragment()
            pageFragment.page = page
            pageFragment.bookID = bookID
            pageFragment.audioList = audioList
            pageFragment.playerParent = playerParent
            pageFragment.contextAux = contextAux
            return pageFragment
        }
    }
}
