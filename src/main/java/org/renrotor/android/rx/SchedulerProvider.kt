package org.renrotor.android.rx

import io.reactivex.Scheduler

/**
 * Where view models run their work and where they observe its results.
 */
interface SchedulerProvider {
    fun io(): Scheduler

    fun ui(): Scheduler
}
