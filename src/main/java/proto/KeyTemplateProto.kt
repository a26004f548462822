/*
 * The key template message: type URL, serialized key format and output prefix type. Its Builder
 * copies the instance before writing if build has already handed it out, so templates that were
 * already built stay unchanged.
 */
package proto

import com.google.crypto.tink.shaded.protobuf.ByteString

/** KeyTemplate: type_url = 1, value = 2, output_prefix_type = 3. */
class KeyTemplateProto : ProtoMessage() {
    fun getTypeUrl() = string(1)

    fun getValue() = bytes(2)

    fun getOutputPrefixType(): OutputPrefixTypeProto = enum(3)

    class Builder : ProtoMessage.Builder<KeyTemplateProto>(::KeyTemplateProto) {
        fun setTypeUrl(value: String) = set(1, value)

        fun setValue(value: ByteString) = set(2, value)

        fun setOutputPrefixType(value: OutputPrefixTypeProto) = set(3, value)

        private fun set(field: Int, value: Any) {
            // After build has handed out the instance, this first swaps in a copy, so later
            // setters don't alter the built template.
            copyOnWrite()
            instance.set(field, value)
        }
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}
