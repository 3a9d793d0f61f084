package org.renrotor.android.data.model.bridge

/**
 * The page's login result; on failure username carries the name that was tried.
 */
class LoginResponse(
        val success: Boolean,
        val username: String,
        val password: String
)
