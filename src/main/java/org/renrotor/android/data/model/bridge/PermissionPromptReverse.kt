/*
 * Pairs a numeric type with an optional response string, both reassignable within the module.
 */
package org.renrotor.android.data.model.bridge

class PermissionPromptReverse(
        internal var type: Number,
        internal var response: String?
)
