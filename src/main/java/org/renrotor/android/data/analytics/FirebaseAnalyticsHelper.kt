/*
 * Sends analytics events to Firebase, placing the label in the bundle under the category as its
 * key and using the action as the event name.
 */
package org.renrotor.android.data.analytics

import android.content.Context
import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics

class FirebaseAnalyticsHelper(context: Context?) : AnalyticsHelper {
    /**
     * The context must be non-null, otherwise the !! throws while the helper is being constructed.
     */
    private val firebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(context!!)

    override fun logEvent(action: String, category: String, label: String) {
        val bundle = Bundle()
        bundle.apply {
            // For example, category "screen" with label "home" gives a bundle holding screen=home.
            this.putString(category, label)
        }
        firebaseAnalytics.logEvent(action, bundle)
    }
}
