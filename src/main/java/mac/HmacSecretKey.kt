package mac

import crypto.KeyObject
import playback.ValueHolder

/** An HMAC key; [keyBytes] holds an ImmutableBytes. Built by MacKeyBuilder. */
class HmacSecretKey(val parameters: HmacParameterSet, val keyBytes: ValueHolder, val idRequirement: Int?) : KeyObject
