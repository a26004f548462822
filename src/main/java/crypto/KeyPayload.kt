/*
 * Marker type for key protos, implemented by CmacKeyProto and HmacKeyProto.
 */
package crypto

interface KeyPayload
