/*
 * AES-CMAC parameters: key size and tag size in bytes, plus a prefix variant. The data class
 * constructor accepts any values, while Builder checks them. Set both sizes and the variant, then
 * call build, which throws IllegalArgumentException on a bad size or an unset variant.
 */
package mac

import crypto.KeyParameters

data class CmacParameters(val keySizeBytes: Int, val tagSizeBytes: Int, val variant: Variant) : KeyParameters {
    enum class Variant { TINK, CRUNCHY, LEGACY, NO_PREFIX }

    class Builder {
        /**
         * Sizes start at zero, so build fails when a size is never set.
         */
        private var keySizeBytes = 0
        private var tagSizeBytes = 0
        var variant: Variant? = null

        fun setKeySizeBytes(keySizeBytes: Int) {
            this.keySizeBytes = keySizeBytes
        }

        fun setTagSizeBytes(tagSizeBytes: Int) {
            this.tagSizeBytes = tagSizeBytes
        }

        /** Builds the parameters: a 16 or 32-byte key, a tag of 10 to 16 bytes and a variant. */
        fun build(): CmacParameters {
            require(keySizeBytes == 16 || keySizeBytes == 32) { "Invalid key size $keySizeBytes; only 16 and 32 are supported" }
            // A 16-byte tag passes, while 9 or 17 fails.
            require(tagSizeBytes in 10..16) { "Invalid tag size $tagSizeBytes; must be 10 to 16 bytes" }
            // requireNotNull makes a missing variant fail with an IllegalArgumentException.
            return CmacParameters(keySizeBytes, tagSizeBytes, requireNotNull(variant) { "Variant is not set" })
        }
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}
