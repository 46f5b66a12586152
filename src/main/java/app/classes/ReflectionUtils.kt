package app.classes

import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.reflect.KClass

/**
 * Maps a primitive-backed KClass to its boxed Java class. For example, Int gives java.lang.Integer
 * instead of int. Other classes are returned unchanged.
 */
fun KClass<*>.toObjectClass(): Class<*> {

    val javaClass = (this as ClassBasedDeclarationContainer).jClass
    if (!javaClass.isPrimitive) return javaClass

    return when(javaClass.name) {
        "int" -> Integer::class.java
        "double" -> java.lang.Double::class.java
        "float" -> java.lang.Float::class.java
        "long" -> java.lang.Long::class.java
        "short" -> java.lang.Short::class.java
        "byte" -> java.lang.Byte::class.java
        "boolean" -> java.lang.Boolean::class.java
        "char" -> java.lang.Character::class.java
        "void" -> java.lang.Void::class.java
        else -> javaClass
    }
}
