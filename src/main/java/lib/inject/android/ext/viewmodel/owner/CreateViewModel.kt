package lib.inject.android.ext.viewmodel.owner

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStoreOwner
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import kotlin.reflect.KClass

/** The owner's ViewModel of [clazz], made by Koin. */
fun <T : ViewModel> createViewModel(
    owner: ViewModelStoreOwner, clazz: KClass<T>, qualifier: Qualifier?, parameters: ParametersDefinition?
): T = owner.getViewModel(clazz, qualifier, parameters)
