/*
 * How an HMAC tag is prefixed; keys of the NO_PREFIX variant carry no id requirement.
 */
package mac

enum class HmacVariant { TINK, CRUNCHY, LEGACY, NO_PREFIX }
