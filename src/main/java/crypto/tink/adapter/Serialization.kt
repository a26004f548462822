/*
 * Marker type for serialized keys; SerializedKey implements it and KeyParser takes it.
 */
package crypto.tink.adapter

interface Serialization
