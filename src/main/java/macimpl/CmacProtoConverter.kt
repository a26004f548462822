/*
 * Converts between proto output prefix types and AES-CMAC variants, one to one, with RAW matching
 * NO_PREFIX. UNKNOWN_PREFIX and UNRECOGNIZED have no variant, so fromProto throws
 * GeneralSecurityException for them; toProto succeeds for all four variants.
 */
package macimpl

import mac.CmacParameters
import proto.OutputPrefixTypeProto
import java.security.GeneralSecurityException

object CmacProtoConverter {
    private val VARIANTS = EnumConverter(
        mapOf(
            OutputPrefixTypeProto.TINK to CmacParameters.Variant.TINK,
            OutputPrefixTypeProto.CRUNCHY to CmacParameters.Variant.CRUNCHY,
            OutputPrefixTypeProto.LEGACY to CmacParameters.Variant.LEGACY,
            OutputPrefixTypeProto.RAW to CmacParameters.Variant.NO_PREFIX,
        )
    )

    @JvmStatic
    @Throws(GeneralSecurityException::class)
    fun fromProto(outputPrefixType: OutputPrefixTypeProto) = VARIANTS.fromProto(outputPrefixType)

    @JvmStatic
    @Throws(GeneralSecurityException::class)
    fun toProto(variant: CmacParameters.Variant) = VARIANTS.toProto(variant)
}
