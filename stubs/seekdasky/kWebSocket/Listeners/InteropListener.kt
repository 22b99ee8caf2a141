// Stand-in for the kWebSocket library, which no registry serves: only the members this project calls.
package seekdasky.kWebSocket.Listeners

import seekdasky.kWebSocket.InteropEvent

interface InteropListener {
    fun filter(e: InteropEvent): Boolean
    fun processEvent(e: InteropEvent)
}
