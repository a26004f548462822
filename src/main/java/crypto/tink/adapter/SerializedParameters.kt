/*
 * Wraps a KeyTemplateProto as serialized parameters; because the constructor is private, instances
 * come only from create.
 */
package crypto.tink.adapter

import proto.KeyTemplateProto

class SerializedParameters private constructor(val keyTemplate: KeyTemplateProto) {
    companion object {
        @JvmStatic
        fun create(keyTemplate: KeyTemplateProto) = SerializedParameters(keyTemplate)
    }
}
