/*
 * Tells which observable state a LiveDataWrapper carries: camera state or zoom state.
 */
package camerax

enum class LiveDataType { CAMERA_STATE, ZOOM_STATE }
