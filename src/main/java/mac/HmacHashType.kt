/*
 * The hash functions available to HMAC; HmacParameterSet.Builder maps each one to its output size.
 */
package mac

enum class HmacHashType { SHA1, SHA224, SHA256, SHA384, SHA512 }
