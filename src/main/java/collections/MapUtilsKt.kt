/*
 * Builds read-only maps from pairs, using the shared empty map for no entries, a single-entry map
 * for one, and an insertion-ordered LinkedHashMap otherwise.
 */
package collections

import java.util.LinkedHashMap

fun <K, V> emptyMap(): Map<K, V> = kotlin.collections.emptyMap<K, V>()

fun <K, V> toMap(map: Map<K, V>): Map<K, V> = when (map.size) {
    0 -> emptyMap()
    1 -> mapOf(map.entries.single().toPair())
    else -> map
}

fun <K, V> MutableMap<in K, in V>.putAllPairs(pairs: Iterable<Pair<K, V>>) {
    for (pair in pairs) {
        put(pair.first, pair.second)
    }
}

/**
 * Collections are sized up front; other iterables fill a map first and then shrink through toMap.
 * A later pair overwrites an earlier one with the same key.
 */
fun <K, V> Iterable<Pair<K, V>>.pairsToMap(): Map<K, V> {
    if (this is Collection) {
        return when (this.size) {
            0 -> emptyMap()
            1 -> mapOf(if (this is List) this[0] else iterator().next())
            else -> putPairsTo(LinkedHashMap<K, V>(this.size))
        }
    }
    return toMap(putPairsTo(LinkedHashMap<K, V>()))
}

fun <K, V, M : MutableMap<in K, in V>> Iterable<Pair<K, V>>.putPairsTo(destination: M): M {
    destination.putAllPairs(this)
    return destination
}
