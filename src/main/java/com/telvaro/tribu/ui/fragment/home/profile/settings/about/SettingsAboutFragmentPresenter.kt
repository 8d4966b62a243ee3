/*
 * Drives a settings screen that shows the about text, the privacy policy or the terms of use,
 * chosen by the ABOUT_TYPE argument. When the view is created, it routes back clicks to the back
 * press, picks a page language and fills the view's title and content. When the network is
 * available, the legal pages load from a URL, and that page is also saved to app-private storage.
 * Offline, the view falls back to a bundled PDF asset.
 */
package com.telvaro.tribu.ui.fragment.home.profile.settings.about

import android.content.Context
import com.telvaro.general.R
import com.telvaro.tribu.core.util.LocaleUtils
import com.telvaro.tribu.core.util.SupportedLanguage
import com.telvaro.tribu.core.util.isNetworkAvailable
import com.telvaro.tribu.ui.base.presenter.fragment.nested.NestedFragmentPresenter
import io.reactivex.disposables.CompositeDisposable
import java.io.FileOutputStream
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class SettingsAboutFragmentPresenter(
    disposable: CompositeDisposable
) : NestedFragmentPresenter<SettingsAboutFragmentView, Any>(disposable),
    ISettingsAboutFragmentPresenter {

    override fun onViewCreated() {
        super.onViewCreated()
        // Registered through addSubscription; the safe-call chain subscribes nothing when no view
        // is attached.
        view?.onBackClick()?.subscribe {
            doBackPress()
        }?.let {
            addSubscription(it)
        }

        val language = LocaleUtils.getCurrentLanguage()
        // Arabic locales map to the Hebrew pages, and every other language, such as French, maps
        // to the English pages.
        val supportedLanguage =
            if (language.code == SupportedLanguage.HEBREW.code || language.code == SupportedLanguage.ARABIC.code) {
                SupportedLanguage.HEBREW.code
            } else {
                SupportedLanguage.ENGLISH.code
            }


        // No branch matches when the argument is missing or holds another value, so the title and
        // content stay unset.
        when (arguments?.getSerializable("ABOUT_TYPE")) {
            Type.About -> {
                view?.setContent(context!!.getString(R.string.settings_about_screen_text))
                view?.setTitle(context!!.getString(R.string.settings_about_screen_title))
            }
            Type.Privacy -> {
                val url =
                    "https://www.sample-company.example/mobile-app-privacy-$supportedLanguage"

                // Clears any text content before the document is shown by URL or PDF.
                view?.setContent("")
                // A true result picks the online page; false or a null context falls back to the
                // bundled asset under privacy/.
                if (context?.isNetworkAvailable() == true) {
                    downloadFileAsync(url)

                } else {
                    view?.setPdfContent("privacy/privacy_$supportedLanguage.pdf")
                }

                view?.setTitle(context!!.getString(R.string.agreement_screen_title_privacy_policy))
            }
            Type.Terms -> {
                val url =
                    "https://www.sample-company.example/mobile-app-terms-of-use-$supportedLanguage"
                view?.setContent("")

                if (context?.isNetworkAvailable() == true) {
                    downloadFileAsync(url)

                } else {
                    view?.setPdfContent("privacy/privacy_$supportedLanguage.pdf")
                }
            view?.setTitle(context!!.getString(R.string.agreement_screen_title_terms_and_conditions))
            }
        }
    }

    fun downloadFileAsync(downloadUrl: String) {
        view?.setWebViewContent(downloadUrl)
        // URLs containing "file" skip the download and are only shown in the web view.
        if (!downloadUrl.contains("file")) {

            val client = OkHttpClient()

            // Create a GET request
            val request = Request.Builder()
                .url(downloadUrl)
                .build()

            // Enqueue a call (asynchronous execution)
            client.newCall(request).enqueue(object : Callback {
                // Failures are only printed, and the web view keeps showing the URL.
                override fun onFailure(call: Call, e: IOException) {
                    e.printStackTrace()
                }

                override fun onResponse(call: Call, response: Response) {
                    // Check if the response is successful
                    response.use {
                    if (response.isSuccessful) {
                        // The last path segment is used as the name, so a URL ending in
                        // /mobile-app-privacy-<code> is saved as mobile-app-privacy-<code>.html.
                        val fileName = downloadUrl.substringAfterLast("/")

                        // MODE_PRIVATE replaces any earlier copy with the same name; nothing is
                        // written if the context is gone when the response arrives.
                        context?.let { ctx ->
                            val outputStream: FileOutputStream = ctx.openFileOutput(
                                "$fileName.html",
                                Context.MODE_PRIVATE
                            )
                            val data = response.body!!.bytes()
                            outputStream.write(data)
                            outputStream.close()
                        }
                    } else {
                        // Non-success responses end here without writing a file.
                        throw IOException("Failed to download file: $response")
                    }
                    }
                }
            })
        }
    }

    /**
     * Passed in the fragment arguments under ABOUT_TYPE and read back with getSerializable, which
     * works because enums are serializable.
     */
    enum class Type {
        About, Privacy, Terms
    }
}
