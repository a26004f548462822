package crypto.tink.adapter

import java.security.Provider
import java.security.Security

object ProviderLookup {
    /** The platform's Conscrypt provider, or null when there is none. */
    @JvmStatic
    fun find(): Provider? =
        listOf("GmsCore_OpenSSL", "AndroidOpenSSL", "Conscrypt").firstNotNullOfOrNull { Security.getProvider(it) }
}
