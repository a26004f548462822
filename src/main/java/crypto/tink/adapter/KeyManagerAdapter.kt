/*
 * Converts AES-CMAC and HMAC keys and parameters to and from protobuf key templates, builds MAC
 * primitives from keys, creates media reader arrays, answers camera and image messages, and
 * filters a playback engine's entries. The only state is the immutable variant, so each call
 * depends only on its arguments and that integer. Each interface method switches on variant, and a
 * value with no explicit case goes to that method's else branch, so every instance answers every
 * interface call. Serialized CMAC keys and parameters carry the type URL that the matching CMAC
 * parse branches accept, and HMAC works the same way.
 */
package crypto.tink.adapter

import android.hardware.camera2.CaptureRequest
import android.util.Log

import camera.CameraHandle
import camera.ImageFrame
import cameraconfig.CameraDetails
import camerax.ApiError
import camerax.ImagePlanes
import camerax.LiveDataType
import camerax.LiveDataWrapper
import camerax.Selector
import com.google.crypto.tink.shaded.protobuf.ByteString
import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException
import crypto.KeyObject
import crypto.KeyParameters
import crypto.KeyPayload
import crypto.Reply
import extractor.MediaReader
import extractor.ReaderFactory
import fips.FipsSupport
import functions.Mapper
import interop.RequestOptions
import iterate.FrozenList
import iterate.IterableOps
import mac.CmacKey
import mac.CmacParameters
import mac.HmacParameterSet
import mac.HmacSecretKey
import mac.MacKeyBuilder
import macimpl.CmacProtoConverter
import macimpl.HmacProtoConverter
import macimpl.LegacyMac
import macimpl.MacPrimitive
import media.ReaderDefaults
import messaging.MessageHandler
import options.CaptureOptions
import playback.PlaybackEngine
import playback.ValueHolder
import proto.CmacKeyFormatProto
import proto.CmacKeyProto
import proto.CmacParamsProto
import proto.HmacKeyFormatProto
import proto.HmacKeyProto
import proto.HmacParamsProto
import proto.KeyMaterialTypeProto
import proto.KeyTemplateProto
import proto.OutputPrefixTypeProto
import streams.FrameReader
import streams.HeaderFrameReader
import streams.PackReader
import streams.PacketReader
import streams.PayloadReaderFactory
import streams.SyncFrameReader
import subtle.PrfMac
import timing.TimestampOffset
import util.ImmutableBytes
import wave.ChunkReader

import java.security.GeneralSecurityException
import java.security.Provider

