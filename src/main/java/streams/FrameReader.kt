/*
 * Declares FrameReader as a MediaReader with no members of its own.
 */
package streams

import extractor.MediaReader

class FrameReader : MediaReader
