// Stand-in for the kWebSocket library, which no registry serves: only the members this project calls.
package seekdasky.kWebSocket

// One message that a local program wrote to the interop port.
class InteropEvent(text: String) {
    val message = Message(text)

    class Message(val string: String)
}
