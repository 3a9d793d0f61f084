/*
 * Wraps one Notification object in a single module-visible, reassignable field.
 */
package org.renrotor.android.data.model.bridge

class ReverseNotification(
        internal var notification: Notification
)
