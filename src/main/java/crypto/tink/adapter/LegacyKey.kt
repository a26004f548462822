package crypto.tink.adapter

import crypto.KeyObject
import proto.OutputPrefixTypeProto
import java.security.GeneralSecurityException

/** A key known only by its serialization. */
class LegacyKey(val serialization: SerializedKey) : KeyObject {
    companion object {
        /** RAW keys have no id requirement; keys of every other prefix type have one. */
        @JvmStatic
        @Throws(GeneralSecurityException::class)
        fun validate(serialization: SerializedKey) {
            if ((serialization.outputPrefixType == OutputPrefixTypeProto.RAW) != (serialization.idRequirement == null)) {
                throw GeneralSecurityException(
                    "Id requirement ${serialization.idRequirement} does not fit output prefix type "
                            + serialization.outputPrefixType
                )
            }
        }
    }
}
