package common.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStoreOwner
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import kotlin.reflect.KClass
import org.koin.androidx.viewmodel.ext.android.getViewModel as koinViewModel

/** This owner's ViewModel of [clazz], made by Koin. */
fun <T : ViewModel> ViewModelStoreOwner.getViewModel(
    clazz: KClass<T>, qualifier: Qualifier?, parameters: ParametersDefinition?
): T = koinViewModel(clazz, qualifier, parameters)
