package iterate

import java.util.function.Predicate

object IterableOps {
    /** The items that [predicate] keeps, in order. */
    @JvmStatic
    fun <T> filter(iterable: Iterable<T>, predicate: Predicate<in T>): List<T> = iterable.filter { predicate.test(it) }
}
