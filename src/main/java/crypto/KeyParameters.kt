/*
 * Marker type for key parameters, implemented by CmacParameters and HmacParameterSet.
 */
package crypto

interface KeyParameters
