package u8c9cu9b1au9dd9.u9b1au9b1au9dd9u8c9cu7c72.u9b1au9b1au9dd9u8c9cu7c72.u8836u9c45u9f15.u8c9cu9f47u8836u7675u9f15u8836u7c72u9f98.u8836u9c45u9f15;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelStoreOwner;

import org.koin.androidx.viewmodel.ext.android.ViewModelStoreOwnerExtKt;
import org.koin.core.parameter.DefinitionParameters;
import org.koin.core.qualifier.Qualifier;

import kotlin.jvm.functions.Function0;
import kotlin.reflect.KClass;

/** Koin's getViewModel(owner, clazz, qualifier, parameters), called from Java (HomeFragment). */
public final class u8836u9c45u9f15 {

    public static <T extends ViewModel> T 鬚鬚鷙貜籲(ViewModelStoreOwner owner, KClass<T> clazz, Qualifier qualifier,
                                                 Function0<DefinitionParameters> parameters) {
        return ViewModelStoreOwnerExtKt.getViewModel(owner, clazz, qualifier, parameters);
    }
}
