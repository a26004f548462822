// Calls each public method of KeyManagerAdapter, with the stand-in camera from stubs/, printing each
// input and result.
package example

import android.hardware.camera2.CaptureRequest
import camera.ImageFrame
import camerax.LiveDataWrapper
import crypto.KeyObject
import crypto.Reply
import crypto.tink.adapter.KeyManagerAdapter
import crypto.tink.adapter.LegacyKey
import interop.RequestOptions
import mac.CmacKey
import mac.CmacParameters
import mac.HmacHashType
import mac.HmacParameterSet
import mac.HmacSecretKey
import mac.HmacVariant
import mac.MacKeyBuilder
import options.CaptureOptions
import playback.PlaybackEngine
import playback.ValueHolder
import stubs.StubCamera
import stubs.StubImage
import stubs.StubPlane
import util.ImmutableBytes

/**
 * Renders a value for printing, recursing into lists. Byte arrays become two lowercase hex digits
 * per byte, so the key bytes 0 to 31 print as 000102…1f. ImmutableBytes is printed through its
 * byte array, and MAC keys show their parameters, id requirement and hex key bytes.
 */
fun show(value: Any?): String = when (value) {
    is List<*> -> value.joinToString(", ", "[", "]") { show(it) }
    is ByteArray -> value.joinToString("") { "%02x".format(it) }
    is ImmutableBytes -> show(value.toByteArray())
    is LiveDataWrapper -> "${value.type}=${value.liveData}"
    is CmacKey -> "CmacKey(${value.parameters}, id ${value.idRequirement}, ${show(value.keyBytes.value)})"
    is HmacSecretKey -> "HmacSecretKey(${value.parameters}, id ${value.idRequirement}, ${show(value.keyBytes.value)})"
    is LegacyKey -> "LegacyKey(${value.serialization.typeUrl}, ${value.serialization.outputPrefixType})"
    else -> value.toString()
}

fun main() {
    // These values are built directly, skipping the Builder checks; they would still pass them,
    // since 32 is an allowed key size and 16 is within 10 to 16.
    val cmacParameters = CmacParameters(32, 16, CmacParameters.Variant.TINK)
    // A 16-byte tag is within SHA256's allowed 10 to 32 bytes, and the key is at least 16 bytes.
    val hmacParameters = HmacParameterSet(32, 16, HmacHashType.SHA256, HmacVariant.NO_PREFIX)
    // Each triple holds the int passed to the serializing adapter, the int passed to the parsing
    // adapter, and the parameters sent through both.
    for ((write, read, parameters) in listOf(Triple(11, 12, cmacParameters), Triple(15, 15, hmacParameters))) {
        val template = KeyManagerAdapter(write).serializeParameters(parameters).keyTemplate
        println("serializeParameters $write: $parameters -> ${template.getTypeUrl()} ${template.getOutputPrefixType()} ${show(template.getValue().toByteArray())}")
        // Serializes a second time with the write adapter instead of reusing the template, then
        // hands the result to the read adapter.
        println("parseParameters $read: -> ${KeyManagerAdapter(read).parseParameters(KeyManagerAdapter(write).serializeParameters(parameters))}")
    }

    // Holds 32 bytes, 0 to 31, which matches keySizeBytes in both parameter sets; MacKeyBuilder
    // casts the held value to ImmutableBytes and requires the sizes to be equal.
    val keyBytes = ValueHolder(ImmutableBytes.copyOf(ByteArray(32) { it.toByte() }), 9)
    // The TINK variant requires an id requirement, so 42 is set. The receiver's keyBytes is named
    // through this, because the local keyBytes shadows it.
    val cmacKey = MacKeyBuilder(12).run { parameters = cmacParameters; this.keyBytes = keyBytes; idRequirement = 42; buildCmacKey() }
    // NO_PREFIX must have no id requirement, so idRequirement stays null; setting it would make
    // buildHmacKey throw.
    val hmacKey = MacKeyBuilder(14).run { parameters = hmacParameters; this.keyBytes = keyBytes; buildHmacKey() }
    for ((write, read, key) in listOf(Triple(13, 14, cmacKey), Triple(15, 15, hmacKey))) {
        val serialized = KeyManagerAdapter(write).serializeKey(key)
        println("serializeKey $write: ${show(key)} -> ${serialized.typeUrl} ${serialized.outputPrefixType} ${show(serialized.value.toByteArray())}")
        println("parseKey $read: -> ${show(KeyManagerAdapter(read).parseKey(serialized))}")
    }
    val legacyKey = LegacyKey(KeyManagerAdapter(15).serializeKey(hmacKey))
    println("serializeKey 0: ${show(legacyKey)} -> ${show(KeyManagerAdapter(0).serializeKey(legacyKey).value.toByteArray())}")

    // The explicit element type lets CmacKey, HmacSecretKey and LegacyKey share one list as
    // KeyObject.
    for ((variant, key) in listOf<Pair<Int, KeyObject>>(1 to cmacKey, 2 to cmacKey, 3 to hmacKey, 4 to hmacKey, 5 to legacyKey)) {
        println("createEntifyPrimitiveFactory $variant: ${show(key)} -> ${KeyManagerAdapter(variant).createEntifyPrimitiveFactory(key)::class.simpleName}")
    }
    // The range is inclusive, so this makes six calls.
    for (variant in 5..10) {
        println("createReaders $variant: -> ${KeyManagerAdapter(variant).createReaders().map { it::class.simpleName }}")
    }

    val camera = StubCamera("OPEN", 1.5f)
    // The planes fit a 2 by 2 image as ImagePlanes.convert reads them. Y rows of stride 2 give 1,
    // 2, 3, 4, and the single chroma byte is V 6 then U 5, so NV21 comes out as 01 02 03 04 06 05.
    val planes = listOf<ImageFrame.Plane>(StubPlane(byteArrayOf(1, 2, 3, 4), 2, 1), StubPlane(byteArrayOf(5), 1, 1), StubPlane(byteArrayOf(6), 1, 1))
    val image = StubImage(planes.toTypedArray())
    // The option key is "camera2.captureRequest.option." followed by the CONTROL_AE_MODE key name,
    // mapped to 1.
    val options = RequestOptions(CaptureOptions(mapOf(CaptureOptions.createOption(CaptureRequest.CONTROL_AE_MODE) to 1)))
    val messages = listOf(
        23 to listOf(camera), 24 to listOf(camera), 25 to listOf(camera), 26 to listOf(options, CaptureRequest.CONTROL_AE_MODE),
        27 to listOf(image), 28 to listOf(image), 29 to listOf(2L, 2L, planes),
    )
    for ((variant, message) in messages) {
        // Each reply is printed next to the message that produced it.
        KeyManagerAdapter(variant).handleMessage(message, object : Reply {
            override fun reply(reply: Any?) = println("handleMessage $variant: ${show(message)} -> ${show(reply)}")
        })
    }
    println("handleMessage 28 closed the image: ${image.closed}")

    // The engine binds to the main thread here, and verifyState passes only on that thread.
    val engine = PlaybackEngine(listOf("intro", null, "song"))
    println("apply: ${engine.state.entries} -> ${KeyManagerAdapter(0).apply(engine)}")
}
