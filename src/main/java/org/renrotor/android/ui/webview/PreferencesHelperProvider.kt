package org.renrotor.android.ui.webview

import android.content.ComponentCallbacks

import kotlin.jvm.functions.Function0

import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.renrotor.android.data.prefs.PreferencesHelper

/**
 * Resolves PreferencesHelper from the Koin root scope each time it is invoked. A null qualifier
 * selects the default definition, and null parameters pass none.
 */
class PreferencesHelperProvider(component: ComponentCallbacks, qualifier: Qualifier?, parameters: (() -> ParametersHolder)?) : Function0<PreferencesHelper> {
                                        private val component: ComponentCallbacks =
                                                component

                                        private val qualifier: Qualifier? = qualifier

                                        private val parameters: (() -> ParametersHolder)? = parameters

                                        override operator fun invoke(): PreferencesHelper {
                                                return component.getKoin().getRootScope().get(PreferencesHelper::class, qualifier,
                                                        parameters)
                                        }
}
