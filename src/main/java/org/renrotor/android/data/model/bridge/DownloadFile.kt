package org.renrotor.android.data.model.bridge

/**
 * A file the page hands over as a data URL; the bridge strips the prefix from encodedString and
 * keeps its mime type.
 */
class DownloadFile(
        val fileName: String,
        val fileType: String,
        var encodedString: String,
        var mimeType: String
)
