/*
 * Declares ChunkReader as a MediaReader with no members of its own.
 */
package wave

import extractor.MediaReader

class ChunkReader : MediaReader
