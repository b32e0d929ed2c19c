package kotlin.jvm.internal

import kotlin.reflect.KDeclarationContainer

/**
 * A declaration container backed by a Java class.
 */
interface ClassBasedDeclarationContainer : KDeclarationContainer {
    /**
     * A [Class] instance corresponding to this reflection object.
     */
    val jClass: Class<*>
}
