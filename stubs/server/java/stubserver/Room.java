// Stand-in for the app's exam-room WebSocket server (URLUtils.SOCKET, port P+1): keeps every message and acknowledges it.
package stubserver;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

class Room extends WebSocketServer {
    private final StubServer s;
    private final CountDownLatch up = new CountDownLatch(1);

    Room(StubServer s, int port) throws InterruptedException {
        super(new InetSocketAddress(StubServer.LOOP, port));
        this.s = s;
        setReuseAddr(true);
        start();
        up.await(10, TimeUnit.SECONDS);
    }

    @Override
    public void onOpen(WebSocket c, ClientHandshake h) {
        c.setAttachment(h.getResourceDescriptor());
        s.roomMessages.add(StubServer.map("path", h.getResourceDescriptor(), "opCode", "open"));
    }

    @Override
    public void onMessage(WebSocket c, String text) {
        Map<String, Object> m;
        try {
            m = StubServer.params(text);
        } catch (Exception e) {
            m = StubServer.map("content", text);
        }
        m.put("path", c.getAttachment());
        s.roomMessages.add(m);
        c.send(StubServer.GSON.toJson(StubServer.map("opCode", m.get("opCode"), "roomNum", m.get("roomNum"), "msg", "ok")));
    }

    @Override
    public void onClose(WebSocket c, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket c, Exception e) {
        e.printStackTrace();
    }

    @Override
    public void onStart() {
        up.countDown();
    }
}
