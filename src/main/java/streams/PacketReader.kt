/*
 * Declares PacketReader as a MediaReader that keeps its mode, flags, defaults, timestamp offset
 * and payload reader factory as read-only properties.
 */
package streams

import extractor.MediaReader
import timing.TimestampOffset

class PacketReader(
    val mode: Int,
    val flags: Int,
    val defaults: List<*>,
    val timestampOffset: TimestampOffset,
    val payloadReaderFactory: PayloadReaderFactory,
) : MediaReader
