package org.renrotor.android.ui.custom

/**
 * Implementers get one no-argument callback, so no timeout details are passed.
 */
interface WaitingRoomBackgroundSessionTimeoutListener {

    /**
     * Called when the waiting room session has timed out while the app was in the background.
     */
    fun onWaitingRoomBackgroundSessionTimeout()

}
