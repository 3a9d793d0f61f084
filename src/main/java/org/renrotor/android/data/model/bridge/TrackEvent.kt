/*
 * Bundles action, category and label strings, all read-only after construction.
 */
package org.renrotor.android.data.model.bridge

class TrackEvent(
        val action: String,
        val category: String,
        val label: String
)
