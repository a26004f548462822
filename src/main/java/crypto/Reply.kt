/*
 * Callback that receives a single result value, which may be null.
 */
package crypto

interface Reply {
    fun reply(reply: Any?)
}
