package proto

import com.google.crypto.tink.shaded.protobuf.ByteString
import com.google.crypto.tink.shaded.protobuf.CodedInputStream
import com.google.crypto.tink.shaded.protobuf.CodedOutputStream
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException
import com.google.crypto.tink.shaded.protobuf.WireFormat
import java.util.TreeMap

/**
 * A protobuf message: field values by field number, kept as Long for varints, as ByteString for
 * length-delimited values and as a message for the fields that [messageFields] makes. A value
 * of the wrong wire type reads as unset, and zero and empty values are not written (proto3).
 */
abstract class ProtoMessage(private val messageFields: Map<Int, () -> ProtoMessage> = emptyMap()) {
    private val fields = TreeMap<Int, Any>()

    fun int(field: Int) = (fields[field] as? Long)?.toInt() ?: 0

    fun bytes(field: Int) = fields[field] as? ByteString ?: ByteString.EMPTY

    fun string(field: Int) = bytes(field).toStringUtf8()

    fun message(field: Int) = fields[field] as? ProtoMessage ?: messageFields.getValue(field)()

    /** The enum constant of the field's number; a number beyond them reads as the last, UNRECOGNIZED. */
    inline fun <reified E : Enum<E>> enum(field: Int): E = enumValues<E>().let { it.getOrElse(int(field)) { _ -> it.last() } }

    fun set(field: Int, value: Any) {
        fields[field] = when (value) {
            is Int -> value.toLong()
            is Enum<*> -> value.ordinal.toLong()
            is String -> ByteString.copyFromUtf8(value)
            else -> value
        }
    }

    /** The message in protobuf wire format. */
    fun toByteString(): ByteString {
        val out = ByteString.newOutput()
        val coded = CodedOutputStream.newInstance(out)
        for ((field, value) in fields) {
            if (value is Long) {
                if (value != 0L) coded.writeInt64(field, value)
            } else {
                val bytes = if (value is ProtoMessage) value.toByteString() else value as ByteString
                if (!bytes.isEmpty) coded.writeBytes(field, bytes)
            }
        }
        coded.flush()
        return out.toByteString()
    }

    @Throws(InvalidProtocolBufferException::class)
    private fun read(input: CodedInputStream) {
        while (true) {
            val tag = input.readTag()
            if (tag == 0) return
            val field = WireFormat.getTagFieldNumber(tag)
            fields[field] = when (WireFormat.getTagWireType(tag)) {
                WireFormat.WIRETYPE_VARINT -> input.readInt64()
                WireFormat.WIRETYPE_LENGTH_DELIMITED -> {
                    val value = input.readBytes()
                    messageFields[field]?.let { parse(value, it()) } ?: value
                }
                else -> throw InvalidProtocolBufferException("Unsupported wire type ${WireFormat.getTagWireType(tag)}")
            }
        }
    }

    /** Builds a message of [create]: [instance] is the message being built. */
    open class Builder<M : ProtoMessage>(private val create: () -> M) {
        @JvmField
        var instance = create()
        private var handedOut = false

        /** Before a change: once [build] has handed [instance] out, [instance] becomes a copy. */
        fun copyOnWrite() {
            if (handedOut) {
                instance = create().also { it.fields.putAll(instance.fields) }
                handedOut = false
            }
        }

        fun build(): M {
            handedOut = true
            return instance
        }
    }

    companion object {
        @JvmStatic
        @Throws(InvalidProtocolBufferException::class)
        fun <M : ProtoMessage> parse(bytes: ByteString, message: M): M {
            message.read(bytes.newCodedInput())
            return message
        }
    }
}
