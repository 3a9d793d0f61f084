/*
 * Contract for logging one analytics event from action, category and label.
 */
package org.renrotor.android.data.analytics

interface AnalyticsHelper {
    fun logEvent(action: String, category: String, label: String)
}
