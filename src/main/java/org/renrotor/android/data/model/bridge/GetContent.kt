package org.renrotor.android.data.model.bridge

/**
 * contentId is one of WebViewJavaScriptInterface.Contents' ordinals.
 */
class GetContent(
        val contentId: Int
)
