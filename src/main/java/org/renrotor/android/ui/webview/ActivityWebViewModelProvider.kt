package org.renrotor.android.ui.webview

import androidx.lifecycle.LifecycleOwner

import kotlin.jvm.functions.Function0

import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * Gets ActivityWebViewModel through the owner's ViewModel store. Invokes while the owner lives
 * return the same instance.
 */
class ActivityWebViewModelProvider(owner: LifecycleOwner, qualifier: Qualifier?, parameters: (() -> ParametersHolder)?) : Function0<ActivityWebViewModel> {
                                        private val owner: LifecycleOwner = owner

                                        private val qualifier: Qualifier? = qualifier

                                        private val parameters: (() -> ParametersHolder)? = parameters

                                        override operator fun invoke(): ActivityWebViewModel {
                                                return owner.getViewModel(ActivityWebViewModel::class, qualifier, parameters)
                                        }
}
