package macimpl

import mac.CmacKey
import util.ImmutableBytes
import java.security.GeneralSecurityException
import java.security.Provider
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/** A MAC primitive; the default one has no provider-backed [mac]. */
class MacPrimitive(private val mac: Mac? = null) {
    companion object {
        /** An AES-CMAC primitive of [provider], initialised with the key bytes. */
        @JvmStatic
        @Throws(GeneralSecurityException::class)
        fun create(key: CmacKey, provider: Provider): MacPrimitive {
            val mac = Mac.getInstance("AESCMAC", provider)
            mac.init(SecretKeySpec((key.keyBytes.value as ImmutableBytes).toByteArray(), "AES"))
            return MacPrimitive(mac)
        }
    }
}
