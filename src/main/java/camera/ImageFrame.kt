/*
 * An image that can be closed; each of its planes is a byte buffer with a row stride and a pixel
 * stride.
 */
package camera

import java.nio.ByteBuffer

interface ImageFrame : AutoCloseable {
    interface Plane {
        fun getBuffer(): ByteBuffer
        fun getRowStride(): Int
        fun getPixelStride(): Int
    }

    fun getPlanes(): Array<Plane>
}
