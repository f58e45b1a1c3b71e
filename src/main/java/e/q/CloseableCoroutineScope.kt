package e.q

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import java.io.Closeable
import kotlin.coroutines.CoroutineContext

// Scope that cancels the job of its context when closed.
class CloseableCoroutineScope(override val coroutineContext: CoroutineContext) : Closeable,
        CoroutineScope {
    /**
     * Cancelling the Job also cancels every coroutine started as its child in this scope.
     */
    override fun close() {
        // A context with no Job leaves nothing to cancel, so close does nothing.
        coroutineContext.get(Job)?.cancel(null)
    }
}
