/*
 * The HMAC key message: version, params nested in field 2 and key bytes in field 3. Field 2 parses
 * as HmacParamsProto, and the static setters change a message in place.
 */
package proto

import com.google.crypto.tink.shaded.protobuf.ByteString
import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite
import crypto.KeyPayload

/** HmacKey: version = 1, params = 2, key_value = 3. */
class HmacKeyProto : ProtoMessage(mapOf(2 to ::HmacParamsProto)), KeyPayload {
    fun getVersion() = int(1)

    /**
     * An unset field yields a new empty HmacParamsProto, whose hash reads UNKNOWN_HASH.
     */
    fun getParams() = message(2) as HmacParamsProto

    fun getKeyValue() = bytes(3)

    companion object {
        @JvmStatic
        fun newBuilder() = Builder(::HmacKeyProto)

        @JvmStatic
        fun parseFrom(value: ByteString, registry: ExtensionRegistryLite) = parse(value, HmacKeyProto())

        @JvmStatic
        fun setParams(message: HmacKeyProto, value: HmacParamsProto) = message.set(2, value)

        @JvmStatic
        fun setKeyValue(message: HmacKeyProto, value: ByteString) = message.set(3, value)
    }
}
