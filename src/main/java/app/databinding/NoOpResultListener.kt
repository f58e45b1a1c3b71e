/*
 * Supplies a completion listener for Void tasks that ignores every result.
 */
package app.databinding

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

object NoOpResultListener : OnCompleteListener<Void> {
    override fun onComplete(result: Task<Void>) {
    }
}
