package channels

internal class SendElementWithUndeliveredHandler<E>(
    pollResult: E,
    cont: sg.m_2<Unit>,
    @JvmField val onUndeliveredHandler: (E) -> Unit
) : SendElement<E>(pollResult, cont) {
    override fun remove(): Boolean {
        if (!super.remove()) return false
        undeliveredElement()
        return true
    }

    override fun undeliveredElement() {
        kotlinx.coroutines.internal.u_2.b(onUndeliveredHandler, pollResult, cont.context)
    }
}
