/*
 * HMAC parameters: key size, tag size, hash and prefix variant. The data class constructor accepts
 * any values, while Builder validates them. Set the four fields, then call build, which throws
 * IllegalArgumentException on an unset hash or variant, a key under 16 bytes, or a tag outside the
 * hash's range.
 */
package mac

import crypto.KeyParameters

data class HmacParameterSet(
    val keySizeBytes: Int,
    val tagSizeBytes: Int,
    val hashType: HmacHashType,
    val variant: HmacVariant,
) : KeyParameters {
    class Builder {
        var keySizeBytes = 0
        var tagSizeBytes = 0
        var hashType: HmacHashType? = null
        var variant: HmacVariant? = null

        /** Builds the parameters: a key of 16 bytes or more, a tag from 10 bytes up to the hash's output. */
        fun build(): HmacParameterSet {
            // The hash is checked first, because the tag limit depends on it.
            val hash = requireNotNull(hashType) { "Hash type is not set" }
            // The output length of each hash in bytes, which is the upper bound for the tag size.
            val hashBytes = when (hash) {
                HmacHashType.SHA1 -> 20
                HmacHashType.SHA224 -> 28
                HmacHashType.SHA256 -> 32
                HmacHashType.SHA384 -> 48
                HmacHashType.SHA512 -> 64
            }
            // Only a lower bound applies, so a 64-byte key passes.
            require(keySizeBytes >= 16) { "Invalid key size $keySizeBytes; must be at least 16 bytes" }
            // SHA1 allows a tag of at most 20 bytes and SHA256 at most 32; 10 is the minimum for
            // every hash.
            require(tagSizeBytes in 10..hashBytes) { "Invalid tag size $tagSizeBytes for $hash" }
            return HmacParameterSet(keySizeBytes, tagSizeBytes, hash, requireNotNull(variant) { "Variant is not set" })
        }
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}
