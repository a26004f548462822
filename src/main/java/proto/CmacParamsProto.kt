/*
 * AES-CMAC params holding only the tag size, with no nested message fields.
 */
package proto

/** AesCmacParams: tag_size = 1. */
class CmacParamsProto : ProtoMessage() {
    fun getTagSize() = int(1)

    companion object {
        @JvmStatic
        fun newBuilder() = Builder(::CmacParamsProto)

        @JvmStatic
        fun setTagSize(message: CmacParamsProto, value: Int) = message.set(1, value)
    }
}
