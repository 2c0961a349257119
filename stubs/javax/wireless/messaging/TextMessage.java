// Stand-in for javax.wireless.messaging.TextMessage of the phone's WMA (JSR 120), which
// MicroEmulator 2.0.4 does not serve: only the member SmsSender calls.
package javax.wireless.messaging;

public interface TextMessage extends Message {

	void setPayloadText(String text);
}
