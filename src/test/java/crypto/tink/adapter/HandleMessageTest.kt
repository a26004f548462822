/*
 * Drives KeyManagerAdapter.handleMessage with variants 23 to 29 and checks the list each one
 * passes to its Reply callback. A success replies with a one-element list holding the result, and
 * a thrown ApiError or argument error replies with a three-element list. A message whose argument
 * has the wrong type throws out of handleMessage instead of replying.
 */
package crypto.tink.adapter

import android.hardware.camera2.CaptureRequest
import camera.CameraHandle
import camera.ImageFrame
import camerax.ApiError
import camerax.LiveDataType
import camerax.LiveDataWrapper
import crypto.Reply
import interop.RequestOptions
import options.CaptureOptions
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.StubCamera
import stubs.StubImage
import stubs.StubPlane

@RunWith(RobolectricTestRunner::class)
class HandleMessageTest {
    // A 4x2 image: Y rows padded to a stride of 5, U and V with a pixel stride of 2.
    private val planes = listOf<ImageFrame.Plane>(
        StubPlane(byteArrayOf(0, 1, 2, 3, -1, 4, 5, 6, 7), 5, 1),
        StubPlane(byteArrayOf(10, -1, 11), 4, 2),
        StubPlane(byteArrayOf(20, -1, 21), 4, 2),
    )

    /**
     * Builds an adapter for the variant, passes args as one list and returns whatever the callback
     * received, so null means either that no reply came or that the reply itself was null.
     */
    private fun reply(variant: Int, vararg args: Any?): List<*>? {
        var sent: Any? = null
        KeyManagerAdapter(variant).handleMessage(args.toList(), object : Reply {
            override fun reply(reply: Any?) {
                sent = reply
            }
        })
        return sent as List<*>?
    }

    @Test
    fun eachVariantRepliesWithItsResult() {
        val camera = StubCamera("open", 2.0f)
        assertEquals(listOf(camera), reply(23, camera))
        val cameraState = reply(24, camera)!!.single() as LiveDataWrapper
        assertEquals("open" to LiveDataType.CAMERA_STATE, cameraState.liveData to cameraState.type)
        val zoomState = reply(25, camera)!!.single() as LiveDataWrapper
        assertEquals(2.0f to LiveDataType.ZOOM_STATE, zoomState.liveData to zoomState.type)
        val options = RequestOptions(CaptureOptions(mapOf(CaptureOptions.createOption(CaptureRequest.CONTROL_AE_MODE) to 1)))
        assertEquals(listOf(1), reply(26, options, CaptureRequest.CONTROL_AE_MODE))
        // An option key that is absent from the CaptureOptions map still gets a reply, a list
        // holding null.
        assertEquals(listOf(null), reply(26, options, CaptureRequest.CONTROL_AF_MODE))
        val image = StubImage(planes.toTypedArray())
        assertEquals(listOf(planes), reply(27, image))
        // Variant 28 replies with a null result, and the next line checks that it closed the image
        // first.
        assertEquals(listOf(null), reply(28, image))
        assertTrue(image.closed)
        // With width 4 and height 2, the Y rows give 0..3 and 4..7 and skip the -1 padding byte
        // that stride 5 leaves; the chroma rows interleave V before U, taking every second byte,
        // which gives 20,10,21,11.
        assertArrayEquals(byteArrayOf(0, 1, 2, 3, 4, 5, 6, 7, 20, 10, 21, 11), reply(29, 4L, 2L, planes)!!.single() as ByteArray)
    }

    @Test
    fun failuresReplyWithThreeElementsAndMisshapenMessagesWithNone() {
        val failing = object : CameraHandle {
            override fun getInfo() = throw ApiError("CameraAccess", "camera gone", 5)
        }
        assertEquals(listOf("CameraAccess", "camera gone", 5), reply(23, failing))
        // Passing only the Y and U planes makes variant 29 fail, and the reply's first element
        // names the exception class.
        val twoPlanes = reply(29, 4L, 2L, planes.take(2))!!
        assertEquals(listOf(3, "IllegalArgumentException"), listOf(twoPlanes.size, twoPlanes[0]))
        // sent starts as the shared empty list, so assertSame proves that the throw escaped reply
        // before any assignment happened.
        var sent: List<*>? = emptyList<Any>()
        assertThrows(ClassCastException::class.java) { sent = reply(23, "not a camera") }
        assertSame(emptyList<Any>(), sent)
    }
}
