/*
 * Listens for interop events whose JSON body has operation DelMessage and, for Emergency channels,
 * asks the Emergency controller to delete the message with the given id; filter and processEvent
 * each parse the body separately.
 */
package Interop

import Channels.Emergency
import org.json.JSONObject
import seekdasky.kWebSocket.InteropEvent
import seekdasky.kWebSocket.Listeners.InteropListener

class DelMessage(val emergencyController: Emergency): InteropListener {


    override fun filter(e: InteropEvent): Boolean {

        val message = JSONObject(e.message.string)

        return message.has("operation") && message.getString("operation") == "DelMessage"
    }

    override fun processEvent(e: InteropEvent) {

        try{

            val message = JSONObject(e.message.string)

            // Other channel types are ignored; a missing key throws and is caught below.
            if(message.getString("channelType") == "Emergency"){

                emergencyController.deleteMessage(message.getString("id"))

            }


        }catch(ex: Exception){ex.printStackTrace()}

    }


}
