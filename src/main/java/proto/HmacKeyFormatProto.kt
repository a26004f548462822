/*
 * The HMAC key format message: params nested in field 1, key size in field 2 and version in field
 * 3. Field 1 parses as HmacParamsProto.
 */
package proto

import com.google.crypto.tink.shaded.protobuf.ByteString
import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite

/** HmacKeyFormat: params = 1, key_size = 2, version = 3. */
class HmacKeyFormatProto : ProtoMessage(mapOf(1 to ::HmacParamsProto)) {
    fun getParams() = message(1) as HmacParamsProto

    fun getKeySize() = int(2)

    /**
     * No setter writes field 3, so this reads 0 unless parsed bytes carry a version.
     */
    fun getVersion() = int(3)

    companion object {
        @JvmStatic
        fun newBuilder() = Builder(::HmacKeyFormatProto)

        @JvmStatic
        fun parseFrom(value: ByteString, registry: ExtensionRegistryLite) = parse(value, HmacKeyFormatProto())

        @JvmStatic
        fun setParams(message: HmacKeyFormatProto, value: HmacParamsProto) = message.set(1, value)

        @JvmStatic
        fun setKeySize(message: HmacKeyFormatProto, value: Int) = message.set(2, value)
    }
}
