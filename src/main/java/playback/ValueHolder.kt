/*
 * Pairs a value of any type with an int; MAC keys keep their key bytes in one.
 */
package playback

class ValueHolder(val value: Any?, val variant: Int)
