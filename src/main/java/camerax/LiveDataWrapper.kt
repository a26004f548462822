/*
 * Pairs an observable value with the LiveDataType that names it.
 */
package camerax

class LiveDataWrapper(val liveData: Any?, val type: LiveDataType)
