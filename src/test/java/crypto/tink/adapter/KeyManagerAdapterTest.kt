/*
 * Checks KeyManagerAdapter's key and parameter conversions, the primitive and reader objects
 * chosen by its variant number, and the exact GeneralSecurityException messages it gives on bad
 * input. Keys come from MacKeyBuilder with sequential bytes and id requirement 7, are serialized
 * to SerializedKey or SerializedParameters, then parsed back and compared field by field. Some
 * round trips serialize with one variant and parse with another (13 into 14, 11 into 12), so each
 * such pair must agree on the format. FIPS-only mode is a global flag that one test sets and
 * restores in a finally block.
 */
package crypto.tink.adapter

import com.google.crypto.tink.shaded.protobuf.ByteString
import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException
import fips.FipsSupport
import mac.CmacKey
import mac.CmacParameters
import mac.HmacHashType
import mac.HmacParameterSet
import mac.HmacSecretKey
import mac.HmacVariant
import mac.MacKeyBuilder
import macimpl.LegacyMac
import macimpl.MacPrimitive
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import playback.PlaybackEngine
import playback.ValueHolder
import proto.CmacKeyProto
import proto.HmacKeyFormatProto
import proto.HmacKeyProto
import proto.KeyMaterialTypeProto
import proto.KeyTemplateProto
import proto.OutputPrefixTypeProto
import streams.FrameReader
import streams.HeaderFrameReader
import streams.PackReader
import streams.PacketReader
import streams.SyncFrameReader
import subtle.PrfMac
import util.ImmutableBytes
import wave.ChunkReader
import java.security.GeneralSecurityException

class KeyManagerAdapterTest {
    private val hmacUrl = "type.googleapis.com/google.crypto.tink.HmacKey"
    private val cmacUrl = "type.googleapis.com/google.crypto.tink.AesCmacKey"
    private val hmacParameters = HmacParameterSet(32, 16, HmacHashType.SHA256, HmacVariant.TINK)
    private val cmacParameters = CmacParameters(32, 16, CmacParameters.Variant.CRUNCHY)
    /**
     * These bytes do not parse as protobuf, so every parser fed them below must report failure.
     */
    private val notProtobuf = ByteString.copyFrom(byteArrayOf(0x0A, 5))

    /**
     * Byte i holds i, for example 0,1,...,31 for size 32, which gives the round trips a known
     * pattern to compare against.
     */
    private fun keyBytes(size: Int) = ByteArray(size) { it.toByte() }

    /**
     * The size defaults to 32, and the size test passes 16 to get a key of the wrong length.
     */
    private fun cmacKey(size: Int = 32) = MacKeyBuilder(12).run {
        parameters = CmacParameters(size, 16, CmacParameters.Variant.CRUNCHY)
        keyBytes = ValueHolder(ImmutableBytes.copyOf(keyBytes(size)), 9)
        idRequirement = 7
        buildCmacKey()
    }

    private fun hmacKey() = MacKeyBuilder(14).run {
        parameters = hmacParameters
        keyBytes = ValueHolder(ImmutableBytes.copyOf(keyBytes(32)), 9)
        idRequirement = 7
        buildHmacKey()
    }

    /**
     * Fixes the material type to SYMMETRIC and the id to 7, matching the keys' idRequirement, so
     * only a non-TINK prefix can make the id and prefix disagree.
     */
    private fun serialized(typeUrl: String, value: ByteString, prefix: OutputPrefixTypeProto = OutputPrefixTypeProto.TINK) =
        SerializedKey.create(typeUrl, value, KeyMaterialTypeProto.SYMMETRIC, prefix, 7)

    private fun template(typeUrl: String, value: ByteString) = SerializedParameters.create(
        KeyTemplateProto.newBuilder().apply {
            setTypeUrl(typeUrl)
            setValue(value)
            setOutputPrefixType(OutputPrefixTypeProto.TINK)
        }.build()
    )

    /**
     * Requires a GeneralSecurityException, or a subclass of it, whose message equals the given
     * text exactly.
     */
    private fun assertMessage(message: String, call: () -> Unit) =
        assertEquals(message, assertThrows(GeneralSecurityException::class.java) { call() }.message)

