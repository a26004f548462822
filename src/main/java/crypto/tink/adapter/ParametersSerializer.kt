/*
 * Turns key parameters into SerializedParameters that hold a key template, and throws
 * GeneralSecurityException when it cannot.
 */
package crypto.tink.adapter

import crypto.KeyParameters
import java.security.GeneralSecurityException

interface ParametersSerializer {
    @Throws(GeneralSecurityException::class)
    fun serializeParameters(parameters: KeyParameters): SerializedParameters
}
