/*
 * Hash types in proto order; ProtoMessage stores an enum by its ordinal, so this order is the wire
 * numbering.
 */
package proto

enum class HashTypeProto { UNKNOWN_HASH, SHA1, SHA384, SHA256, SHA512, SHA224, UNRECOGNIZED }
