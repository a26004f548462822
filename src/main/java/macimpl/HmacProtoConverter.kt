/*
 * Holds the HMAC converters between proto and model enums, for hash types and for prefix variants,
 * with RAW matching NO_PREFIX.
 */
package macimpl

import mac.HmacHashType
import mac.HmacVariant
import proto.HashTypeProto
import proto.OutputPrefixTypeProto

object HmacProtoConverter {
    /**
     * Pairs are matched by name, so the proto's UNKNOWN_HASH and UNRECOGNIZED have no hash type
     * and fail in fromProto.
     */
    @JvmField
    val HASH_TYPES = EnumConverter(HmacHashType.values().associateBy { HashTypeProto.valueOf(it.name) })

    @JvmField
    val VARIANTS = EnumConverter(
        mapOf(
            OutputPrefixTypeProto.TINK to HmacVariant.TINK,
            OutputPrefixTypeProto.CRUNCHY to HmacVariant.CRUNCHY,
            OutputPrefixTypeProto.LEGACY to HmacVariant.LEGACY,
            OutputPrefixTypeProto.RAW to HmacVariant.NO_PREFIX,
        )
    )
}
