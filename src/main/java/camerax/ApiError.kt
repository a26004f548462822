/*
 * A runtime exception that carries a code, an optional message and details; the message is also
 * the exception's own message.
 */
package camerax

class ApiError(val code: String, val errorMessage: String?, val details: Any?) : RuntimeException(errorMessage)
