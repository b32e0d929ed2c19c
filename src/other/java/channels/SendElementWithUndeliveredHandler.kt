/*
 * Sender node that passes its element to a callback when it is removed before delivery.
 */
package channels

import kotlinx.coroutines.internal.callUndeliveredElement

internal class SendElementWithUndeliveredHandler<E>(
    pollResult: E,
    cont: kotlinx.coroutines.CancellableContinuation<Unit>,
    @JvmField val onUndeliveredElement: (E) -> Unit
) : SendElement<E>(pollResult, cont) {
    override fun remove(): Boolean {
        // Reports the element only when this call actually unlinked the node, so an element is not
        // reported twice.
        if (!super.remove()) return false
        undeliveredElement()
        return true
    }

    override fun undeliveredElement() {
        onUndeliveredElement.callUndeliveredElement(pollResult, cont.context)
    }
}
