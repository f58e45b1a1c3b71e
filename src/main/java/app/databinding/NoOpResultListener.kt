package app.databinding

import b.c.b.d.a.g.a
import b.c.b.d.a.g.p

/**
 * Listener that ignores every result; use it where the interface needs a callback but the outcome
 * is not needed.
 */
object NoOpResultListener : a<Void> {
    override fun a(result: p<Void>) {
    }
}
