/*
 * Handles a message and passes the result to a Reply callback.
 */
package messaging

import crypto.Reply

interface MessageHandler {
    fun handleMessage(message: Any?, callback: Reply)
}
