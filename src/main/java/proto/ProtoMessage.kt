package proto

import com.google.crypto.tink.shaded.protobuf.ByteString
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException
import java.io.ByteArrayOutputStream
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
        val out = ByteArrayOutputStream()
        for ((field, value) in fields) {
            if (value is Long) {
                if (value != 0L) {
                    out.writeVarint(field.toLong() shl 3)
                    out.writeVarint(value)
                }
            } else {
                val bytes = if (value is ProtoMessage) value.toByteString().toByteArray() else (value as ByteString).toByteArray()
                if (bytes.isNotEmpty()) {
                    out.writeVarint((field.toLong() shl 3) or 2)
                    out.writeVarint(bytes.size.toLong())
                    out.write(bytes)
                }
            }
        }
        return ByteString.copyFrom(out.toByteArray())
    }

    private fun ByteArrayOutputStream.writeVarint(value: Long) {
        var rest = value
        while (rest and 0x7FL.inv() != 0L) {
            write(((rest and 0x7F) or 0x80).toInt())
            rest = rest ushr 7
        }
        write(rest.toInt())
    }

    @Throws(InvalidProtocolBufferException::class)
    private fun read(data: ByteArray) {
        var position = 0
        fun readVarint(): Long {
            var result = 0L
            for (shift in 0 until 64 step 7) {
                if (position >= data.size) throw InvalidProtocolBufferException("Truncated message")
                val b = data[position++].toInt()
                result = result or ((b and 0x7F).toLong() shl shift)
                if (b >= 0) return result
            }
            throw InvalidProtocolBufferException("Malformed varint")
        }
        while (position < data.size) {
            val tag = readVarint()
            val field = (tag ushr 3).toInt()
            fields[field] = when ((tag and 7).toInt()) {
                0 -> readVarint()
                2 -> {
                    val length = readVarint()
                    if (length < 0 || length > data.size - position) throw InvalidProtocolBufferException("Truncated message")
                    val value = ByteString.copyFrom(data, position, length.toInt())
                    position += length.toInt()
                    messageFields[field]?.let { parse(value, it()) } ?: value
                }
                else -> throw InvalidProtocolBufferException("Unsupported wire type ${tag and 7}")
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
            message.read(bytes.toByteArray())
            return message
        }
    }
}
