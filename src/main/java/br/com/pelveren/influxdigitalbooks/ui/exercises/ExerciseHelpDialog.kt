/*
 * Shows exercise help in a styled dialog around a WebView, loading either an HTML file from the
 * app's external book folder or an HTML string passed in. Each companion factory puts exactly one
 * argument key in the bundle. onCreateView tries helpPath first and falls back to answerContent,
 * so a dialog built with an empty helpPath shows a blank page. The close control only dismisses
 * the dialog.
 */
package br.com.pelveren.influxdigitalbooks.ui.exercises

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebSettings
import android.webkit.WebView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment

import br.com.pelveren.influxdigitalbooks.R
import br.com.pelveren.influxdigitalbooks.utils.DimensionUtils
import br.com.pelveren.influxportaldoaluno.utils.StringUtils

class ExerciseHelpDialog : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // The style is set here because it must be in place before the dialog is created later in
        // the lifecycle.
        setStyle(STYLE_NORMAL, R.style.Dialog)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.exercise_help_dialog, container, false)

        // On Lollipop and later this changes the host activity's window, not the dialog's: it
        // drops the translucent status bar and lets the window draw its own system bar
        // backgrounds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity?.window?.let {
                it.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                it.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            }
        }

        val webSettings: WebSettings = view.findViewById<WebView>(R.id.exercise_help_webview).settings
        webSettings.loadWithOverviewMode = true
        // Overview mode with a wide viewport fits the page to the screen width; pinch zoom stays
        // on while the on-screen zoom buttons are hidden.
        webSettings.useWideViewPort = true
        webSettings.builtInZoomControls = true
        webSettings.displayZoomControls = false
        // Content and file access let the page reach local resources, which matters for help pages
        // loaded from disk with a file base URL below.
        webSettings.allowContentAccess = true
        webSettings.allowFileAccess = true
        // The scale is the full width over the width minus 50dp, passed in percent. For example,
        // at 1080px wide and density 3: 1080 / (1080 - 150) ≈ 1.16, which is passed as 116.
        val size = DimensionUtils.getScreenSize(requireActivity().windowManager)
        val desiredWidth = size[0].toFloat() - DimensionUtils.convertDpToPixel(50F, context)
        val scale: Float = size[0].toFloat() / desiredWidth
        view.findViewById<WebView>(R.id.exercise_help_webview).setInitialScale((scale * 100).toInt())

        val helpPath = requireArguments().getString("helpPath")
        if (helpPath != null && helpPath.isNotEmpty()) {
            // For example, helpPath "unit1/help.html" gives "<external livros
            // dir>/digitalbooks/unit1/help.html". The same path becomes the base URL, so relative
            // links resolve next to that file.
            val path = requireActivity().getExternalFilesDir("livros")!!.absolutePath  + "/digitalbooks/" + helpPath
            val webData: String? = StringUtils.getJsonDataFromBookLocation(path)
            // A null result leaves the WebView empty rather than showing an error.
            if (webData != null) {
                view.findViewById<WebView>(R.id.exercise_help_webview)
                    .loadDataWithBaseURL("file://${path}", webData, "text/html", "UTF-8", null)
            }
        }
        else {
            val answerContent = requireArguments().getString("answerContent")
            if (answerContent != null && answerContent.isNotEmpty()) {
                // With a null base URL the string is loaded as it is, with no folder for relative
                // links to resolve against.
                view.findViewById<WebView>(R.id.exercise_help_webview)
                    .loadDataWithBaseURL(null, answerContent, "text/html", "UTF-8", null)
            }
        }

        view.findViewById<ConstraintLayout>(R.id.exercise_help_btn_close).setOnClickListener {
            dismiss()
        }

        return view
    }

    companion object {
        /**
         * Only helpPath is stored, so onCreateView takes the file branch whenever this value is
         * non-empty.
         */
        fun newInstance(helpPath: String): ExerciseHelpDialog {
            val helpDialog = ExerciseHelpDialog()
            val args = Bundle()
            args.putString("helpPath", helpPath)
            helpDialog.arguments = args
            return helpDialog
        }

        /**
         * Stores only answerContent; helpPath then reads as null and onCreateView falls through to
         * the string branch.
         */
        fun newInstanceAnswerContent(answerContent: String): ExerciseHelpDialog {
            val helpDialog = ExerciseHelpDialog()
            val args = Bundle()
            args.putString("answerContent", answerContent)
            helpDialog.arguments = args
            return helpDialog
        }
    }
}
