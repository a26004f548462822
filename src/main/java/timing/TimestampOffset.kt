/*
 * Declares TimestampOffset, which keeps the firstSampleTimestampUs value given at construction,
 * read-only.
 */
package timing

class TimestampOffset(val firstSampleTimestampUs: Long)
