/*
 * Turns a key into a SerializedKey, and throws GeneralSecurityException when it cannot.
 */
package crypto.tink.adapter

import crypto.KeyObject
import java.security.GeneralSecurityException

interface KeySerializer {
    @Throws(GeneralSecurityException::class)
    fun serializeKey(key: KeyObject): SerializedKey
}
