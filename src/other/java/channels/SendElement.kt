package channels

import kotlinx.coroutines.internal.z_2
import sg.j0_2
import kotlin.coroutines.resumeWithException

internal open class SendElement<E>(
    override val pollResult: E,
    @JvmField val cont: sg.m_2<Unit>
) : Send() {
    override fun resumeReceiveClosed(closed: Closed<*>) {
        cont.resumeWithException(closed.sendException)
    }

    override fun tryResumeSend(idempotent: kotlinx.coroutines.internal.o_2.b_2?): z_2? =
        cont.b(Unit, null)?.let { sg.o_2.a }

    override fun completeResumeSend() = cont.l(sg.o_2.a)
    override fun toString(): String = j0_2.a(this) + "@" + j0_2.b(this) + "(" + pollResult + ")"
}
