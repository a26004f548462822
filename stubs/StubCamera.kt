// Stand-in for the device's camera, which is not here. Compiled with the tests and the example
// only: a CameraHandle whose info holds the camera and zoom states given to it, and an ImageFrame
// over the planes given to it that remembers it was closed.
package stubs

import camera.CameraHandle
import camera.ImageFrame
import cameraconfig.CameraDetails
import java.nio.ByteBuffer

class StubCamera(private val cameraState: Any?, private val zoomState: Any?) : CameraHandle, CameraDetails {
    override fun getInfo(): CameraDetails = this

    override fun cameraState() = cameraState

    override fun zoomState() = zoomState
}

class StubImage(private val planes: Array<ImageFrame.Plane>) : ImageFrame {
    var closed = false

    override fun getPlanes() = planes

    override fun close() {
        closed = true
    }
}

class StubPlane(private val bytes: ByteArray, private val rowStride: Int, private val pixelStride: Int) : ImageFrame.Plane {
    override fun getBuffer(): ByteBuffer = ByteBuffer.wrap(bytes)

    override fun getRowStride() = rowStride

    override fun getPixelStride() = pixelStride
}
