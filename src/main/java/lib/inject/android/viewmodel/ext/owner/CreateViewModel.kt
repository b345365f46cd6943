package lib.inject.android.viewmodel.ext.owner

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStoreOwner
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import kotlin.reflect.KClass

/** This owner's ViewModel of [clazz], made by Koin. */
fun <T : ViewModel> ViewModelStoreOwner.createViewModel(
    clazz: KClass<T>, qualifier: Qualifier?, parameters: ParametersDefinition?
): T = getViewModel(clazz, qualifier, parameters)
