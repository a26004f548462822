/*
 * Makes a primitive from a key; the result's type is left open as Any.
 */
package crypto.tink.adapter

import crypto.KeyObject
import java.security.GeneralSecurityException

interface PrimitiveFactory {
    @Throws(GeneralSecurityException::class)
    fun createEntifyPrimitiveFactory(key: KeyObject): Any
}
