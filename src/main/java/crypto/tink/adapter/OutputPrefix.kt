package crypto.tink.adapter

import java.nio.ByteBuffer

/** The bytes a tag starts with. */
class OutputPrefix private constructor(private val bytes: ByteArray) {
    fun toBytes(): ByteArray = bytes.clone()

    companion object {
        @JvmField
        val EMPTY_PREFIX = OutputPrefix(ByteArray(0))

        /** 0x01, then the id as 4 bytes big-endian. */
        @JvmStatic
        fun tinkPrefix(id: Int?) = OutputPrefix(ByteBuffer.allocate(5).put(1).putInt(id!!).array())

        /** 0x00, then the id as 4 bytes big-endian. */
        @JvmStatic
        fun legacyPrefix(id: Int?) = OutputPrefix(ByteBuffer.allocate(5).put(0).putInt(id!!).array())
    }
}
