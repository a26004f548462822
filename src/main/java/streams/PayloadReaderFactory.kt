/*
 * Declares PayloadReaderFactory, which keeps only the flags given at construction.
 */
package streams

class PayloadReaderFactory(val flags: Int)
