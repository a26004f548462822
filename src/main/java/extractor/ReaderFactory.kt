/*
 * Supplies an array of MediaReader objects from createReaders.
 */
package extractor

interface ReaderFactory {
    fun createReaders(): Array<MediaReader>
}
