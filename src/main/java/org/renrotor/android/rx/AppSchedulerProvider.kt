/*
 * Runs work on RxJava's IO pool and delivers results on Android's main thread.
 */
package org.renrotor.android.rx

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class AppSchedulerProvider : SchedulerProvider {
    override fun io() = Schedulers.io()

    override fun ui() = AndroidSchedulers.mainThread()
}
