// Stand-in for the phone's SMS: the sms:// protocol for MicroEmulator's Connector, which opens
// org.microemu.cldc.<protocol>.Connection through its ClosedConnection interface. Nothing is sent;
// each text message handed to send is recorded in SENT. The number after sms:// must be digits,
// optionally after a '+', or the open fails with an IOException as a refused connection would.
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.List;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {

	/** One record per message sent, in order. */
	public static final List<Record> SENT = new Vector<Record>();

	public static final class Record {
		public final String connection;
		public final String address;
		public final String text;

		Record(String connection, String address, String text) {
			this.connection = connection;
			this.address = address;
			this.text = text;
		}
	}

	private String url;
	private boolean closed;

	public javax.microedition.io.Connection open(String name) throws IOException {
		String number = name.startsWith("sms://") ? name.substring(6) : name;
		if (!number.matches("\\+?[0-9]+")) {
			throw new IOException("No SMS connection to " + name);
		}
		Connection connection = new Connection();
		connection.url = name;
		return connection;
	}

	public Message newMessage(String type) {
		if (!TEXT_MESSAGE.equals(type)) {
			throw new IllegalArgumentException(type);
		}
		return new Text();
	}

	public void send(Message message) throws IOException {
		if (closed) {
			throw new IOException("closed");
		}
		Text text = (Text) message;
		SENT.add(new Record(url, text.address, text.payload));
	}

	public void close() {
		closed = true;
	}

	private static final class Text implements TextMessage {
		String address;
		String payload;

		public void setAddress(String address) {
			this.address = address;
		}

		public void setPayloadText(String text) {
			payload = text;
		}
	}
}
