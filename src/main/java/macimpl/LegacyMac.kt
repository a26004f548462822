/*
 * A class with no members or behaviour of its own.
 */
package macimpl

class LegacyMac
