/*
 * Shows one settings document in one of three forms: HTML text in a scroll view, a web page in a
 * WebView, or a PDF file from the assets. The presenter is injected with Koin and handed to the
 * base fragment through getPresenter. Each setter finds its views through requireView, so it must
 * only be called while the fragment's view exists.
 */
package com.telvaro.tribu.ui.fragment.home.profile.settings.about

import android.graphics.Color
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.github.barteksc.pdfviewer.PDFView
import com.jakewharton.rxbinding3.view.clicks
import com.telvaro.general.R
import com.telvaro.tribu.R.id
import com.telvaro.tribu.core.util.fromHtml
import com.telvaro.tribu.core.util.WindowNavigationBehaviour
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentView
import com.telvaro.tribu.ui.base.presenter.fragment.nested.NestedFragmentPresenter
import com.telvaro.tribu.ui.base.view.BaseFragment
import com.telvaro.tribu.ui.view.ExtendedTextView
import com.telvaro.tribu.ui.view.WindowBehavior
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ScrollView
import io.reactivex.Observable
import org.koin.android.ext.android.inject

class SettingsAboutFragment : BaseFragment(), SettingsAboutFragmentView {

    companion object {

    }

    val mPresenter: ISettingsAboutFragmentPresenter by inject()

    override fun getPresenter(): NestedFragmentPresenter<BaseFragmentView, Any> {
        // Unchecked cast: the injected implementation must extend NestedFragmentPresenter, or this
        // throws ClassCastException.
        return mPresenter as NestedFragmentPresenter<BaseFragmentView, Any>
    }

    override fun onSetupWindowBehavior(): WindowBehavior {
        // Light grey navigation bar with a white window background behind the layout.
        return WindowBehavior.Builder()
            .windowNavigationBehavior(
                WindowNavigationBehaviour.colored(
                    R.color.light_grey,
                    null
                )
            )
            .windowBackground(android.R.color.white)
            .build()
    }

    override fun onBackClick(): Observable<Unit> {
        return requireView().findViewById<AppCompatImageView>(com.telvaro.tribu.R.id.back_btn).clicks()
    }

    override fun setContent(string: String) {
        // The string is parsed as HTML by fromHtml and shown as styled text.
        requireView().findViewById<ScrollView>(com.telvaro.tribu.R.id.scrollView2).visibility = View.VISIBLE
        requireView().findViewById<ExtendedTextView>(com.telvaro.tribu.R.id.settings_about_content).text =
            string.fromHtml()

    }

    override fun setTitle(string: String) {
        requireView().findViewById<ExtendedTextView>(com.telvaro.tribu.R.id.settings_about_title).text = string
    }

    override fun setWebViewContent(downloadUrl: String) {
        requireView().findViewById<ScrollView>(com.telvaro.tribu.R.id.scrollView2).visibility = View.VISIBLE
        val webView = requireView().findViewById<WebView>(com.telvaro.tribu.R.id.webView)
        val webSettings = webView.settings

        // JavaScript and DOM storage are on for the loaded page, while file and content-provider
        // access are off.
        webSettings.javaScriptEnabled = true
        webSettings.allowContentAccess = false
        webSettings.allowFileAccess = false

        webSettings.domStorageEnabled = true

        //enable responsive layout
        webSettings.useWideViewPort = true
        webSettings.loadsImagesAutomatically = true
        // Replaces the whole default user agent with this literal.
        webSettings.userAgentString = "Android"

        //allow passive content such as images to be mixed in
        webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE

        // Sets the scale to 1 percent, so with the wide viewport the page opens zoomed out to its
        // full width.
        webView.setInitialScale(1)
        //load the url specified
        webView.loadUrl(downloadUrl)

        //transparent background
        webView.setBackgroundColor(Color.TRANSPARENT)
    }

    override fun setPdfContent(pdf: String) {
        requireView().findViewById<PDFView>(com.telvaro.tribu.R.id.pdfView).apply {
            this.visibility = View.VISIBLE
            // The argument is a file name inside the app's assets folder, not a URL or a path on
            // the device.
            fromAsset(pdf).load()
        }
    }

    override fun layoutId(): Int {
        // The layout comes from the general module's R, while all view ids above come from
        // com.telvaro.tribu.R.
        return R.layout.settings_about_layout
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
