/*
 * Queued channel sender holding the element and the suspended sender's continuation. A receiver
 * calls tryResumeSend, which returns the resume token only if the continuation is still claimable,
 * then completeResumeSend. If the channel closes first, the sender resumes with its send
 * exception.
 */
package channels

import kotlinx.coroutines.internal.Symbol
import kotlinx.coroutines.classSimpleName
import kotlinx.coroutines.hexAddress
import kotlin.coroutines.resumeWithException

internal open class SendElement<E>(
    override val pollResult: E,
    @JvmField val cont: kotlinx.coroutines.CancellableContinuation<Unit>
) : Send() {
    override fun resumeSendClosed(closed: Closed<*>) {
        cont.resumeWithException(closed.sendException)
    }

    override fun tryResumeSend(otherOp: kotlinx.coroutines.internal.LockFreeLinkedListNode.PrepareOp?): Symbol? =
        cont.tryResume(Unit, null)?.let { kotlinx.coroutines.RESUME_TOKEN }

    override fun completeResumeSend() = cont.completeResume(kotlinx.coroutines.RESUME_TOKEN)
    override fun toString(): String = classSimpleName + "@" + hexAddress + "(" + pollResult + ")"
}
