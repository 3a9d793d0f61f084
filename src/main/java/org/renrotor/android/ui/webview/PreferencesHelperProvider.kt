/*
 * Fetches PreferencesHelper from Koin's root scope only when invoked, returning whatever that
 * scope resolves for the given qualifier and parameters. The component serves only to reach Koin.
 */
package org.renrotor.android.ui.webview

import android.content.ComponentCallbacks

import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.renrotor.android.data.prefs.PreferencesHelper

class PreferencesHelperProvider(
    private val component: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> PreferencesHelper {
    override operator fun invoke(): PreferencesHelper {
        return component.getKoin().getRootScope().get(PreferencesHelper::class, qualifier, parameters)
    }
}
