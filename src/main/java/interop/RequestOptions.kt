/*
 * Holds a set of CaptureOptions as the request's config.
 */
package interop

import options.CaptureOptions

class RequestOptions(val config: CaptureOptions)
