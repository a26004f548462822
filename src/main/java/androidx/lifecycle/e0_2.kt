package androidx.lifecycle

import crypto.KeyParameters
import mac.CmacKey
import mac.CmacParameters
import mac.HmacParameterSet
import mac.HmacSecretKey
import mac.HmacVariant
import playback.ValueHolder
import util.ImmutableBytes

/** Builds MAC keys from parameters [u_3], key bytes [v] and id requirement [w]; [variant] does not change that. */
class e0_2(private val variant: Int) {
    @JvmField
    var v: ValueHolder? = null

    @JvmField
    var w: Int? = null

    @JvmField
    var u_3: KeyParameters? = null

    fun H(): CmacKey {
        val parameters = requireNotNull(u_3 as? CmacParameters) { "AES-CMAC parameters are not set" }
        val keyBytes = checked(parameters.keySizeBytes, parameters.variant == CmacParameters.Variant.NO_PREFIX)
        return CmacKey(parameters, keyBytes, w)
    }

    fun J(): HmacSecretKey {
        val parameters = requireNotNull(u_3 as? HmacParameterSet) { "HMAC parameters are not set" }
        val keyBytes = checked(parameters.keySizeBytes, parameters.variant == HmacVariant.NO_PREFIX)
        return HmacSecretKey(parameters, keyBytes, w)
    }

    private fun checked(keySizeBytes: Int, noPrefix: Boolean): ValueHolder {
        val keyBytes = requireNotNull(v) { "Key bytes are not set" }
        val size = (keyBytes.value as ImmutableBytes).toByteArray().size
        require(size == keySizeBytes) { "Key size mismatch: $size bytes, parameters want $keySizeBytes" }
        require(noPrefix == (w == null)) {
            if (noPrefix) "Cannot create key with id requirement with NO_PREFIX variant"
            else "Cannot create key without id requirement with a prefixed variant"
        }
        return keyBytes
    }
}
