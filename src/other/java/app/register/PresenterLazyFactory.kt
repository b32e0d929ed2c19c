package app.register

import android.content.ComponentCallbacks
import eus.euskotren.app.features.login.register.RegisterPresenter

class PresenterLazyFactory(
    private val owner: ComponentCallbacks,
    private val qualifier: kh.a_2?,
    private val parameters: (() -> jh.a_2)?,
) : () -> RegisterPresenter {

    override fun invoke(): RegisterPresenter =
        bh.a_2.a(owner).c().e(RegisterPresenter::class, qualifier, parameters)
}
