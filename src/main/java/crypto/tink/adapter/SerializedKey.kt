package crypto.tink.adapter

import com.google.crypto.tink.shaded.protobuf.ByteString
import proto.KeyMaterialTypeProto
import proto.OutputPrefixTypeProto

/** A key as a serialized key proto with its type URL, material type, prefix type and id requirement. */
class SerializedKey private constructor(
    val typeUrl: String,
    val value: ByteString,
    val keyMaterialType: KeyMaterialTypeProto,
    val outputPrefixType: OutputPrefixTypeProto,
    val idRequirement: Int?,
) : Serialization {
    companion object {
        @JvmStatic
        fun create(
            typeUrl: String,
            value: ByteString,
            keyMaterialType: KeyMaterialTypeProto,
            outputPrefixType: OutputPrefixTypeProto,
            idRequirement: Int?,
        ) = SerializedKey(typeUrl, value, keyMaterialType, outputPrefixType, idRequirement)
    }
}
