package org.renrotor.android.data.model.bridge

/**
 * The page's new route, e.g. "/dashboard?tab=1".
 */
class UrlChange(
        val url: String
)
