/*
 * Common marker type for the keys; CmacKey, HmacSecretKey and LegacyKey implement it.
 */
package crypto

interface KeyObject
