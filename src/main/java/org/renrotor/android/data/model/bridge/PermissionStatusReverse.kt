/*
 * Pairs a numeric type with a nullable response string, both module-visible and reassignable.
 */
package org.renrotor.android.data.model.bridge

class PermissionStatusReverse(
        internal var type: Number,
        internal var response: String?
)
