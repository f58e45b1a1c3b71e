/*
 * Empty abstract base for CoroutineScope implementations; it adds no members.
 */
package e.q

import kotlinx.coroutines.CoroutineScope

public abstract class AbstractCoroutineScope : CoroutineScope {

}
