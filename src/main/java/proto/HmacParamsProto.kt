/*
 * HMAC params: a hash type stored by ordinal and a tag size.
 */
package proto

/** HmacParams: hash = 1, tag_size = 2. */
class HmacParamsProto : ProtoMessage() {
    /**
     * Field 1 maps to a constant by ordinal, so 3 gives SHA256, and 6 or more, or a negative
     * value, gives UNRECOGNIZED.
     */
    fun getHash(): HashTypeProto = enum(1)

    fun getTagSize() = int(2)

    companion object {
        @JvmStatic
        fun newBuilder() = Builder(::HmacParamsProto)

        @JvmStatic
        fun setHash(message: HmacParamsProto, value: HashTypeProto) = message.set(1, value)

        @JvmStatic
        fun setTagSize(message: HmacParamsProto, value: Int) = message.set(2, value)
    }
}
