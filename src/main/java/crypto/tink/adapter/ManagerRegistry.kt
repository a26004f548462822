/*
 * Finds, by type URL, the key manager that parses serialized key protos of that type, and checks
 * that its result class fits the caller's primitive class. The map is fixed at construction and
 * the constructor is private. As a result, GLOBAL with its HMAC and AES-CMAC entries is the only
 * registry, and no entries can be added. Each entry parses with the empty extension registry into
 * its proto class.
 */
package crypto.tink.adapter

import com.google.crypto.tink.shaded.protobuf.ByteString
import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite
import proto.CmacKeyProto
import proto.HmacKeyProto
import java.security.GeneralSecurityException

/** The key managers by type URL. */
class ManagerRegistry private constructor(private val managers: Map<String, KeyManager>) {
    /** Parses the key proto of one type URL into a [resultClass]. */
    class KeyManager(val resultClass: Class<*>, private val parser: (ByteString) -> Any) {
        fun parse(value: ByteString): Any = parser(value)
    }

    @Throws(GeneralSecurityException::class)
    fun getKeyManager(primitiveClass: Class<*>, typeUrl: String): KeyManager {
        // An unknown type URL throws instead of returning null.
        val manager = managers[typeUrl] ?: throw GeneralSecurityException("No key manager for type URL $typeUrl")
        // A caller may ask for a supertype. Asking for KeyPayload with the HMAC URL passes,
        // because HmacKeyProto implements it, while asking for CmacKeyProto with that URL throws.
        if (!primitiveClass.isAssignableFrom(manager.resultClass)) {
            throw GeneralSecurityException("Key manager for $typeUrl does not make a ${primitiveClass.name}")
        }
        return manager
    }

    companion object {
        @JvmField
        val GLOBAL = ManagerRegistry(
            mapOf(
                "type.googleapis.com/google.crypto.tink.HmacKey" to
                        KeyManager(HmacKeyProto::class.java) { HmacKeyProto.parseFrom(it, ExtensionRegistryLite.getEmptyRegistry()) },
                "type.googleapis.com/google.crypto.tink.AesCmacKey" to
                        KeyManager(CmacKeyProto::class.java) { CmacKeyProto.parseFrom(it, ExtensionRegistryLite.getEmptyRegistry()) },
            )
        )
    }
}
