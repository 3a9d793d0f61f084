/*
 * Turns an incoming link into an Intent for MainActivity and starts it. dispatchIntent checks the
 * scheme and host and only then calls mapWebLink. mapWebLink reads the path after the portal host
 * and the query string, and usually returns them as a webLoadUrl extra. For a login path it
 * instead stores the decoded username in shared preferences. Links that match neither the scheme
 * nor the host start nothing.
 */
package org.renrotor.android.ui.custom

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.util.Log
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import java.util.Locale
import org.apache.commons.lang3.StringUtils
import org.renrotor.android.ui.main.MainActivity

class UriToIntentMapper(private val mContext: Context) {
    /**
     * intent.data must be non-null, or requireNotNull throws IllegalArgumentException. Scheme and
     * host are lower-cased with Locale.ROOT, so matching ignores case whatever the device language
     * is. A missing host becomes an empty string.
     */
    @Throws(IllegalStateException::class)
    fun dispatchIntent(intent: Intent) {
        val host: String
        val scheme: String
        var launchIntent: Intent? = null
        val uri = intent.data
        requireNotNull(uri) { "Uri cannot be null" }
        scheme = uri.scheme!!.lowercase(Locale.ROOT)
        host = uri.host.orEmpty().lowercase(Locale.ROOT)

        // The scheme only has to contain the text, so "x-renrotor-app" also matches. Otherwise the
        // host must equal the portal host exactly.
        if (StringUtils.contains(scheme, "renrotor-app") || "app.health-portal.example" == host) launchIntent =
            mapWebLink(uri)

        launchIntent?.let { mContext.startActivity(it) }
    }

    /**
     * Always returns an intent for MainActivity, but only the deepLink, login and fallback
     * branches add the CLEAR_TASK and NEW_TASK flags.
     */
    private fun mapWebLink(uri: Uri): Intent {
        var webPath: String
        var queryParams: String
        val launchIntent = Intent(mContext, MainActivity::class.java)
        val uriPath = uri.toString()
        // Any link containing "deepLink" loads login plus its query. For example,
        // ".../deepLink?a=1" gives webPath "deepLink" and queryParams "?a=1", so webLoadUrl is
        // "login?a=1". Without a "?", webPath becomes the whole string, queryParams becomes "",
        // and the result is "login".
        if (uriPath.contains("deepLink")) {
            webPath = StringUtils.substringBetween(uriPath, "app.health-portal.example/", "?")
                ?: StringUtils.substringBefore(uriPath, "?")
            queryParams = StringUtils.substringAfter(uriPath, webPath)
            launchIntent.putExtra("webLoadUrl", "login" + queryParams)
            launchIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or
                    Intent.FLAG_ACTIVITY_NEW_TASK
            Log.d("mapWebLink", webPath)
            Log.d("mapWebLink1", queryParams)

        } else {

            // With a query, webPath is the text between the host slash and the first "?". If that
            // text is missing or empty, webPath is "". When webPath is "", substringAfter returns
            // the whole uri, but the "" branch ignores it.
            if (uriPath.contains("?")) {
                webPath =
                    if (StringUtils.substringBetween(uriPath, "app.health-portal.example/", "?") != null
                        && StringUtils.substringBetween(uriPath, "app.health-portal.example/", "?") != ""
                    ) StringUtils.substringBetween(uriPath, "app.health-portal.example/", "?") else ""
                queryParams = StringUtils.substringAfter(uriPath, webPath)
            } else {
                webPath = StringUtils.substringAfter(uriPath, "app.health-portal.example/")
                queryParams = ""
            }

            when (webPath) {
                "forgot-password" -> {
                    launchIntent.putExtra("webLoadUrl", "forgot-password" + queryParams)
                    return launchIntent
                }
                "signup" -> {
                    launchIntent.putExtra("webLoadUrl", "signup" + queryParams)
                    return launchIntent
                }
                "" -> {
                    launchIntent.putExtra("webLoadUrl", "login")
                    return launchIntent
                }
                "null" -> {
                    launchIntent.putExtra("webLoadUrl", "login")
                    return launchIntent
                }
                "login" -> {
                    // The username runs from the first "username=" to the next "&", or to the end
                    // when no "&" follows. For example, "?username=a%40b&x=1" gives "a%40b", which
                    // decodes to "a@b". Without "username=" the result is "" and nothing is saved.
                    val userName =
                        StringUtils.substringBetween(uriPath, "username=", "&")
                            ?: StringUtils.substringAfter(uriPath, "username=")
                    if (StringUtils.isNoneEmpty(userName)) {
                        try {
                            val decodedUrl =
                                URLDecoder.decode(userName, StandardCharsets.UTF_8.toString())
                            val sharedPreferences: SharedPreferences =
                                mContext.getSharedPreferences("renrotor_pref", Context.MODE_PRIVATE)
                            // apply updates memory at once and writes to disk in the background.
                            // This branch sets no webLoadUrl extra.
                            sharedPreferences.edit().putString("PREF_KEY_USERNAME", decodedUrl)
                                .apply()
                        } catch (ex: UnsupportedEncodingException) {
                            Log.d(TAG, ex.message!!)
                        }
                    }


                    launchIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or
                            Intent.FLAG_ACTIVITY_NEW_TASK

                    return launchIntent
                }

                else -> {
                    // Any other path keeps its query. For example, "profile?tab=2" becomes
                    // webLoadUrl "profile?tab=2" with the task cleared, then falls through to the
                    // final return.
                    try {
                        launchIntent.putExtra("webLoadUrl", webPath + queryParams)
                    } catch (ex: UnsupportedEncodingException) {
                        Log.d(TAG, ex.message!!)
                    }
                    launchIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or
                            Intent.FLAG_ACTIVITY_NEW_TASK
                }
            }
        }

        return launchIntent
    }

    companion object {
        private const val TAG = "UriToIntentMapper"
    }
}
