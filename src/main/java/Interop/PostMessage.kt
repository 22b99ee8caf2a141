/*
 * Turns a PostMessage interop event into a Message and hands it to the Emergency controller to
 * dispatch as an add on the named channel. filter selects events by their operation field;
 * processEvent reads location, text, username and id from the same JSON body. Any missing key or
 * bad value is caught and printed, and the event is dropped.
 */
package Interop

import Channels.Emergency
import Collections.Message
import org.json.JSONObject
import seekdasky.kWebSocket.InteropEvent
import seekdasky.kWebSocket.Listeners.InteropListener

class PostMessage(val emergencyController: Emergency): InteropListener{

    override fun filter(e: InteropEvent): Boolean {

        val message = JSONObject(e.message.string)

        return message.has("operation") && message.getString("operation") == "PostMessage"
    }

    override fun processEvent(e: InteropEvent) {

        try{

            val message = JSONObject(e.message.string)

            // JSON numbers come back as Double or Int depending on whether they have a fraction,
            // e.g. 45.5 versus 45, so the Double cast is tried first with Int as the fallback;
            // other number types fail both and drop the event.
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
            newMessage.timestamp = System.currentTimeMillis()/1000

            // The Message is built before this check, so non-Emergency events are parsed and then
            // discarded.
            if(message.getString("channelType") == "Emergency"){

                emergencyController.manuallyDispatchMessage(
                    channelName = message.getString("channelName"),
                    message = newMessage,
                    operation = "add"
                )

            }


        }catch(ex: Exception){ex.printStackTrace()}

    }

}
