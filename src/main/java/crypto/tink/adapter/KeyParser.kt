/*
 * Turns a Serialization back into a key, and throws GeneralSecurityException when it cannot.
 */
package crypto.tink.adapter

import crypto.KeyObject
import java.security.GeneralSecurityException

interface KeyParser {
    @Throws(GeneralSecurityException::class)
    fun parseKey(serializedKey: Serialization): KeyObject
}
