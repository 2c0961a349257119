package server;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the game's server, for running and testing the client: not the real server.
 * Start: java -cp target/classes server.GameServer PORT (listens on 127.0.0.1:PORT, port 0 picks
 * a free one). Frames both ways: int cmd, int length, payload; each reply carries the request's
 * cmd. Everything is kept in memory and lost on exit. The rules:
 * - Login (1): an unknown account name is registered on its first login with the password
 *   given; a known one must match it. The numeric account id is accepted as the account name.
 *   Account ids start at 1001. Accounts whose name starts with "vip" are type 1, others type 0.
 * - Every other command but templates (18) acts for the account logged in on the same connection.
 * - Role names (create 16, rename 303): 1 to 6 characters, only ASCII letters, digits and '_',
 *   unique among all roles (exact comparison). Create answers 0 for an empty or too long name,
 *   another account's id or a class/gender/country out of range, 5 for other characters, 4 for a
 *   taken name, 3 when the account has 4 roles already; rename answers -1, -2, -3 for the same.
 * - A role created with an uppercase letter in its name is marked needsRename; a successful
 *   rename clears the mark.
 * - Delete (22): type 0 accounts confirm with exactly "delete", type 1 with their password.
 * - Templates (18): class 0..3 x gender 0..1, animation id from ANIMS; the default country is the
 *   one with the fewest roles (lowest index on a tie), the default class 0.
 * - Card (470): 12 to 15 digits, each card number accepted once. Its value follows its length:
 *   12 digits 10000 xu, 13: 20000, 14: 50000, 15: 100000; the account's balance adds up.
 * A role's info text is "Cần đổi tên" while it needs a rename, otherwise "Mã số " and its id.
 */
public final class GameServer {

	/** Animation resource id of each creation template, index class * 2 + gender. */
	static final String[] ANIMS = { "0", "1", "2", "3", "4", "5", "6", "7" };
	static final int CLASSES = 4, GENDERS = 2, COUNTRIES = 3, MAX_ROLES = 4, MAX_NAME = 6;
	static final int[] CARD_VALUES = { 10000, 20000, 50000, 100000 };

	static final class Account {
		int id, type, balance;
		String name, password;
	}

	static final class Role {
		int id, accountId, level = 1;
		String name, anim;
		byte roleClass, gender, country;
		boolean needsRename;
	}

	private final ServerSocket socket;
	private final Map<String, Account> accounts = new HashMap<String, Account>();
	private final Map<Integer, Role> roles = new LinkedHashMap<Integer, Role>();
	private final Set<String> usedCards = new HashSet<String>();
	private final Set<Socket> clients = new HashSet<Socket>();
	private int nextAccountId = 1001, nextRoleId = 1;

	public GameServer(int port) throws IOException {
		socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
	}

	public int port() {
		return socket.getLocalPort();
	}

	public static void main(String[] args) throws IOException {
		GameServer server = new GameServer(Integer.parseInt(args[0]));
		System.out.println("listening on 127.0.0.1:" + server.port());
		server.serve();
	}

	/** Accepts clients until close(), one thread each. */
	public void serve() {
		while (!socket.isClosed()) {
			try {
				final Socket client = socket.accept();
				synchronized (clients) {
					clients.add(client);
				}
				new Thread(new Runnable() {
					public void run() {
						talk(client);
					}
				}).start();
			} catch (IOException e) {
				return;
			}
		}
	}

	/** Stops listening and drops every client. */
	public void close() throws IOException {
		socket.close();
		synchronized (clients) {
			for (Socket client : clients) {
				client.close();
			}
		}
	}

