// Stand-in for javax.wireless.messaging.MessageConnection of the phone's WMA (JSR 120), which
// MicroEmulator 2.0.4 does not serve: only the members SmsSender calls (close comes from
// javax.microedition.io.Connection).
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {

	String TEXT_MESSAGE = "text";

	Message newMessage(String type);

	void send(Message message) throws IOException;
}
