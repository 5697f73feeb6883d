/*
 * Wraps a flow so it is collected only while the lifecycle is at least STARTED. The wrapper is
 * remembered per flow and owner pair, so recomposition reuses it instead of rebuilding it.
 */
package timeutil

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.flowWithLifecycle
import kotlinx.coroutines.flow.Flow

@Composable
fun <T> rememberFlow(flow: Flow<T>, lifecycleOwner: LifecycleOwner = LocalLifecycleOwner.current): Flow<T>
        = remember(flow, lifecycleOwner) {
    flow.flowWithLifecycle(lifecycleOwner.lifecycle, Lifecycle.State.STARTED)
}