	private void talk(Socket client) {
		Account[] login = new Account[1];
		try {
			DataInputStream in = new DataInputStream(client.getInputStream());
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(client.getOutputStream()));
			while (true) {
				int cmd = in.readInt();
				byte[] payload = new byte[in.readInt()];
				in.readFully(payload);
				ByteArrayOutputStream reply = new ByteArrayOutputStream();
				boolean known;
				synchronized (this) {
					known = answer(cmd, new DataInputStream(new ByteArrayInputStream(payload)),
							new DataOutputStream(reply), login);
				}
				if (!known) {
					System.err.println("unknown command " + cmd);
					continue;
				}
				out.writeInt(cmd);
				out.writeInt(reply.size());
				reply.writeTo(out);
				out.flush();
			}
		} catch (IOException e) {
			try {
				client.close();
			} catch (IOException ignored) {
			}
			synchronized (clients) {
				clients.remove(client);
			}
		}
	}

	/** Writes the reply to one request; login[0] is the client's logged-in account. */
	private boolean answer(int cmd, DataInputStream in, DataOutputStream out, Account[] login) throws IOException {
		Account me = login[0];
		switch (cmd) {
		case 1: {
			String name = in.readUTF(), password = in.readUTF();
			if (name.length() == 0 || password.length() == 0) {
				out.writeByte(0);
				out.writeUTF("T\u00e0i kho\u1ea3n ho\u1eb7c m\u1eadt kh\u1ea9u tr\u1ed1ng");
				return true;
			}
			Account a = findAccount(name);
			if (a == null) {
				a = new Account();
				a.id = nextAccountId++;
				a.name = name;
				a.password = password;
				a.type = name.startsWith("vip") ? 1 : 0;
				accounts.put(name, a);
			} else if (!a.password.equals(password)) {
				out.writeByte(0);
				out.writeUTF("Sai m\u1eadt kh\u1ea9u");
				return true;
			}
			login[0] = a;
			out.writeByte(1);
			out.writeInt(a.id);
			out.writeUTF(a.name);
			out.writeByte(a.type);
			return true;
		}
		case 20: {
			in.readBoolean();
			if (me == null) {
				out.writeByte(0);
				return true;
			}
			List<Role> own = rolesOf(me);
			out.writeByte(1);
			out.writeByte(own.size());
			for (Role r : own) {
				out.writeInt(r.id);
				out.writeUTF(r.name);
				out.writeUTF(info(r));
				out.writeShort(r.level);
				out.writeByte(r.roleClass);
				out.writeByte(r.gender);
				out.writeByte(r.country);
				out.writeBoolean(r.needsRename);
				out.writeUTF(r.anim);
			}
			return true;
		}
		case 18: {
			out.writeByte(1);
			out.writeByte(CLASSES * GENDERS);
			for (int c = 0; c < CLASSES; c++) {
				for (int g = 0; g < GENDERS; g++) {
					out.writeByte(c);
					out.writeByte(g);
					out.writeUTF(ANIMS[c * 2 + g]);
				}
			}
			int[] count = new int[COUNTRIES];
			for (Role r : roles.values()) {
				count[r.country]++;
			}
			int country = 0;
			for (int c = 1; c < COUNTRIES; c++) {
				if (count[c] < count[country]) {
					country = c;
				}
			}
			out.writeByte(country);
			out.writeByte(0);
			return true;
		}
		case 16: {
			int accountId = in.readInt();
			String name = in.readUTF();
			byte roleClass = in.readByte(), gender = in.readByte(), country = in.readByte();
			int code = nameCode(name);
			if (me == null || me.id != accountId || code == -1 || roleClass < 0 || roleClass >= CLASSES
					|| gender < 0 || gender >= GENDERS || country < 0 || country >= COUNTRIES) {
				out.writeByte(0);
			} else if (code == -2) {
				out.writeByte(5);
			} else if (code == -3) {
				out.writeByte(4);
			} else if (rolesOf(me).size() >= MAX_ROLES) {
				out.writeByte(3);
			} else {
				Role r = new Role();
				r.id = nextRoleId++;
				r.accountId = me.id;
				r.name = name;
				r.roleClass = roleClass;
				r.gender = gender;
				r.country = country;
				r.anim = ANIMS[roleClass * 2 + gender];
				r.needsRename = !name.equals(name.toLowerCase());
				roles.put(r.id, r);
				out.writeByte(1);
				out.writeInt(r.id);
				out.writeUTF(info(r));
			}
			return true;
		}
		case 22: {
			Role r = ownRole(me, in.readInt());
			String confirmation = in.readUTF();
			if (r == null) {
				out.writeByte(0);
			} else if (me.type == 0 && !confirmation.equals("delete")) {
				out.writeByte(101);
				out.writeUTF("H\u00e3y nh\u1eadp delete \u0111\u1ec3 x\u00e1c nh\u1eadn");
			} else if (me.type == 1 && !confirmation.equals(me.password)) {
				out.writeByte(2);
			} else {
				roles.remove(r.id);
				out.writeByte(1);
			}
			return true;
		}
		case 303: {
			Role r = ownRole(me, in.readInt());
			String name = in.readUTF();
			int code = nameCode(name);
			if (r == null) {
				out.writeByte(0);
			} else if (code != 1) {
				out.writeByte(code);
			} else {
				r.name = name;
				r.needsRename = false;
				out.writeByte(1);
			}
			return true;
		}
		case 24: {
			Role r = ownRole(me, in.readInt());
			if (r == null) {
				out.writeByte(0);
				out.writeUTF("Nh\u00e2n v\u1eadt kh\u00f4ng t\u1ed3n t\u1ea1i");
			} else {
				out.writeByte(1);
				out.writeUTF(r.name);
				out.writeByte(r.roleClass);
				out.writeShort(r.level);
			}
			return true;
		}
		case 470: {
			String card = in.readUTF();
			if (me == null) {
				out.writeByte(0);
				out.writeUTF("Ch\u01b0a \u0111\u0103ng nh\u1eadp");
			} else if (card.length() < 12 || card.length() > 15 || !card.matches("[0-9]+")) {
				out.writeByte(0);
				out.writeUTF("S\u1ed1 th\u1ebb ph\u1ea3i g\u1ed3m 12 \u0111\u1ebfn 15 ch\u1eef s\u1ed1");
			} else if (!usedCards.add(card)) {
				out.writeByte(0);
				out.writeUTF("Th\u1ebb \u0111\u00e3 \u0111\u01b0\u1ee3c s\u1eed d\u1ee5ng");
			} else {
				int value = CARD_VALUES[card.length() - 12];
				me.balance += value;
				out.writeByte(1);
				out.writeUTF("N\u1ea1p th\u1ebb th\u00e0nh c\u00f4ng: +" + value + " xu, s\u1ed1 d\u01b0 " + me.balance + " xu");
			}
			return true;
		}
		default:
			return false;
		}
	}

	/** 1 usable, -1 empty or too long, -2 characters other than ASCII letters, digits, '_', -3 taken. */
	private int nameCode(String name) {
		if (name.length() == 0 || name.length() > MAX_NAME) {
			return -1;
		}
		if (!name.matches("[A-Za-z0-9_]+")) {
			return -2;
		}
		for (Role r : roles.values()) {
			if (r.name.equals(name)) {
				return -3;
			}
		}
		return 1;
	}

	private Account findAccount(String name) {
		Account a = accounts.get(name);
		if (a == null && name.matches("[0-9]+")) {
			for (Account b : accounts.values()) {
				if (String.valueOf(b.id).equals(name)) {
					return b;
				}
			}
		}
		return a;
	}

	private List<Role> rolesOf(Account a) {
		List<Role> own = new ArrayList<Role>();
		for (Role r : roles.values()) {
			if (r.accountId == a.id) {
				own.add(r);
			}
		}
		return own;
	}

	private Role ownRole(Account me, int id) {
		Role r = roles.get(id);
		return me != null && r != null && r.accountId == me.id ? r : null;
	}

	private static String info(Role r) {
		return r.needsRename ? "C\u1ea7n \u0111\u1ed5i t\u00ean" : "M\u00e3 s\u1ed1 " + r.id;
	}
}
