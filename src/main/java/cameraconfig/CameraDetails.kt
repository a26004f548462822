package cameraconfig

interface CameraDetails {
    /** The observable camera state. */
    fun cameraState(): Any?

    /** The observable zoom state. */
    fun zoomState(): Any?
}
