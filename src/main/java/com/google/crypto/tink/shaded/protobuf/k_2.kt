package com.google.crypto.tink.shaded.protobuf

/** Immutable bytes. */
class k_2 private constructor(private val bytes: ByteArray) {
    fun size() = bytes.size

    /** A copy of the bytes. */
    fun k(): ByteArray = bytes.clone()

    companion object {
        /** A copy of [size] bytes of [bytes] from [offset]. */
        @JvmStatic
        fun i(offset: Int, bytes: ByteArray, size: Int) = k_2(bytes.copyOfRange(offset, offset + size))
    }
}
