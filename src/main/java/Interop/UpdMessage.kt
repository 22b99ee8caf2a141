/*
 * Handles UpdMessage interop events: for Emergency channels it rebuilds a Message from the event's
 * JSON body and passes the whole message, id included, to the Emergency controller's
 * updateMessage. Fields are read only after the channel check, so other channel types skip the
 * location and field parsing. Any exception, from a bad body, a missing key or an unexpected
 * number type, is printed and the event is dropped.
 */
package Interop

import Channels.Emergency
import Collections.Message
import org.json.JSONObject
import seekdasky.kWebSocket.InteropEvent
import seekdasky.kWebSocket.Listeners.InteropListener

class UpdMessage(val emergencyController: Emergency): InteropListener {


    override fun filter(e: InteropEvent): Boolean {
        val message = JSONObject(e.message.string)

        return message.has("operation") && message.getString("operation") == "UpdMessage"
    }

    override fun processEvent(e: InteropEvent) {
        try{

            val message = JSONObject(e.message.string)

            if(message.getString("channelType") == "Emergency"){

                val lat: Float = try {
                    (message.getJSONArray("location").get(0) as Double).toFloat()
                }catch (ex: Exception){
                    (message.getJSONArray("location").get(0) as Int).toFloat()
                }

                val lng: Float = try {
                    (message.getJSONArray("location").get(1) as Double).toFloat()
                }catch (ex: Exception){
                    (message.getJSONArray("location").get(1) as Int).toFloat()
                }

                val location: MutableList<Float> = mutableListOf(lat, lng)

                val newMessage = Message()
                newMessage.location = location
                newMessage.message = message.getString("message")
                newMessage.user = message.getString("username")
                newMessage.id = message.getString("id")
                // The timestamp is set to now in seconds, not read from the event.
                newMessage.timestamp = System.currentTimeMillis()/1000

                emergencyController.updateMessage(newMessage)

            }


        }catch(ex: Exception){ex.printStackTrace()}
    }

}
