/*
 * Drives a WebView that is loaded for printing. Once a page has fully loaded, it injects a script
 * that adds a logo to the print header. After a three-second delay it optionally clicks a tab and
 * asks WebViewActivity to create the print job for the given URL. Navigation stays inside the
 * WebView, logout pages are ignored, and each handled URL is recorded in Crashlytics as a custom
 * key.
 */
package org.renrotor.android.ui.webview

import android.os.Handler
import android.os.Looper
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import com.google.firebase.crashlytics.FirebaseCrashlytics

class PrintWebViewClient(
    private val crashlytics: FirebaseCrashlytics,
    private val activity: WebViewActivity,
    private val selectedTab: String,
    private val mychartURL: String
):WebViewClient() {
    override fun shouldOverrideUrlLoading(
        view: WebView,
        request: WebResourceRequest
    ): Boolean {
        // Returning false makes the WebView load every link itself instead of handing it to
        // another app.
        return false
    }

    override fun onPageFinished(view: WebView, url: String) {
        // This is a plain substring check, so any URL containing logout anywhere, even in a query,
        // skips the injection and the printing.
        if (url.contains("logout")) {
            return
        }

        crashlytics.setCustomKey("custom_onPage_finished", url)
        // Acting only at progress 100 keeps the script and the print job from running against a
        // partly loaded page.
        if (view.progress == 100) {
            // The script appends the logo to the first div.printheader when exactly one exists and
            // to the second when there are two or more; with none it does nothing.
            view.loadUrl("javascript:const printHeader = document.querySelectorAll('div.printheader');\n" +
                              "          if (printHeader && printHeader.length > 0) {\n" +
                              "          const printLogo = document.createElement('div');\n" +
                              "          printLogo.className = 'renrotor-print-logo';\n" +
                              "          printLogo.innerHTML = '<img src=\"https://app.acmehealth.example/assets/images/acmeLogoGreen.svg\" alt=\"Acme Health\">';\n" +
                              "         if (printHeader.length == 1) {\n" +
                              "           printHeader[0].append(printLogo);\n" +
                              "         } else {\n" +
                              "           printHeader[1].append(printLogo);}\n" +
                              "        }")

            // This runs 3000 ms later on the main thread, and the tab click and the print job then
            // run back to back inside that callback with no wait between them.
            Handler(Looper.getMainLooper()).postDelayed({
                // An empty selectedTab skips the click; any other value is used as an element id.
                if (selectedTab != "") {
                    view.loadUrl("javascript:document.getElementById('$selectedTab').click()")
                }

                activity.createWebPrintJob(view,mychartURL)

            },3000)

            // The activity's reference is cleared before the delayed callback runs, but the
            // callback holds its own reference to view, so it still reaches the same WebView.
            activity.pWebView = null

        }
    }
}
