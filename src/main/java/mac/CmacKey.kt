package mac

import crypto.KeyObject
import playback.ValueHolder

/** An AES-CMAC key; [keyBytes] holds an ImmutableBytes. Built by MacKeyBuilder. */
class CmacKey(val parameters: CmacParameters, val keyBytes: ValueHolder, val idRequirement: Int?) : KeyObject
