/*
 * Activity with no UI that passes its launching intent to UriToIntentMapper and then finishes.
 */
package org.renrotor.android.ui.custom

import android.app.Activity
import android.os.Bundle

class LinkDispatcherActivity : Activity() {
    private val mMapper = UriToIntentMapper(this)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Illegal-argument and illegal-state errors, such as a missing data Uri, are swallowed,
        // and finally closes the activity whether dispatch succeeded or not.
        try {
            mMapper.dispatchIntent(intent)
        } catch (ilse: IllegalStateException) {
        } catch (iae: IllegalArgumentException) {
        } finally {
            finish()
        }
    }

    companion object {
        private const val TAG = "LinkDispatcherActivity"
    }
}
