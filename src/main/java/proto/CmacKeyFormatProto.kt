package proto

import com.google.crypto.tink.shaded.protobuf.ProtoMessage
import com.google.crypto.tink.shaded.protobuf.k_2
import com.google.crypto.tink.shaded.protobuf.s_2

/** AesCmacKeyFormat: key_size = 1, params = 2. */
class CmacKeyFormatProto : ProtoMessage(mapOf(2 to ::CmacParamsProto)) {
    fun getKeySize() = int(1)

    fun getParams() = message(2) as CmacParamsProto

    companion object {
        @JvmStatic
        fun newBuilder() = Builder(::CmacKeyFormatProto)

        @JvmStatic
        fun parseFrom(value: k_2, registry: s_2) = parse(value, CmacKeyFormatProto())

        @JvmStatic
        fun setKeySize(message: CmacKeyFormatProto, value: Int) = message.set(1, value)

        @JvmStatic
        fun setParams(message: CmacKeyFormatProto, value: CmacParamsProto) = message.set(2, value)
    }
}
