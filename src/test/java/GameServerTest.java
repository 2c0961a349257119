/*
 * Drives GameServer over real sockets with the client's wire format. Each request is an int
 * command, an int payload length and the payload; each reply repeats the command, then carries its
 * own length and payload. The server runs on a background thread for the whole class and keeps its
 * data between tests, so each test uses its own names. A Client is one socket, and login belongs
 * to the connection, so a new Client starts logged out.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import server.GameServer;

public class GameServerTest {

	private static GameServer server;

	@BeforeClass
	public static void start() throws IOException {
		server = new GameServer(0);
		new Thread(new Runnable() {
			public void run() {
				server.serve();
			}
		}).start();
	}

	@AfterClass
	public static void stop() throws IOException {
		server.close();
	}

	/** One client connection; call writes a frame (String as UTF, Integer, Byte, Boolean) and reads the reply. */
	static final class Client {
		final Socket socket;
		final DataInputStream in;
		final DataOutputStream out;

		Client() throws IOException {
			socket = new Socket("127.0.0.1", server.port());
			in = new DataInputStream(socket.getInputStream());
			// Buffered so the header and payload go out together on one flush.
			out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
		}

		DataInputStream call(int cmd, Object... fields) throws IOException {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream payload = new DataOutputStream(bytes);
			for (Object f : fields) {
				if (f instanceof String) {
					payload.writeUTF((String) f);
				} else if (f instanceof Integer) {
					payload.writeInt((Integer) f);
				} else if (f instanceof Byte) {
					payload.writeByte((Byte) f);
				} else {
					// Any other field must be a Boolean, or the cast fails.
					payload.writeBoolean((Boolean) f);
				}
			}
			out.writeInt(cmd);
			out.writeInt(bytes.size());
			bytes.writeTo(out);
			out.flush();
			// The reply repeats the command before its length.
			assertEquals(cmd, in.readInt());
			byte[] reply = new byte[in.readInt()];
			in.readFully(reply);
			return new DataInputStream(new ByteArrayInputStream(reply));
		}

		/** Logs in (registering) and returns the account id. */
		int login(String name, String password) throws IOException {
			DataInputStream r = call(1, name, password);
			assertEquals(1, r.readByte());
			return r.readInt();
		}

		byte create(int account, String name) throws IOException {
			// The three bytes after the name come back in the role list as 1, 0 and 2.
			return call(16, account, name, (byte) 1, (byte) 0, (byte) 2).readByte();
		}

		int createId(int account, String name) throws IOException {
			DataInputStream r = call(16, account, name, (byte) 1, (byte) 0, (byte) 2);
			assertEquals(1, r.readByte());
			return r.readInt();
		}
	}

	@Test
	public void loginRegistersThenChecksPasswordAndAcceptsTheAccountId() throws IOException {
		Client c = new Client();
		// The first login of an unknown name registers it, replying with status 1, the new id, the
		// name and account type 0.
		DataInputStream r = c.call(1, "ann", "pw");
		assertEquals(1, r.readByte());
		int id = r.readInt();
		assertEquals("ann", r.readUTF());
		assertEquals(0, r.readByte());
		r = c.call(1, "ann", "bad");
		assertEquals(0, r.readByte());
		assertEquals("Sai m\u1eadt kh\u1ea9u", r.readUTF());
		assertEquals(id, new Client().login("ann", "pw"));
		// A numeric name is taken as the account id and logs into the same account.
		r = new Client().call(1, String.valueOf(id), "pw");
		assertEquals(1, r.readByte());
		assertEquals(id, r.readInt());
		assertEquals("ann", r.readUTF());
		// A name starting with vip gets account type 1.
		r = c.call(1, "vipann", "x");
		assertEquals(1, r.readByte());
		r.readInt();
		r.readUTF();
		assertEquals(1, r.readByte());
	}

	@Test
	public void createChecksNameLengthCharactersUniquenessAndRoleCount() throws IOException {
		Client c = new Client();
		// Before login the role list is refused with 0.
		assertEquals(0, c.call(20, false).readByte());
		int id = c.login("cara", "pw");
		// Another account's id, an empty name or a seven-letter name give 0; a space gives 5, a
		// taken name 4, and a fifth role 3 once four exist.
		assertEquals(0, c.create(id + 1, "cr1"));
		assertEquals(0, c.create(id, ""));
		assertEquals(0, c.create(id, "abcdefg"));
		assertEquals(5, c.create(id, "a b"));
		int first = c.createId(id, "cr1");
		assertEquals(4, c.create(id, "cr1"));
		c.createId(id, "Cr2");
		c.createId(id, "cr3");
		c.createId(id, "cr4");
		assertEquals(3, c.create(id, "cr5"));

		DataInputStream r = c.call(20, false);
		assertEquals(1, r.readByte());
		// Four roles follow; the first two are checked field by field.
		assertEquals(4, r.readByte());
		for (int i = 0; i < 2; i++) {
			assertEquals(first + i, r.readInt());
			assertEquals(i == 0 ? "cr1" : "Cr2", r.readUTF());
			// The third string is an id line for cr1 and the needs-rename text for Cr2, which is
			// also the role whose boolean below is set.
			assertEquals(i == 0 ? "M\u00e3 s\u1ed1 " + first : "C\u1ea7n \u0111\u1ed5i t\u00ean", r.readUTF());
			assertEquals(1, r.readShort());
			assertEquals(1, r.readByte());
			assertEquals(0, r.readByte());
			assertEquals(2, r.readByte());
			assertEquals(i == 1, r.readBoolean());
			assertEquals("2", r.readUTF());
		}

		// Eight templates, each with class t/2, gender t%2 and animation name t, so template 5 is
		// class 2, gender 1.
		r = c.call(18);
		assertEquals(1, r.readByte());
		assertEquals(8, r.readByte());
		for (int t = 0; t < 8; t++) {
			assertEquals(t / 2, r.readByte());
			assertEquals(t % 2, r.readByte());
			assertEquals(String.valueOf(t), r.readUTF());
		}
		// Two zero bytes end the template reply.
		assertEquals(0, r.readByte());
		assertEquals(0, r.readByte());
	}

	@Test
	public void deleteConfirmationDependsOnAccountType() throws IOException {
		Client c = new Client();
		int id = c.login("dan", "pw");
		int role = c.createId(id, "dr1");
		DataInputStream r = c.call(22, role, "yes");
		// Any text other than "delete" gets code 101 and a hint naming the word.
		assertEquals(101, r.readByte() & 0xff);
		assertTrue(r.readUTF().contains("delete"));
		assertEquals(1, c.call(22, role, "delete").readByte());
		// Deleting the same role again gives 0 because it is gone.
		assertEquals(0, c.call(22, role, "delete").readByte());

		Client vip = new Client();
		int vipId = vip.login("vipdan", "s3");
		role = vip.createId(vipId, "dr2");
		// c cannot delete the vip account's role; the owner gets 2 for the word and 1 for its own
		// password.
		assertEquals(0, c.call(22, role, "delete").readByte());
		assertEquals(2, vip.call(22, role, "delete").readByte());
		assertEquals(1, vip.call(22, role, "s3").readByte());
		r = vip.call(20, false);
		assertEquals(1, r.readByte());
		// The vip account's list then holds no roles.
		assertEquals(0, r.readByte());
	}

	@Test
	public void renameCodesClearNeedsRenameAndEnterUsesTheNewName() throws IOException {
		Client c = new Client();
		int id = c.login("eve", "pw");
		int role = c.createId(id, "Eve1");
		c.createId(id, "ev2");
		// Rename gives -1 for an empty or seven-letter name, -2 for a bad character and -3 for
		// another role's name; changing only the case of its own name is accepted.
		assertEquals(-1, c.call(303, role, "").readByte());
		assertEquals(-1, c.call(303, role, "eveeeee").readByte());
		assertEquals(-2, c.call(303, role, "e-1").readByte());
		assertEquals(-3, c.call(303, role, "ev2").readByte());
		assertEquals(1, c.call(303, role, "eve1").readByte());
		DataInputStream r = c.call(20, false);
		// Skips the status and count bytes and the first role's int id.
		r.skipBytes(2 + 4);
		assertEquals("eve1", r.readUTF());
		assertEquals("M\u00e3 s\u1ed1 " + role, r.readUTF());
		// Skips the short and three bytes before needsRename, which the rename cleared.
		r.skipBytes(2 + 3);
		assertEquals(false, r.readBoolean());

		r = c.call(24, role);
		assertEquals(1, r.readByte());
		assertEquals("eve1", r.readUTF());
		assertEquals(1, r.readByte());
		assertEquals(1, r.readShort());
		// A new connection is not logged in, so enter gives 0.
		assertEquals(0, new Client().call(24, role).readByte());
	}

	@Test
	public void cardNeedsTwelveToFifteenDigitsAndWorksOnce() throws IOException {
		Client c = new Client();
		// Before login a card is refused.
		assertEquals(0, c.call(470, "123456789012").readByte());
		c.login("fay", "pw");
		// Eleven digits, a letter or sixteen digits are refused.
		assertEquals(0, c.call(470, "12345678901").readByte());
		assertEquals(0, c.call(470, "12345678901a").readByte());
		assertEquals(0, c.call(470, "1234567890123456").readByte());
		DataInputStream r = c.call(470, "123456789012");
		assertEquals(1, r.readByte());
		assertTrue(r.readUTF().contains("+10000 xu, s\u1ed1 d\u01b0 10000 xu"));
		r = c.call(470, "123456789012");
		assertEquals(0, r.readByte());
		assertEquals("Th\u1ebb \u0111\u00e3 \u0111\u01b0\u1ee3c s\u1eed d\u1ee5ng", r.readUTF());
		// A thirteen-digit card earns 20000, bringing the balance to 30000.
		r = c.call(470, "1234567890123");
		assertEquals(1, r.readByte());
		assertTrue(r.readUTF().contains("+20000 xu, s\u1ed1 d\u01b0 30000 xu"));
	}
}
