// Stand-in for the kWebSocket library, which no registry serves: only the members this project calls.
// The WebSocket protocol is handed on to Java-WebSocket.
package seekdasky.kWebSocket

import org.java_websocket.WebSocket
import org.java_websocket.handshake.ClientHandshake
import org.java_websocket.server.WebSocketServer
import seekdasky.kWebSocket.Listeners.InteropListener
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import kotlin.concurrent.thread

// A WebSocket server on port, and an interop port on the loopback address where a local program
// writes messages over plain TCP, one per line.
class Server(port: Int, private val interopPort: Int) {

    private val interopListeners = CopyOnWriteArrayList<InteropListener>()
    private val started = CountDownLatch(1)

    private val webSocket = object : WebSocketServer(InetSocketAddress(port)) {
        override fun onOpen(conn: WebSocket, handshake: ClientHandshake) {}
        override fun onClose(conn: WebSocket, code: Int, reason: String, remote: Boolean) {}
        override fun onMessage(conn: WebSocket, message: String) {}
        override fun onError(conn: WebSocket?, ex: Exception) { ex.printStackTrace() }
        override fun onStart() { started.countDown() }
    }

    // The connected clients, each with the path it connected to (ws://host:port/<path>).
    val clients: List<Client> get() = webSocket.connections.map(::Client)

    fun addInteropListener(listener: InteropListener) {
        interopListeners.add(listener)
    }

    // Returns once both ports are listening.
    fun start() {
        val interop = ServerSocket(interopPort, 50, InetAddress.getLoopbackAddress())
        thread {
            while (true) {
                val socket = interop.accept()
                thread { socket.use { it.getInputStream().bufferedReader().forEachLine(::dispatch) } }
            }
        }
        webSocket.start()
        started.await()
    }

    @Synchronized
    private fun dispatch(line: String) {
        val event = InteropEvent(line)
        for (listener in interopListeners) {
            try {
                if (listener.filter(event)) listener.processEvent(event)
            } catch (ex: Exception) {
                System.err.println("Interop listener ${listener.javaClass.name} failed: $ex")
            }
        }
    }

    class Client(private val socket: WebSocket) {
        val path: String get() = socket.resourceDescriptor

        fun send(text: String) = socket.send(text)
    }
}
