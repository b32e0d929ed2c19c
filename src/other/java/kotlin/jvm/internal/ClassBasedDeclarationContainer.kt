package kotlin.jvm.internal

import reflect.DeclarationContainer

/**
 * A declaration container backed by a Java class.
 */
interface ClassBasedDeclarationContainer : DeclarationContainer {
    /**
     * A [Class] instance corresponding to this reflection object.
     */
    val jClass: Class<*>
}
