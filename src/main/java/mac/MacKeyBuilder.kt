/*
 * Builds AES-CMAC and HMAC keys from settable fields and checks them against the parameters. Set
 * parameters, keyBytes and, for prefixed variants, idRequirement, then call the build method
 * matching the parameter type. Both build methods rely on checked, which throws
 * IllegalArgumentException on a missing field, a key size mismatch or an id requirement that
 * doesn't fit the variant.
 */
package mac

import crypto.KeyParameters
import playback.ValueHolder
import util.ImmutableBytes

/** Builds MAC keys from [parameters], [keyBytes] and [idRequirement]; [variant] does not change that. */
class MacKeyBuilder(private val variant: Int) {
    /**
     * Must hold an ImmutableBytes whose length equals the parameters' key size.
     */
    @JvmField
    var keyBytes: ValueHolder? = null

    /**
     * Must be null for NO_PREFIX and non-null for any other variant.
     */
    @JvmField
    var idRequirement: Int? = null

    @JvmField
    var parameters: KeyParameters? = null

    fun buildCmacKey(): CmacKey {
        // The as? cast makes HMAC parameters passed here read as unset, so a wrong parameter type
        // fails with the same message as a missing one.
        val parameters = requireNotNull(this.parameters as? CmacParameters) { "AES-CMAC parameters are not set" }
        val keyBytes = checked(parameters.keySizeBytes, parameters.variant == CmacParameters.Variant.NO_PREFIX)
        return CmacKey(parameters, keyBytes, idRequirement)
    }

    fun buildHmacKey(): HmacSecretKey {
        val parameters = requireNotNull(this.parameters as? HmacParameterSet) { "HMAC parameters are not set" }
        val keyBytes = checked(parameters.keySizeBytes, parameters.variant == HmacVariant.NO_PREFIX)
        return HmacSecretKey(parameters, keyBytes, idRequirement)
    }

    private fun checked(keySizeBytes: Int, noPrefix: Boolean): ValueHolder {
        val keyBytes = requireNotNull(this.keyBytes) { "Key bytes are not set" }
        // A held value other than ImmutableBytes makes this cast throw ClassCastException.
        val size = (keyBytes.value as ImmutableBytes).toByteArray().size
        require(size == keySizeBytes) { "Key size mismatch: $size bytes, parameters want $keySizeBytes" }
        // TINK with id 42 passes and TINK without an id fails; NO_PREFIX with an id also fails.
        require(noPrefix == (idRequirement == null)) {
            if (noPrefix) "Cannot create key with id requirement with NO_PREFIX variant"
            else "Cannot create key without id requirement with a prefixed variant"
        }
        // The same holder is returned and shared with the key.
        return keyBytes
    }
}
