/*
 * Output prefix types stored by ordinal, so UNKNOWN_PREFIX is 0 and is never written to the wire.
 */
package proto

enum class OutputPrefixTypeProto { UNKNOWN_PREFIX, TINK, LEGACY, RAW, CRUNCHY, UNRECOGNIZED }
