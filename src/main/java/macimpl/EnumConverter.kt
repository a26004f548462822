package macimpl

import java.security.GeneralSecurityException

/** Converts between proto enum values and their counterparts, both ways. */
class EnumConverter(private val byProto: Map<Any, Any>) {
    private val toProto = byProto.entries.associate { (proto, value) -> value to proto }

    @Throws(GeneralSecurityException::class)
    fun fromProto(proto: Any): Any = byProto[proto] ?: throw GeneralSecurityException("Unable to convert proto enum: $proto")

    @Throws(GeneralSecurityException::class)
    fun toProto(value: Any): Any = toProto[value] ?: throw GeneralSecurityException("Unable to convert enum: $value")
}
