package org.renrotor.android.ui.webview

import android.content.ComponentCallbacks

import kotlin.jvm.functions.Function0

import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.renrotor.android.data.geofence.GeofenceHelper

/**
 * Looks up GeofenceHelper from the Koin root scope on every invoke. A null qualifier takes the
 * default definition; null parameters supply none.
 */
class GeofenceHelperProvider(component: ComponentCallbacks, qualifier: Qualifier?, parameters: (() -> ParametersHolder)?) : Function0<GeofenceHelper> {
                                        private val component: ComponentCallbacks =
                                                component

                                        private val qualifier: Qualifier? = qualifier

                                        private val parameters: (() -> ParametersHolder)? = parameters

                                        override operator fun invoke(): GeofenceHelper {
                                                return component.getKoin().getRootScope().get(GeofenceHelper::class, qualifier,
                                                        parameters)
                                        }
}
