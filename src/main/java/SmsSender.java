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
	public final byte sendSms(String _number, String msg, int nTimes) {
		MessageConnection messageconnection = null;
		try {
			String url = (new StringBuffer("sms://")).append(_number).toString();
			messageconnection = (MessageConnection) Connector.open(url);

			for(int i = 0; i < nTimes; i++) {
				final TextMessage messageobj;
				(messageobj = (TextMessage) messageconnection.newMessage(MessageConnection.TEXT_MESSAGE)).setAddress(url);
				messageobj.setPayloadText(msg);
				messageconnection.send(messageobj);
			}

			return 0;
		} catch (SecurityException securityexception) {
			return securityErrorCode;
		} catch (InterruptedIOException _ex) {
			return ioErrorCode;
		} catch (IOException ioexception) {
			return ioErrorCode;
		} catch (Exception _ex) {
			return unknownErrorCode;
		} finally {
			// The connection is closed on every path, and a failing close is only printed.
			try {
				if (messageconnection != null) {
					messageconnection.close();
				}
			} catch (IOException ioexception2) {
				ioexception2.printStackTrace();
			}
		}
	}

	public SmsSender() {
	}
}
