/*
 * Holds one chat message with author, text, location and id, and turns it into a JSON object.
 */
package Collections

import org.json.JSONObject

class Message {

    var user = ""
    var message = ""
    var timestamp: Long = 0
    var location: List<Float> = mutableListOf()
    var id = ""

    /**
     * Stamps creation time in whole Unix seconds, dropping milliseconds.
     */
    init {
       timestamp = System.currentTimeMillis() / 1000
    }

    fun toJSON(): JSONObject {
        val jsonMessage = JSONObject()

        jsonMessage.put("user", this.user)
        jsonMessage.put("message", this.message)
        jsonMessage.put("timestamp", this.timestamp)
        jsonMessage.put("location", this.location)

        return jsonMessage
    }

}
