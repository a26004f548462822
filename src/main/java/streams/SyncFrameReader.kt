/*
 * Declares SyncFrameReader as a MediaReader with no members of its own.
 */
package streams

import extractor.MediaReader

class SyncFrameReader : MediaReader
