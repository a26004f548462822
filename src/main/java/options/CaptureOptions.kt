package options

import android.hardware.camera2.CaptureRequest

/** Capture options by option name. */
class CaptureOptions(private val values: Map<String, Any?>) {
    /** The stored value, or [default] when [option] is not set. */
    fun retrieveOption(option: String, default: Any?): Any? = if (option in values) values[option] else default

    companion object {
        @JvmStatic
        fun createOption(key: CaptureRequest.Key<*>) = "camera2.captureRequest.option." + key.name
    }
}
