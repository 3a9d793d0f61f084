/*
 * Creates one shared CountingIdlingResource named "RenrotorApp" the first time
 * countingIdlingResource is read, then returns that same instance on every later read.
 */
package org.renrotor.android.util

import androidx.test.espresso.idling.CountingIdlingResource

object IdlingUtils {

    private var idlingResource: CountingIdlingResource? = null

    val countingIdlingResource: CountingIdlingResource
        get() {
            if (idlingResource == null) {
                idlingResource = CountingIdlingResource("RenrotorApp")
            }
            return idlingResource!!
        }

}
