/*
 * Gives access to a camera's CameraDetails through getInfo.
 */
package camera

import cameraconfig.CameraDetails

interface CameraHandle {
    fun getInfo(): CameraDetails
}
