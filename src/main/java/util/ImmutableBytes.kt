/*
 * Copies bytes in on copyOf and out again on toByteArray, so no caller ever shares the held array
 * or can change it.
 */
package util

class ImmutableBytes private constructor(private val bytes: ByteArray) {
    fun toByteArray(): ByteArray = bytes.clone()

    companion object {
        @JvmStatic
        fun copyOf(bytes: ByteArray) = ImmutableBytes(bytes.clone())
    }
}
