/*
 * Maps a KClass to its Java class, swapping each primitive type for its boxed wrapper so callers
 * always get a reference type.
 */
package app.classes

import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.reflect.KClass

fun KClass<*>.toObjectClass(): Class<*> {

    val javaClass = (this as ClassBasedDeclarationContainer).jClass
    if (!javaClass.isPrimitive) return javaClass

    // Matches on the primitive's Java name, e.g. "int" gives Integer; an unlisted name returns the
    // primitive class unchanged.
    return when(javaClass.name) {
        "int" -> Integer::class.java
        "double" -> Double::class.javaObjectType
        "float" -> Float::class.javaObjectType
        "long" -> Long::class.javaObjectType
        "short" -> Short::class.javaObjectType
        "byte" -> Byte::class.javaObjectType
        "boolean" -> Boolean::class.javaObjectType
        "char" -> Char::class.javaObjectType
        "void" -> Void::class.java
        else -> javaClass
    }
}
