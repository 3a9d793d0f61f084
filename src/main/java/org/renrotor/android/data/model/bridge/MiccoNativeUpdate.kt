package org.renrotor.android.data.model.bridge

/**
 * The scale action: "1" connects, "2" disconnects.
 */
class MiccoNativeUpdate(
        val action: String
)
