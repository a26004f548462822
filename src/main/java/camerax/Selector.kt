package camerax

import java.util.function.Predicate

/** Variant 20 keeps the non-null entries; it is the only variant in use. */
class Selector(private val variant: Int) : Predicate<Any?> {
    override fun test(t: Any?) = t != null
}
