/*
 * Wraps a Koin lookup as a plain function: each invoke asks the stored lifecycle owner for its
 * ActivityWebViewModel, passing the qualifier and the lazily built parameters through unchanged.
 */
package org.renrotor.android.ui.webview

import androidx.lifecycle.LifecycleOwner

import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class ActivityWebViewModelProvider(
    private val owner: LifecycleOwner,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> ActivityWebViewModel {
    override operator fun invoke(): ActivityWebViewModel {
        return owner.getViewModel(ActivityWebViewModel::class, qualifier, parameters)
    }
}
