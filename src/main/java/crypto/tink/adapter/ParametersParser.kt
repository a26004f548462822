/*
 * Turns SerializedParameters back into key parameters, and throws GeneralSecurityException when it
 * cannot.
 */
package crypto.tink.adapter

import crypto.KeyParameters
import java.security.GeneralSecurityException

interface ParametersParser {
    @Throws(GeneralSecurityException::class)
    fun parseParameters(serializedParameters: SerializedParameters): KeyParameters
}
