/*
 * Starts the program once through main on two free ports. Each test then joins a WebSocket client
 * to its own channel path, writes JSON lines to the interop port and checks the frames that client
 * receives. Every test uses a different channel name, so frames written by other tests never reach
 * its client. The last test checks Stack by itself, without the server.
 */
import Collections.Stack
import org.java_websocket.client.WebSocketClient
import org.java_websocket.handshake.ServerHandshake
import org.json.JSONObject
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import java.io.Writer
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URI
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

// Runs the program through its main, writes lines to its interop port and reads what joined clients receive.
class EmergencyTest {

    /**
     * Connecting in init means the client has joined before the test writes any line, and frames
     * that arrive are queued for next.
     */
    class Joined(channelName: String) : WebSocketClient(URI("ws://localhost:$webSocketPort/$channelName")) {
        private val frames = LinkedBlockingQueue<String>()

        init { connectBlocking() }

        /**
         * Waits up to five seconds and fails the test if no frame arrives, so a missing broadcast
         * shows up as an error instead of a hang.
         */
        fun next() = JSONObject(frames.poll(5, TimeUnit.SECONDS) ?: error("no frame arrived"))

        // The next frame, its timestamp left out, is the one given.
        fun expect(frame: String) {
            val actual = next().apply { getJSONObject("message").remove("timestamp") }
            // similar ignores key order, and the actual frame is shown when the two differ.
            assertTrue(JSONObject(frame).similar(actual), "$actual")
        }

        override fun onMessage(message: String) { frames.add(message) }
        override fun onOpen(handshake: ServerHandshake) {}
        override fun onClose(code: Int, reason: String, remote: Boolean) {}
        override fun onError(ex: Exception) {}
    }

    companion object {
        /**
         * The port is free when it is picked, but the probe socket is closed before the server
         * binds it.
         */
        private val webSocketPort = freePort()
        private lateinit var interop: Writer

        private fun freePort() = ServerSocket(0).use { it.localPort }

        @BeforeAll @JvmStatic
        fun start() {
            val interopPort = freePort()
            // main returns only after both ports are listening, because Server.start waits for
            // them, so the socket below can connect.
            main(arrayOf("$webSocketPort", "$interopPort"))
            // One connection serves every test, and its lines are handled in the order they are
            // written.
            interop = Socket(InetAddress.getLoopbackAddress(), interopPort).getOutputStream().bufferedWriter()
        }
    }

    private fun write(line: String) {
        interop.write(line + "\n")
        interop.flush()
    }

    // A line with every key the listeners read; set replaces keys, and a null leaves one out.
    private fun write(operation: String, channelName: String, id: String, vararg set: Pair<String, Any?>) = write(JSONObject(
        mapOf("operation" to operation, "channelType" to "Emergency", "channelName" to channelName, "id" to id,
            "message" to "$operation $id", "username" to "ann", "location" to listOf(1, 2)) + set).toString())

    @Test
    fun addSendsTheMessageWithWholeAndFractionalCoordinates() {
        val client = Joined("add")
        // The location 48.85 and 2 checks that fractional and whole coordinates both come back as
        // given.
        write("PostMessage", "add", "a1", "location" to listOf(48.85, 2))

        client.expect("""{"operation": "add", "id": "a1",
            "message": {"user": "ann", "message": "PostMessage a1", "location": [48.85, 2]}}""")
    }

    @Test
    fun updateSendsTheNewMessage() {
        val client = Joined("update")
        write("PostMessage", "update", "u1")
        write("UpdMessage", "update", "u1", "location" to listOf(3, 4.5))

        // Takes the add frame first, so expect sees the update frame.
        assertEquals("add", client.next().getString("operation"))
        client.expect("""{"operation": "update", "id": "u1",
            "message": {"user": "ann", "message": "UpdMessage u1", "location": [3, 4.5]}}""")
    }

    @Test
    fun deleteSendsTheId() {
        val client = Joined("delete")
        write("PostMessage", "delete", "d1")
        write("DelMessage", "delete", "d1")

        assertEquals("add", client.next().getString("operation"))
        // The delete frame carries the message as it was stored, so its text still comes from the
        // PostMessage line.
        client.expect("""{"operation": "delete", "id": "d1",
            "message": {"user": "ann", "message": "PostMessage d1", "location": [1, 2]}}""")
    }

    @Test
    fun onlyTheChannelsClientsReceive() {
        val client = Joined("north")
        val other = Joined("south")
        write("PostMessage", "north", "n1")
        write("PostMessage", "south", "s1")

        // Each client's first frame must be its own channel's, so a frame from the other channel
        // would fail here.
        assertEquals("n1", client.next().getString("id"))
        assertEquals("s1", other.next().getString("id"))
    }

    @Test
    fun badLinesAndUnknownIdsSendNothingAndTheNextLineIsHandled() {
        val client = Joined("bad")
        write("not json")
        write("PostMessage", "bad", "b1", "channelType" to "Police")
        write("PostMessage", "bad", "b2", "username" to null)
        write("UpdMessage", "bad", "nobody")
        write("DelMessage", "bad", "nobody")
        write("PostMessage", "bad", "b3")

        // The first frame must be b3, so none of the five lines before it may send anything, and
        // the reader must keep going after them.
        assertEquals("b3", client.next().getString("id"))
    }

    @Test
    fun stackDropsItsOldestItemWhenFull() {
        val stack = Stack<Int>(2)
        listOf(1, 2, 3).forEach(stack::push)

        // With a capacity of 2, pushing 1, 2 and 3 is expected to drop 1 and leave [2, 3].
        assertEquals(listOf(2, 3), stack.toList())
    }
}
