/*
 * Makes a null-filled array of size with reference's runtime element type.
 */
package collections

@Suppress("UNCHECKED_CAST")
fun <T> newArray(reference: Array<T>, size: Int): Array<T?>
  = java.lang.reflect.Array.newInstance(reference.javaClass.componentType, size) as Array<T?>
