/*
 * Holds a shared empty list as a static field for Java callers.
 */
package media

object ReaderDefaults {
    @JvmField
    val EMPTY_LIST: List<Any?> = emptyList()
}
