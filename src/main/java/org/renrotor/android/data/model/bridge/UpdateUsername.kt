/*
 * Data class pairing new and old username, so equals and copy cover both.
 */
package org.renrotor.android.data.model.bridge

data class UpdateUsername (
        val newUsername: String,
        val oldUsername: String
)
