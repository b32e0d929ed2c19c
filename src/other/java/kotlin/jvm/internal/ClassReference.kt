package kotlin.jvm.internal

/**
 * Reference to a Java class and its module, used when Kotlin reflection is not available.
 */
class ClassReference(override val jClass: Class<*>, private val moduleName: String) : ClassBasedDeclarationContainer {
    /**
     * Equality and hash use only jClass, so references differing by module compare equal.
     */
    override fun equals(other: Any?): Boolean = other is ClassReference && jClass == other.jClass
    override fun hashCode(): Int = jClass.hashCode()
    override fun toString(): String = jClass.toString() + " (Kotlin reflection is not available)"
}
