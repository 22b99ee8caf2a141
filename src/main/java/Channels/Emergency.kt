/*
 * Keeps a message stack per channel name, created on the first add, and sends each add, update or
 * delete as a JSON frame with the operation, the id and the message to every WebSocket client
 * whose path is /<channelName>.
 */
package Channels

import Collections.Message
import Collections.Stack
import org.json.JSONObject
import seekdasky.kWebSocket.Server

// Emergency channels: each keeps its recent messages, and every change is sent to the web clients
// that joined it by opening a WebSocket to /<channelName>.
class Emergency(val server: Server) {

    private val channels = HashMap<String, Stack<Message>>()

    /**
     * Only "add" stores the message. Any other operation just broadcasts, so callers change the
     * stack before they call this.
     */
    fun manuallyDispatchMessage(channelName: String, message: Message, operation: String) {
        if (operation == "add") {
            channels.getOrPut(channelName) { Stack(STACK_SIZE) }.push(message)
        }

        val frame = JSONObject()
        frame.put("operation", operation)
        frame.put("id", message.id)
        frame.put("message", message.toJSON())

        val text = frame.toString()
        // Clients are matched by exact path, so a client on /north gets no frame sent for south.
        server.clients.filter { it.path == "/$channelName" }.forEach { it.send(text) }
    }

    fun updateMessage(message: Message) {
        for ((channelName, stack) in channels) {
            val index = stack.items.indexOfFirst { it.id == message.id }
            if (index >= 0) {
                stack.items[index] = message
                manuallyDispatchMessage(channelName, message, "update")
                // Returns after the first channel that holds the id. An id that no channel holds
                // sends nothing.
                return
            }
        }
    }

    fun deleteMessage(id: String) {
        for ((channelName, stack) in channels) {
            val message = stack.items.find { it.id == id } ?: continue
            stack.remove(message)
            manuallyDispatchMessage(channelName, message, "delete")
            return
        }
    }

    companion object {
        const val STACK_SIZE = 50
    }
}
