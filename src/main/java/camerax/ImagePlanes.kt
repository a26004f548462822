package camerax

import camera.ImageFrame

object ImagePlanes {
    /**
     * NV21 bytes from the Y, U and V planes of a YUV_420_888 image: every Y byte row by row, then
     * for each chroma row and column the V byte followed by the U byte.
     */
    @JvmStatic
    fun convert(width: Long, height: Long, planes: List<*>): ByteArray {
        require(planes.size == 3) { "Expected 3 planes (Y, U, V), got ${planes.size}" }
        val (y, u, v) = planes.map { it as ImageFrame.Plane }
        val w = width.toInt()
        val h = height.toInt()
        val nv21 = ByteArray(w * h + 2 * (w / 2) * (h / 2))
        var i = 0
        for (row in 0 until h) for (column in 0 until w) nv21[i++] = y.byteAt(row, column)
        for (row in 0 until h / 2) for (column in 0 until w / 2) {
            nv21[i++] = v.byteAt(row, column)
            nv21[i++] = u.byteAt(row, column)
        }
        return nv21
    }

    private fun ImageFrame.Plane.byteAt(row: Int, column: Int) = getBuffer().get(row * getRowStride() + column * getPixelStride())
}
