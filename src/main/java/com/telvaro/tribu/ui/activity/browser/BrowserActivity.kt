/*
 * Shows one web page inside the app. getInstance puts the URL in the "link" extra, and onCreate
 * styles the window, inflates the layout and loads that URL into the WebView; the back button goes
 * through normal back handling.
 */
package com.telvaro.tribu.ui.activity.browser

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView

import com.telvaro.general.R
import com.telvaro.tribu.R.id
import com.telvaro.tribu.core.util.getColorCompat
import com.telvaro.tribu.core.util.WindowNavigationBehaviour

class BrowserActivity: AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        with(WindowNavigationBehaviour) { window.darkStatusBar(true) }
        window.statusBarColor = getColorCompat(this, R.color.light_grey)
        window.setBackgroundDrawableResource(R.color.white)

        setContentView(R.layout.activity_browser)

        // With a plain WebViewClient, links the user taps load in this WebView instead of being
        // handed to another app.
        findViewById<WebView>(id.browser_activity_web_view).webViewClient = WebViewClient()
        // This throws if the activity was started without a "link" extra, so start it through
        // getInstance.
        findViewById<WebView>(id.browser_activity_web_view).loadUrl(intent.getStringExtra("link")!!)

        findViewById<AppCompatImageView>(id.back_btn).setOnClickListener { onBackPressed() }
    }

    companion object {
        fun getInstance(context: Context, link: String): Intent {

            return Intent(context, BrowserActivity::class.java)
                .putExtra("link", link)
        }
    }
}
