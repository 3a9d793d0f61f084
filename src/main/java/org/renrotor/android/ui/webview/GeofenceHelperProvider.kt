/*
 * Resolves a GeofenceHelper from Koin's root scope each time it is invoked. Callers can hold this
 * provider as a function and defer the lookup until they need the helper.
 */
package org.renrotor.android.ui.webview

import android.content.ComponentCallbacks

import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.renrotor.android.data.geofence.GeofenceHelper

class GeofenceHelperProvider(
    private val component: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> GeofenceHelper {
    override operator fun invoke(): GeofenceHelper {
        return component.getKoin().getRootScope().get(GeofenceHelper::class, qualifier, parameters)
    }
}
