package org.renrotor.android.data.model.bridge

/**
 * type is "1" to "5": notifications, settings, storage, camera, microphone.
 */
class PermissionType(
        val type: String
)
