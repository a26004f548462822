package mac

import crypto.KeyObject
import playback.ValueHolder

/** An AES-CMAC key; [keyBytes] holds an ImmutableBytes. Built by androidx.lifecycle.e0_2. */
class CmacKey(val parameters: CmacParameters, val keyBytes: ValueHolder, val idRequirement: Int?) : KeyObject
