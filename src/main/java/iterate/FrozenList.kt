/*
 * Copies an iterable into a list the caller cannot modify, so later changes to the source don't
 * show through.
 */
package iterate

import java.util.Collections

object FrozenList {
    /** An unmodifiable copy. */
    @JvmStatic
    fun <T> copyOf(items: Iterable<T>): List<T> = Collections.unmodifiableList(items.toList())
}
