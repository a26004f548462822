/*
 * The AES-CMAC key format message on top of ProtoMessage. Getters read fields 1 and 2, and the
 * static setters write them. Field 2 parses as a nested CmacParamsProto because the constructor
 * registers it, so bytes in that field never stay raw.
 */
package proto

import com.google.crypto.tink.shaded.protobuf.ByteString
import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite

/** AesCmacKeyFormat: key_size = 1, params = 2. */
class CmacKeyFormatProto : ProtoMessage(mapOf(2 to ::CmacParamsProto)) {
    fun getKeySize() = int(1)

    /**
     * An unset field yields a new empty CmacParamsProto, whose tag size reads 0.
     */
    fun getParams() = message(2) as CmacParamsProto

    companion object {
        @JvmStatic
        fun newBuilder() = Builder(::CmacKeyFormatProto)

        @JvmStatic
        fun parseFrom(value: ByteString, registry: ExtensionRegistryLite) = parse(value, CmacKeyFormatProto())

        /**
         * Setters change the message in place, outside any Builder's copy-on-write.
         */
        @JvmStatic
        fun setKeySize(message: CmacKeyFormatProto, value: Int) = message.set(1, value)

        @JvmStatic
        fun setParams(message: CmacKeyFormatProto, value: CmacParamsProto) = message.set(2, value)
    }
}
