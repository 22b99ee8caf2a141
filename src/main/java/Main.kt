import Channels.Emergency
import Interop.DelMessage
import Interop.PostMessage
import Interop.UpdMessage
import seekdasky.kWebSocket.Server

// Starts the WebSocket server (first argument, default 8080) and its interop port (second, default 8081).
fun main(args: Array<String>) {
    // A port argument that is not a number throws before anything listens.
    val server = Server(args.getOrNull(0)?.toInt() ?: 8080, args.getOrNull(1)?.toInt() ?: 8081)
    val emergencyController = Emergency(server)

    // All three listeners share one controller, so updates and deletes find posted messages.
    server.addInteropListener(PostMessage(emergencyController))
    server.addInteropListener(UpdMessage(emergencyController))
    server.addInteropListener(DelMessage(emergencyController))

    server.start()
}
