/*
 * Looks up in both directions over one fixed map, failing with GeneralSecurityException on an
 * unmapped value.
 */
package macimpl

import java.security.GeneralSecurityException

/** Converts between proto enum values and their counterparts, both ways. */
class EnumConverter<P : Any, V : Any>(private val byProto: Map<P, V>) {
    /**
     * The reversed map; if two protos map to the same value, the later entry wins.
     */
    private val toProto = byProto.entries.associate { (proto, value) -> value to proto }

    @Throws(GeneralSecurityException::class)
    fun fromProto(proto: P): V = byProto[proto] ?: throw GeneralSecurityException("Unable to convert proto enum: $proto")

    @Throws(GeneralSecurityException::class)
    fun toProto(value: V): P = toProto[value] ?: throw GeneralSecurityException("Unable to convert enum: $value")
}
