/*
 * Sends the same text message a given number of times to one number over a single Wireless
 * Messaging API connection and turns the outcome into a byte code. The codes are 0 for success, 1
 * for a SecurityException, 2 for any IOException including an interrupted one, and -1 for any
 * other exception. The connection is closed in finally on every path. A failure partway through
 * the loop returns its error code even though earlier messages were already sent.
 */
import java.io.IOException;
import java.io.InterruptedIOException;

import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import javax.microedition.io.Connector;

public final class SmsSender {
	public byte successCode = 0;
	private byte securityErrorCode = 1;
	private byte ioErrorCode= 2;
	private byte unknownErrorCode = -1;

	/**
	 * gui tin nhan sms nhieu lan
	 *
	 * @return 0 neu thanh cong, nguoc lai la ma loi
	 */
	public final byte sendSms(String number, String msg, int times) {
		MessageConnection connection = null;
		try {
			String url = "sms://" + number;
			connection = (MessageConnection) Connector.open(url);

			// A times value of 0 or less sends nothing and still returns successCode.
			for(int i = 0; i < times; i++) {
				TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
				message.setAddress(url);
				message.setPayloadText(msg);
				connection.send(message);
			}

			return successCode;
		} catch (SecurityException securityexception) {
			return securityErrorCode;
		} catch (InterruptedIOException _ex) {
			return ioErrorCode;
		} catch (IOException ioexception) {
			return ioErrorCode;
		} catch (Exception _ex) {
			return unknownErrorCode;
		} finally {
			try {
				if (connection != null) {
					connection.close();
				}
			} catch (IOException ioexception2) {
				ioexception2.printStackTrace();
			}
		}
	}

	public SmsSender() {
	}
}