    @Test
    fun serializedKeysParseBackToTheSameKey() {
        // Variant 13 serializes the key and variant 14 parses it, so the two variants must share
        // one CMAC format.
        val cmac = KeyManagerAdapter(14).parseKey(KeyManagerAdapter(13).serializeKey(cmacKey())) as CmacKey
        assertEquals(cmacParameters, cmac.parameters)
        assertEquals(7, cmac.idRequirement)
        // toByteArray hands back a copy, so comparing it leaves the parsed key untouched.
        assertArrayEquals(keyBytes(32), (cmac.keyBytes.value as ImmutableBytes).toByteArray())
        val hmac = KeyManagerAdapter(15).parseKey(KeyManagerAdapter(15).serializeKey(hmacKey())) as HmacSecretKey
        assertEquals(hmacParameters, hmac.parameters)
        assertEquals(7, hmac.idRequirement)
        assertArrayEquals(keyBytes(32), (hmac.keyBytes.value as ImmutableBytes).toByteArray())
    }

    @Test
    fun serializedParametersParseBackToTheSameParameters() {
        val hmacTemplate = KeyManagerAdapter(15).serializeParameters(hmacParameters)
        // HmacKeyFormat { params { hash: SHA256, tag_size: 16 }, key_size: 32 } in protobuf's wire format.
        assertArrayEquals(byteArrayOf(0x0A, 4, 8, 3, 0x10, 16, 0x10, 32), hmacTemplate.keyTemplate.getValue().toByteArray())
        assertEquals(hmacParameters, KeyManagerAdapter(15).parseParameters(hmacTemplate))
        val cmacTemplate = KeyManagerAdapter(11).serializeParameters(cmacParameters)
        assertEquals(cmacParameters, KeyManagerAdapter(12).parseParameters(cmacTemplate))
    }

    @Test
    fun primitivesFitTheirVariants() {
        // Variants 1 and 3 give a MacPrimitive and variants 2 and 4 give a PrfMac, for a CMAC and
        // an HMAC key in turn.
        assertTrue(KeyManagerAdapter(1).createEntifyPrimitiveFactory(cmacKey()) is MacPrimitive)
        assertTrue(KeyManagerAdapter(2).createEntifyPrimitiveFactory(cmacKey()) is PrfMac)
        assertTrue(KeyManagerAdapter(3).createEntifyPrimitiveFactory(hmacKey()) is MacPrimitive)
        assertTrue(KeyManagerAdapter(4).createEntifyPrimitiveFactory(hmacKey()) is PrfMac)
        // The HMAC serialization is wrapped in a LegacyKey, reserialized by variant 0 and wrapped
        // again, so variant 5 works from a legacy key holding the original serialization.
        val legacyKey = LegacyKey(KeyManagerAdapter(0).serializeKey(LegacyKey(KeyManagerAdapter(15).serializeKey(hmacKey()))))
        assertTrue(KeyManagerAdapter(5).createEntifyPrimitiveFactory(legacyKey) is LegacyMac)
    }

    @Test
    fun readersFitTheirVariantsAndAreNewEachCall() {
        // Variants 5 through 10 each return exactly one reader, in the order ChunkReader,
        // SyncFrameReader, FrameReader, HeaderFrameReader, PackReader, PacketReader.
        assertEquals(
            listOf(ChunkReader::class, SyncFrameReader::class, FrameReader::class, HeaderFrameReader::class,
                PackReader::class, PacketReader::class),
            (5..10).map { KeyManagerAdapter(it).createReaders().single()::class },
        )
        // Two calls on variant 10 must return distinct PacketReader instances, not a cached one.
        assertNotSame(KeyManagerAdapter(10).createReaders()[0], KeyManagerAdapter(10).createReaders()[0])
    }

    @Test
    fun applyKeepsTheNonNullEntriesUnmodifiable() {
        @Suppress("UNCHECKED_CAST")
        val entries = KeyManagerAdapter(0).apply(PlaybackEngine(listOf("a", null, "b"))) as MutableList<Any?>
        assertEquals(listOf("a", "b"), entries)
        assertThrows(UnsupportedOperationException::class.java) { entries.add("c") }
    }

    @Test
    fun applyFromAnotherThreadThrows() {
        val engine = PlaybackEngine(listOf("a"))
        var error: Throwable? = null
        // The call runs on a second thread and stores its failure, and join makes that write
        // visible before the assertion reads it.
        Thread { error = runCatching { KeyManagerAdapter(0).apply(engine) }.exceptionOrNull() }.apply { start() }.join()
        assertTrue(error is IllegalStateException)
    }

