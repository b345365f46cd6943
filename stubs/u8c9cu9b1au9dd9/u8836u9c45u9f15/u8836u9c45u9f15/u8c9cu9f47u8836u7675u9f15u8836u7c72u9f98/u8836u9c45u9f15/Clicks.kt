// Stand-in for a coroutine click listener in the style of Anko's sdk27.coroutines View.onClick (not
// served), under the package and function name the app's code uses (app/ui/dialog/EPhoneDialog.kt):
// each click runs the handler as a coroutine in `context`, so the handler may call suspend functions.
package u8c9cu9b1au9dd9.u8836u9c45u9f15.u8836u9c45u9f15.u8c9cu9f47u8836u7675u9f15u8836u7c72u9f98.u8836u9c45u9f15

import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

fun View.貜齇蠶癵鼕蠶籲龘(
    context: CoroutineContext = Dispatchers.Main,
    handler: suspend CoroutineScope.(v: View?) -> Unit
) {
    setOnClickListener { v -> GlobalScope.launch(context) { handler(v) } }
}
