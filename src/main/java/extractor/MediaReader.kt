/*
 * Marker type for the readers that a ReaderFactory returns.
 */
package extractor

interface MediaReader