    @Test
    fun parseKeyRejectsBadSerializations() {
        val hmac = KeyManagerAdapter(15)
        // Sets field 1 of a valid serialized HMAC key to 1, which parseKey rejects as a version
        // other than 0.
        val version1 = HmacKeyProto.parseFrom(hmac.serializeKey(hmacKey()).value, ExtensionRegistryLite.getEmptyRegistry()).apply { set(1, 1) }.toByteString()
        assertMessage("Only version 0 keys are accepted") { hmac.parseKey(serialized(hmacUrl, version1)) }
        assertMessage("Parsing HmacKey failed") { hmac.parseKey(serialized(hmacUrl, notProtobuf)) }
        assertMessage("Parsing AesCmacKey failed") { KeyManagerAdapter(14).parseKey(serialized(cmacUrl, notProtobuf)) }
        // A CMAC key proto whose key field holds 20 bytes gets the same message as bytes that are
        // not protobuf at all.
        val key20Bytes = CmacKeyProto().apply { set(2, ByteString.copyFrom(keyBytes(20))) }.toByteString()
        assertMessage("Parsing AesCmacKey failed") { KeyManagerAdapter(14).parseKey(serialized(cmacUrl, key20Bytes)) }
        // Handing an HMAC type URL to the CMAC variant 14 fails with IllegalArgumentException, not
        // with a GeneralSecurityException.
        assertThrows(IllegalArgumentException::class.java) { KeyManagerAdapter(14).parseKey(serialized(hmacUrl, version1)) }
    }

    @Test
    fun parseParametersRejectsBadTemplates() {
        val hmacFormat = KeyManagerAdapter(15).serializeParameters(hmacParameters).keyTemplate.getValue()
        // Sets field 3 of the HMAC key format to 1, which the parser reports as unknown Version 1.
        val version1 = HmacKeyFormatProto.parseFrom(hmacFormat, ExtensionRegistryLite.getEmptyRegistry()).apply { set(3, 1) }.toByteString()
        assertMessage("Parsing HmacParameters failed: unknown Version 1") {
            KeyManagerAdapter(15).parseParameters(template(hmacUrl, version1))
        }
        val error = assertThrows(GeneralSecurityException::class.java) {
            KeyManagerAdapter(12).parseParameters(template(cmacUrl, notProtobuf))
        }
        // For the CMAC variant, the protobuf parse error is kept as the cause.
        assertTrue(error.cause is InvalidProtocolBufferException)
    }

    @Test
    fun primitivesRefuseWrongSizesAndFipsOnlyMode() {
        // fipsOnly is global, so the finally block resets it to keep later tests in normal mode.
        FipsSupport.fipsOnly = true
        try {
            // A 16-byte key fails on size even in FIPS-only mode, so the size check runs before
            // the FIPS check.
            assertMessage("AesCmacKey size wrong, must be 32 bytes") { KeyManagerAdapter(1).createEntifyPrimitiveFactory(cmacKey(16)) }
            assertMessage("Cannot use AES-CMAC in FIPS-mode.") { KeyManagerAdapter(1).createEntifyPrimitiveFactory(cmacKey()) }
            assertMessage("Can not use HMAC in FIPS-mode, as BoringCrypto module is not available.") {
                KeyManagerAdapter(3).createEntifyPrimitiveFactory(hmacKey())
            }
        } finally {
            FipsSupport.fipsOnly = false
        }
    }

    @Test
    fun legacyPrimitivesRefuseBadSerializations() {
        val value = KeyManagerAdapter(15).serializeKey(hmacKey()).value
        val legacy = KeyManagerAdapter(5)
        // Variant 5 looks up a key manager by type URL and names the URL when none matches.
        assertMessage("No key manager for type URL unknown") { legacy.createEntifyPrimitiveFactory(LegacyKey(serialized("unknown", value))) }
        // Id 7 comes from serialized, and a RAW prefix does not accept it.
        assertMessage("Id requirement 7 does not fit output prefix type RAW") {
            legacy.createEntifyPrimitiveFactory(LegacyKey(serialized(hmacUrl, value, OutputPrefixTypeProto.RAW)))
        }
        assertMessage("unknown output prefix type") {
            legacy.createEntifyPrimitiveFactory(LegacyKey(serialized(hmacUrl, value, OutputPrefixTypeProto.UNKNOWN_PREFIX)))
        }
    }
}
