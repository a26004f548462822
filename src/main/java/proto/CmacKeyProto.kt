/*
 * The AES-CMAC key message: version, key bytes and nested params, where field 3 parses as
 * CmacParamsProto. The static setters change a message in place. No setter exists for version, so
 * it stays 0 unless parsed bytes carry it, and 0 is not written back.
 */
package proto

import com.google.crypto.tink.shaded.protobuf.ByteString
import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite
import crypto.KeyPayload

/** AesCmacKey: version = 1, key_value = 2, params = 3. */
class CmacKeyProto : ProtoMessage(mapOf(3 to ::CmacParamsProto)), KeyPayload {
    fun getVersion() = int(1)

    /**
     * Returns an empty ByteString when the field is unset.
     */
    fun getKeyValue() = bytes(2)

    fun getParams() = message(3) as CmacParamsProto

    companion object {
        @JvmStatic
        fun newBuilder() = Builder(::CmacKeyProto)

        @JvmStatic
        fun parseFrom(value: ByteString, registry: ExtensionRegistryLite) = parse(value, CmacKeyProto())

        @JvmStatic
        fun setKeyValue(message: CmacKeyProto, value: ByteString) = message.set(2, value)

        @JvmStatic
        fun setParams(message: CmacKeyProto, value: CmacParamsProto) = message.set(3, value)
    }
}