/** Implements several single-method interfaces; [variant] selects what each call does. */
class KeyManagerAdapter(
    @JvmField val variant: Int,
) : PrimitiveFactory, KeyParser, ReaderFactory, ParametersParser, KeySerializer, ParametersSerializer,
    MessageHandler, io.flutter.view.i_2, Mapper {

    /** The first argument is ignored. */
    constructor(unused: Any?, variant: Int) : this(variant)

    /**
     * Ignores variant. The input must be a PlaybackEngine or the cast throws ClassCastException.
     * The result is a frozen copy of the engine's entries that pass Selector(20).
     */
    override fun apply(input: Any?): Any? {
        val engine = input as PlaybackEngine
        // Runs before the entries are read. Anything it throws propagates out of apply, and no
        // list is returned.
        engine.verifyState()
        return FrozenList.copyOf(IterableOps.filter(engine.state.entries, Selector(20)))
    }

    /**
     * Variants 1 and 2 require a CmacKey, 3 and 4 an HmacSecretKey, and every other value,
     * including 0, a LegacyKey. A key of the wrong class fails the cast with ClassCastException
     * rather than GeneralSecurityException. All checks run before a primitive is returned, so no
     * primitive is returned if a check fails.
     */
    @Throws(GeneralSecurityException::class)
    override fun createEntifyPrimitiveFactory(key: KeyObject): Any {
        when (variant) {
            1 -> {
                val cmacKey = key as CmacKey
                // Only 32-byte keys get through. A 16-byte CmacKey throws here, before the FIPS
                // check runs.
                if (cmacKey.parameters.keySizeBytes != 32) {
                    throw GeneralSecurityException("AesCmacKey size wrong, must be 32 bytes")
                }
                // Runs after the size check, so a wrong-size key reports the size error even when
                // FIPS compatibility would also fail.
                if (!FipsSupport.isCompatible(1)) {
                    throw GeneralSecurityException("Cannot use AES-CMAC in FIPS-mode.")
                }
                // A missing provider and a provider-backed MacPrimitive.create that throws
                // GeneralSecurityException end the same way: the method returns the no-argument
                // MacPrimitive below. Other exception types from create are not caught.
                val provider: Provider? = ProviderLookup.find()
                if (provider != null) {
                    try {
                        return MacPrimitive.create(cmacKey, provider)
                    } catch (e: GeneralSecurityException) {
                        // Fall back to the default implementation below.
                    }
                }
                return MacPrimitive()
            }
            // Applies the same 32-byte rule as variant 1 but has no FIPS check and no provider
            // lookup. The key itself is passed to PrfMac.
            2 -> {
                val cmacKey = key as CmacKey
                if (cmacKey.parameters.keySizeBytes != 32) {
                    throw GeneralSecurityException("AesCmacKey size wrong, must be 32 bytes")
                }
                return PrfMac(cmacKey)
            }
            // The cast only checks the key's type. The returned MacPrimitive is built without the
            // key.
            3 -> {
                key as HmacSecretKey
                val primitive = MacPrimitive()
                // The primitive is created before this check, so when the check fails it is
                // discarded and the exception propagates.
                if (!FipsSupport.isCompatibleWithModule(2)) {
                    throw GeneralSecurityException(
                        "Can not use HMAC in FIPS-mode, as BoringCrypto module is not available."
                    )
                }
                return primitive
            }
            // Has no size or FIPS check. Any HmacSecretKey is wrapped directly.
            4 -> {
                val hmacKey = key as HmacSecretKey
                return PrfMac(hmacKey)
            }
            else -> {
                // LegacyKey.validate runs before the manager lookup and the prefix switch, so its
                // failure stops the method before either step.
                val serialization = (key as LegacyKey).serialization
                LegacyKey.validate(serialization)
                val idRequirement = serialization.idRequirement
                // Looked up for its checks only; the results are not used further.
                val keyPayload = ManagerRegistry.GLOBAL
                    .getKeyManager(KeyPayload::class.java, serialization.typeUrl)
                    .parse(serialization.value) as KeyPayload
                // Only TINK, LEGACY, RAW and CRUNCHY pass. LEGACY and CRUNCHY both take the legacy
                // prefix and RAW takes the empty one; any other type throws. The prefix bytes are
                // computed and then dropped, so this step acts only as a check.
                when (serialization.outputPrefixType) {
                    OutputPrefixTypeProto.TINK -> OutputPrefix.tinkPrefix(idRequirement).toBytes()
                    OutputPrefixTypeProto.LEGACY -> OutputPrefix.legacyPrefix(idRequirement).toBytes()
                    OutputPrefixTypeProto.RAW -> OutputPrefix.EMPTY_PREFIX.toBytes()
                    OutputPrefixTypeProto.CRUNCHY -> OutputPrefix.legacyPrefix(idRequirement).toBytes()
                    else -> throw GeneralSecurityException("unknown output prefix type")
                }
                // Reached only when the key manager parse and the prefix switch both complete
                // without throwing.
                return LegacyMac()
            }
        }
    }

    /**
     * Variant 14 parses an AES-CMAC key and every other variant parses an HMAC key. The input must
     * be a SerializedKey or the cast throws ClassCastException. The version field must be 0, and
     * the sizes come from the key bytes and the params message.
     */
    @Throws(GeneralSecurityException::class)
    override fun parseKey(serializedKey: Serialization): KeyObject {
        val protoSerialization = serializedKey as SerializedKey
        when (variant) {
            14 -> {
                // This check runs outside the try, so a wrong type URL reaches the caller as
                // IllegalArgumentException, not as GeneralSecurityException.
                if (protoSerialization.typeUrl != "type.googleapis.com/google.crypto.tink.AesCmacKey") {
                    throw IllegalArgumentException(
                        "Wrong type URL in call to AesCmacProtoSerialization.parseKey"
                    )
                }
                try {
                    val cmacProtoKey = CmacKeyProto.parseFrom(
                        protoSerialization.value,
                        ExtensionRegistryLite.getEmptyRegistry()
                    )
                    // Thrown inside the try, but GeneralSecurityException is not one of the caught
                    // types, so it keeps its own message when it propagates.
                    if (cmacProtoKey.getVersion() != 0) {
                        throw GeneralSecurityException("Only version 0 keys are accepted")
                    }
                    val paramsBuilder = CmacParameters.builder()
                    // Key size comes from the length of the stored key bytes, not from a separate
                    // field. A 32-byte key value gives keySizeBytes 32.
                    paramsBuilder.setKeySizeBytes(cmacProtoKey.getKeyValue().size())
                    paramsBuilder.setTagSizeBytes(cmacProtoKey.getParams().getTagSize())
                    // The output prefix type of the serialization, not any field inside the proto,
                    // decides the parameters' variant.
                    paramsBuilder.variant = CmacProtoConverter.fromProto(protoSerialization.outputPrefixType)
                    val cmacParams: CmacParameters = paramsBuilder.build()
                    val keyBuilder = MacKeyBuilder(12)
                    // Both fields are cleared before parameters are assigned, so values set by the
                    // MacKeyBuilder constructor don't survive into the built key.
                    keyBuilder.keyBytes = null
                    keyBuilder.idRequirement = null
                    keyBuilder.parameters = cmacParams
                    // ByteString.toByteArray returns a new array, so the ByteString inside the
                    // parsed proto is not exposed.
                    val keyBytes = cmacProtoKey.getKeyValue().toByteArray()
                    keyBuilder.keyBytes = ValueHolder(ImmutableBytes.copyOf(keyBytes), 9)
                    // Comes from the serialization wrapper, not from the proto payload. Whether it
                    // fits the chosen variant is left to buildCmacKey.
                    keyBuilder.idRequirement = protoSerialization.idRequirement
                    return keyBuilder.buildCmacKey()
                } catch (e: InvalidProtocolBufferException) {
                    throw GeneralSecurityException("Parsing AesCmacKey failed")
                } catch (e: IllegalArgumentException) {
                    throw GeneralSecurityException("Parsing AesCmacKey failed")
                }
            }
            else -> {
                // As in the CMAC branch, a wrong type URL escapes as IllegalArgumentException
                // because it is thrown before the try.
                if (protoSerialization.typeUrl != "type.googleapis.com/google.crypto.tink.HmacKey") {
                    throw IllegalArgumentException(
                        "Wrong type URL in call to HmacProtoSerialization.parseKey"
                    )
                }
                try {
                    val hmacKeyProto = HmacKeyProto.parseFrom(
                        protoSerialization.value,
                        ExtensionRegistryLite.getEmptyRegistry()
                    )
                    if (hmacKeyProto.getVersion() != 0) {
                        throw GeneralSecurityException("Only version 0 keys are accepted")
                    }
                    val paramsBuilder = HmacParameterSet.builder()
                    // Key size is the actual byte length of the stored key. Tag size and hash come
                    // from the params message.
                    paramsBuilder.keySizeBytes = hmacKeyProto.getKeyValue().size()
                    paramsBuilder.tagSizeBytes = hmacKeyProto.getParams().getTagSize()
                    // The hash type and the variant are both mapped through HmacProtoConverter. A
                    // failure while mapping inside this try is handled by the catch clauses below.
                    paramsBuilder.hashType =
                        HmacProtoConverter.HASH_TYPES.fromProto(hmacKeyProto.getParams().getHash())
                    paramsBuilder.variant =
                        HmacProtoConverter.VARIANTS.fromProto(protoSerialization.outputPrefixType)
                    val hmacParams: HmacParameterSet = paramsBuilder.build()
                    // Set up in the same order as the CMAC branch: clear, set parameters, then set
                    // key bytes and the id requirement.
                    val keyBuilder = MacKeyBuilder(14)
                    keyBuilder.keyBytes = null
                    keyBuilder.idRequirement = null
                    keyBuilder.parameters = hmacParams
                    val keyBytes = hmacKeyProto.getKeyValue().toByteArray()
                    keyBuilder.keyBytes = ValueHolder(ImmutableBytes.copyOf(keyBytes), 9)
                    keyBuilder.idRequirement = protoSerialization.idRequirement
                    // A builder failure that surfaces as IllegalArgumentException is translated by
                    // the catch below. One that surfaces as GeneralSecurityException passes
                    // through unchanged.
                    return keyBuilder.buildHmacKey()
                } catch (e: InvalidProtocolBufferException) {
                    throw GeneralSecurityException("Parsing HmacKey failed")
                } catch (e: IllegalArgumentException) {
                    throw GeneralSecurityException("Parsing HmacKey failed")
                }
            }
        }
    }

    /**
     * Each call returns a new one-element array, so callers never share reader instances. Variants
     * 6 to 10 pick specific readers and any other value gives a ChunkReader.
     */
    override fun createReaders(): Array<MediaReader> = when (variant) {
        6 -> arrayOf<MediaReader>(SyncFrameReader())
        7 -> arrayOf<MediaReader>(FrameReader())
        8 -> arrayOf<MediaReader>(HeaderFrameReader())
        9 -> arrayOf<MediaReader>(PackReader())
        // The only reader built with arguments. A fresh TimestampOffset and PayloadReaderFactory
        // are created for each call, together with the shared empty defaults list.
        10 -> {
            val timestampOffset = TimestampOffset(0L)
            val payloadReaderFactory = PayloadReaderFactory(0)
            val defaults = ReaderDefaults.EMPTY_LIST
            arrayOf<MediaReader>(PacketReader(1, 1, defaults, timestampOffset, payloadReaderFactory))
        }
        else -> arrayOf<MediaReader>(ChunkReader())
    }

    /**
     * Variant 12 parses AES-CMAC parameters and any other variant parses HMAC parameters. Both
     * branches read the template's value as a key format, take the output prefix type from the
     * template, and have no id requirement to restore.
     */
    @Throws(GeneralSecurityException::class)
    override fun parseParameters(serializedParameters: SerializedParameters): KeyParameters = when (variant) {
        12 -> {
            val keyTemplate = serializedParameters.keyTemplate
            // Thrown before parsing and outside the try, so a wrong URL reaches the caller as
            // IllegalArgumentException. The URL that was received is appended to the message.
            if (keyTemplate.getTypeUrl() != "type.googleapis.com/google.crypto.tink.AesCmacKey") {
                throw IllegalArgumentException(
                    "Wrong type URL in call to AesCmacProtoSerialization.parseParameters: "
                            + keyTemplate.getTypeUrl()
                )
            }
            val cmacKeyFormat: CmacKeyFormatProto
            try {
                cmacKeyFormat = CmacKeyFormatProto.parseFrom(
                    keyTemplate.getValue(),
                    ExtensionRegistryLite.getEmptyRegistry()
                )
            } catch (e: InvalidProtocolBufferException) {
                // Unlike the parseKey branches, this wraps the protobuf exception as the cause.
                throw GeneralSecurityException("Parsing AesCmacParameters failed: ", e)
            }
            val paramsBuilder = CmacParameters.builder()
            // Here the key size is the declared size in the format message, because a parameters
            // template holds no key bytes.
            paramsBuilder.setKeySizeBytes(cmacKeyFormat.getKeySize())
            paramsBuilder.setTagSizeBytes(cmacKeyFormat.getParams().getTagSize())
            paramsBuilder.variant = CmacProtoConverter.fromProto(keyTemplate.getOutputPrefixType())
            // No version field is checked on this path. Any IllegalArgumentException from build
            // propagates unwrapped.
            paramsBuilder.build()
        }
        else -> {
            val keyTemplate = serializedParameters.keyTemplate
            if (keyTemplate.getTypeUrl() != "type.googleapis.com/google.crypto.tink.HmacKey") {
                throw IllegalArgumentException(
                    "Wrong type URL in call to HmacProtoSerialization.parseParameters: "
                            + keyTemplate.getTypeUrl()
                )
            }
            val protoParams: HmacKeyFormatProto
            try {
                protoParams = HmacKeyFormatProto.parseFrom(
                    keyTemplate.getValue(),
                    ExtensionRegistryLite.getEmptyRegistry()
                )
            } catch (e: InvalidProtocolBufferException) {
                throw GeneralSecurityException("Parsing HmacParameters failed: ", e)
            }
            // Only version 0 passes. For example, a format with version 1 fails with a message
            // that ends in 1.
            if (protoParams.getVersion() != 0) {
                throw GeneralSecurityException(
                    "Parsing HmacParameters failed: unknown Version ${protoParams.getVersion()}"
                )
            }
            val paramsBuilder = HmacParameterSet.builder()
            paramsBuilder.keySizeBytes = protoParams.getKeySize()
            paramsBuilder.tagSizeBytes = protoParams.getParams().getTagSize()
            paramsBuilder.hashType =
                HmacProtoConverter.HASH_TYPES.fromProto(protoParams.getParams().getHash())
            paramsBuilder.variant =
                HmacProtoConverter.VARIANTS.fromProto(keyTemplate.getOutputPrefixType())
            paramsBuilder.build()
        }
    }

    /**
     * Each variant reads positional arguments from a List and replies once through callback.
     * Success replies with a one-element list holding the result. Failure replies with a
     * three-element list: code, message and details for ApiError, or class name, toString and
     * cause with stack trace for any other Throwable.
     */
    override fun handleMessage(message: Any?, callback: Reply) {
        when (variant) {
            23 -> {
                // The argument casts happen before the try. A message of the wrong shape throws
                // out of handleMessage, and callback is never called.
                val args = message as List<*>
                val camera = args[0] as CameraHandle
                val wrapped: List<Any?> = try {
                    listOf(camera.getInfo())
                } catch (e: Throwable) {
                    // ApiError is matched first. Every other Throwable, including Errors, falls to
                    // the generic three-part form below.
                    if (e is ApiError) {
                        listOf(e.code, e.errorMessage, e.details)
                    } else {
                        listOf(
                            e.javaClass.simpleName,
                            e.toString(),
                            "Cause: ${e.cause}, Stacktrace: ${Log.getStackTraceString(e)}"
                        )
                    }
                }
                // Called exactly once, after either the success or the error list is built.
                callback.reply(wrapped)
            }
            24 -> {
                val args = message as List<*>
                val cameraInfo = args[0] as CameraDetails
                val wrapped: List<Any?> = try {
                    // The camera state is wrapped with the CAMERA_STATE tag, so the receiver can
                    // tell it apart from the zoom wrapper in variant 25.
                    listOf(LiveDataWrapper(cameraInfo.cameraState(), LiveDataType.CAMERA_STATE))
                } catch (e: Throwable) {
                    if (e is ApiError) {
                        listOf(e.code, e.errorMessage, e.details)
                    } else {
                        listOf(
                            e.javaClass.simpleName,
                            e.toString(),
                            "Cause: ${e.cause}, Stacktrace: ${Log.getStackTraceString(e)}"
                        )
                    }
                }
                callback.reply(wrapped)
            }
            25 -> {
                val args = message as List<*>
                val cameraInfo = args[0] as CameraDetails
                val wrapped: List<Any?> = try {
                    listOf(LiveDataWrapper(cameraInfo.zoomState(), LiveDataType.ZOOM_STATE))
                } catch (e: Throwable) {
                    if (e is ApiError) {
                        listOf(e.code, e.errorMessage, e.details)
                    } else {
                        listOf(
                            e.javaClass.simpleName,
                            e.toString(),
                            "Cause: ${e.cause}, Stacktrace: ${Log.getStackTraceString(e)}"
                        )
                    }
                }
                callback.reply(wrapped)
            }
            26 -> {
                val args = message as List<*>
                val requestOptions = args[0] as RequestOptions
                // The second argument must be a CaptureRequest.Key. Its value type is not checked.
                val key = args[1] as CaptureRequest.Key<*>
                val wrapped: List<Any?> = try {
                    val option = CaptureOptions.createOption(key)
                    // Looks the option up with a null default, so an option that was never set
                    // replies with a null result instead of an error.
                    listOf(requestOptions.config.retrieveOption(option, null))
                } catch (e: Throwable) {
                    if (e is ApiError) {
                        listOf(e.code, e.errorMessage, e.details)
                    } else {
                        listOf(
                            e.javaClass.simpleName,
                            e.toString(),
                            "Cause: ${e.cause}, Stacktrace: ${Log.getStackTraceString(e)}"
                        )
                    }
                }
                callback.reply(wrapped)
            }
            27 -> {
                val args = message as List<*>
                val image = args[0] as ImageFrame
                val wrapped: List<Any?> = try {
                    // The planes array is converted to a List before it is wrapped in the reply.
                    listOf(image.getPlanes().asList())
                } catch (e: Throwable) {
                    if (e is ApiError) {
                        listOf(e.code, e.errorMessage, e.details)
                    } else {
                        listOf(
                            e.javaClass.simpleName,
                            e.toString(),
                            "Cause: ${e.cause}, Stacktrace: ${Log.getStackTraceString(e)}"
                        )
                    }
                }
                callback.reply(wrapped)
            }
            28 -> {
                val args = message as List<*>
                val image = args[0] as ImageFrame
                val wrapped: List<Any?> = try {
                    // A successful close replies with a single null element, which keeps the
                    // one-element success shape.
                    image.close()
                    listOf(null)
                } catch (e: Throwable) {
                    if (e is ApiError) {
                        listOf(e.code, e.errorMessage, e.details)
                    } else {
                        listOf(
                            e.javaClass.simpleName,
                            e.toString(),
                            "Cause: ${e.cause}, Stacktrace: ${Log.getStackTraceString(e)}"
                        )
                    }
                }
                callback.reply(wrapped)
            }
            else -> {
                // Any variant other than 23 to 28 lands here. Width and height must be boxed Long
                // values, or the cast throws before the try.
                val args = message as List<*>
                val width = args[0] as Long
                val height = args[1] as Long
                val planes = args[2] as List<*>
                val wrapped: List<Any?> = try {
                    listOf(ImagePlanes.convert(width, height, planes))
                } catch (e: Throwable) {
                    if (e is ApiError) {
                        listOf(e.code, e.errorMessage, e.details)
                    } else {
                        listOf(
                            e.javaClass.simpleName,
                            e.toString(),
                            "Cause: ${e.cause}, Stacktrace: ${Log.getStackTraceString(e)}"
                        )
                    }
                }
                callback.reply(wrapped)
            }
        }
    }

    /**
     * Variant 0 returns an already serialized legacy key after validation. Variant 13 writes an
     * AES-CMAC proto and any other variant writes an HMAC proto. The result pairs the proto bytes
     * with the type URL, symmetric key material, the output prefix derived from the key's variant,
     * and the key's id requirement.
     */
    @Throws(GeneralSecurityException::class)
    override fun serializeKey(key: KeyObject): SerializedKey {
        when (variant) {
            0 -> {
                val serialization = (key as LegacyKey).serialization
                // Validation comes before the return, so an invalid serialization throws instead
                // of being passed back.
                LegacyKey.validate(serialization)
                return serialization
            }
            13 -> {
                val cmacKey = key as CmacKey
                val keyBuilder = CmacKeyProto.newBuilder()
                val paramsBuilder = CmacParamsProto.newBuilder()
                // In protobuf-lite builders, copyOnWrite comes before every direct write to the
                // builder's instance, so an already built message is not changed. Each setter
                // below follows this pattern.
                paramsBuilder.copyOnWrite()
                CmacParamsProto.setTagSize(paramsBuilder.instance, cmacKey.parameters.tagSizeBytes)
                val params = paramsBuilder.build()
                keyBuilder.copyOnWrite()
                CmacKeyProto.setParams(keyBuilder.instance, params)
                // The key bytes must be held as ImmutableBytes or this cast throws
                // ClassCastException.
                val keyBytes = (cmacKey.keyBytes.value as ImmutableBytes).toByteArray()
                // Copies the whole array, from offset 0 for its full length, into the ByteString.
                val keyValue = ByteString.copyFrom(keyBytes, 0, keyBytes.size)
                keyBuilder.copyOnWrite()
                CmacKeyProto.setKeyValue(keyBuilder.instance, keyValue)
                // No version is written here. The parseKey branches accept only version 0.
                val serializedValue = keyBuilder.build().toByteString()
                val outputPrefixType = CmacProtoConverter.toProto(cmacKey.parameters.variant)
                // The output prefix type goes into the wrapper, not the proto. parseKey reads it
                // back from the wrapper to rebuild the variant.
                return SerializedKey.create(
                    "type.googleapis.com/google.crypto.tink.AesCmacKey",
                    serializedValue,
                    KeyMaterialTypeProto.SYMMETRIC,
                    outputPrefixType,
                    cmacKey.idRequirement
                )
            }
            else -> {
                val hmacKey = key as HmacSecretKey
                val keyBuilder = HmacKeyProto.newBuilder()
                val parameters = hmacKey.parameters
                val paramsBuilder = HmacParamsProto.newBuilder()
                paramsBuilder.copyOnWrite()
                HmacParamsProto.setTagSize(paramsBuilder.instance, parameters.tagSizeBytes)
                // The hash is mapped with the same converter table that parseKey uses, so the two
                // directions match.
                val hashType = HmacProtoConverter.HASH_TYPES.toProto(parameters.hashType)
                paramsBuilder.copyOnWrite()
                HmacParamsProto.setHash(paramsBuilder.instance, hashType)
                val params = paramsBuilder.build()
                keyBuilder.copyOnWrite()
                HmacKeyProto.setParams(keyBuilder.instance, params)
                val keyBytes = (hmacKey.keyBytes.value as ImmutableBytes).toByteArray()
                val keyValue = ByteString.copyFrom(keyBytes, 0, keyBytes.size)
                keyBuilder.copyOnWrite()
                HmacKeyProto.setKeyValue(keyBuilder.instance, keyValue)
                val serializedValue = keyBuilder.build().toByteString()
                val outputPrefixType =
                    HmacProtoConverter.VARIANTS.toProto(hmacKey.parameters.variant)
                return SerializedKey.create(
                    "type.googleapis.com/google.crypto.tink.HmacKey",
                    serializedValue,
                    KeyMaterialTypeProto.SYMMETRIC,
                    outputPrefixType,
                    hmacKey.idRequirement
                )
            }
        }
    }

    /**
     * Variant 11 writes an AES-CMAC key template and any other variant writes an HMAC one. The
     * template holds the type URL, the serialized key format with key size and params, and the
     * output prefix type from the parameters' variant.
     */
    @Throws(GeneralSecurityException::class)
    override fun serializeParameters(parameters: KeyParameters): SerializedParameters = when (variant) {
        11 -> {
            val cmacParams = parameters as CmacParameters
            val templateBuilder = KeyTemplateProto.newBuilder()
            templateBuilder.setTypeUrl("type.googleapis.com/google.crypto.tink.AesCmacKey")
            val formatBuilder = CmacKeyFormatProto.newBuilder()
            val paramsBuilder = CmacParamsProto.newBuilder()
            paramsBuilder.copyOnWrite()
            CmacParamsProto.setTagSize(paramsBuilder.instance, cmacParams.tagSizeBytes)
            val params = paramsBuilder.build()
            formatBuilder.copyOnWrite()
            CmacKeyFormatProto.setParams(formatBuilder.instance, params)
            formatBuilder.copyOnWrite()
            CmacKeyFormatProto.setKeySize(formatBuilder.instance, cmacParams.keySizeBytes)
            // The key format is serialized into bytes here and parsed back from getValue in
            // parseParameters.
            templateBuilder.setValue(formatBuilder.build().toByteString())
            templateBuilder.setOutputPrefixType(CmacProtoConverter.toProto(cmacParams.variant))
            SerializedParameters.create(templateBuilder.build())
        }
        else -> {
            // The parameters must be an HmacParameterSet or the cast throws ClassCastException. No
            // version is written into the format, while parseParameters requires version 0 for
            // HMAC.
            val hmacParams = parameters as HmacParameterSet
            val templateBuilder = KeyTemplateProto.newBuilder()
            templateBuilder.setTypeUrl("type.googleapis.com/google.crypto.tink.HmacKey")
            val formatBuilder = HmacKeyFormatProto.newBuilder()
            val paramsBuilder = HmacParamsProto.newBuilder()
            paramsBuilder.copyOnWrite()
            HmacParamsProto.setTagSize(paramsBuilder.instance, hmacParams.tagSizeBytes)
            val hashType = HmacProtoConverter.HASH_TYPES.toProto(hmacParams.hashType)
            paramsBuilder.copyOnWrite()
            HmacParamsProto.setHash(paramsBuilder.instance, hashType)
            val params = paramsBuilder.build()
            formatBuilder.copyOnWrite()
            HmacKeyFormatProto.setParams(formatBuilder.instance, params)
            formatBuilder.copyOnWrite()
            HmacKeyFormatProto.setKeySize(formatBuilder.instance, hmacParams.keySizeBytes)
            templateBuilder.setValue(formatBuilder.build().toByteString())
            templateBuilder.setOutputPrefixType(
                HmacProtoConverter.VARIANTS.toProto(hmacParams.variant)
            )
            SerializedParameters.create(templateBuilder.build())
        }
    }
}
