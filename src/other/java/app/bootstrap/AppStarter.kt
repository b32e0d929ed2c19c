@file:JvmName("AppStarter")

package app.bootstrap

import dh.b_2

fun start(appDeclaration: b_2.() -> Unit): b_2 {
    val koinApplication = b_2.c.a()
    GlobalAppHolder.register(koinApplication)
    appDeclaration(koinApplication)
    koinApplication.c()
    return koinApplication
}
