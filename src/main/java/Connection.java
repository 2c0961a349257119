import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * The link to the game server. Frames both ways are int cmd, int length, then the payload. The
 * first send starts a session thread that opens Game.serverAddress(), writes the frames sent
 * meanwhile and then reads replies into a queue; later sends write on the caller's thread.
 * dispatch() hands the queued replies to the game on the UI thread. A failed open or a lost link
 * queues LOST once and ends the session; the next send opens a new one.
 */
public final class Connection implements Runnable {

	public static final int LOST = -1;

	private final Game game;
	private final Vector pending = new Vector();
	private final Vector replies = new Vector();
	private Thread session;
	private StreamConnection link;
	private DataOutputStream out;

	public Connection(Game game) {
		this.game = game;
	}

	public void send(int cmd, byte[] payload) {
		ByteArrayOutputStream frame = new ByteArrayOutputStream(8 + payload.length);
		DataOutputStream data = new DataOutputStream(frame);
		try {
			data.writeInt(cmd);
			data.writeInt(payload.length);
			data.write(payload);
		} catch (IOException e) {
		}
		DataOutputStream o;
		Thread s;
		synchronized (this) {
			if (out == null) {
				pending.addElement(frame.toByteArray());
				if (session == null) {
					session = new Thread(this);
					session.start();
				}
				return;
			}
			o = out;
			s = session;
		}
		try {
			o.write(frame.toByteArray());
			o.flush();
		} catch (IOException e) {
			queue(s, LOST, new byte[0]);
		}
	}

	public void dispatch() {
		while (true) {
			Object[] reply;
			synchronized (this) {
				if (replies.isEmpty()) {
					return;
				}
				reply = (Object[]) replies.elementAt(0);
				replies.removeElementAt(0);
			}
			game.input.setData((byte[]) reply[1]);
			game.onReply(((Integer) reply[0]).intValue());
		}
	}

	public synchronized void close() {
		replies.removeAllElements();
		end();
	}

	public void run() {
		Thread me = Thread.currentThread();
		StreamConnection c = null;
		DataInputStream i = null;
		DataOutputStream o = null;
		try {
			c = (StreamConnection) Connector.open(Game.serverAddress());
			i = c.openDataInputStream();
			o = c.openDataOutputStream();
			synchronized (this) {
				if (session != me) {
					return;
				}
				for (int k = 0; k < pending.size(); k++) {
					o.write((byte[]) pending.elementAt(k));
				}
				o.flush();
				pending.removeAllElements();
				link = c;
				out = o;
			}
			while (true) {
				int cmd = i.readInt();
				byte[] payload = new byte[i.readInt()];
				i.readFully(payload);
				queue(me, cmd, payload);
			}
		} catch (Throwable e) {
			queue(me, LOST, new byte[0]);
		} finally {
			try {
				if (i != null) {
					i.close();
				}
				if (o != null) {
					o.close();
				}
				if (c != null) {
					c.close();
				}
			} catch (IOException e) {
			}
		}
	}

	private synchronized void queue(Thread from, int cmd, byte[] payload) {
		if (session != from) {
			return;
		}
		replies.addElement(new Object[] { new Integer(cmd), payload });
		if (cmd == LOST) {
			end();
		}
	}

	private void end() {
		session = null;
		pending.removeAllElements();
		try {
			if (out != null) {
				out.close();
			}
			if (link != null) {
				link.close();
			}
		} catch (IOException e) {
		}
		out = null;
		link = null;
	}
}
