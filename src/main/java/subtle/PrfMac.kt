/*
 * Declares PrfMac, which keeps the KeyObject it is built with as a read-only property.
 */
package subtle

import crypto.KeyObject

class PrfMac(val key: KeyObject)
