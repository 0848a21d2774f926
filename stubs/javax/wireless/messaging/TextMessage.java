/*
 * STAND-IN for the Wireless Messaging API (JSR 120), which no registry serves:
 * a text SMS, only the member the game calls. See README, "SMS stand-in".
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {

	void setPayloadText(String data);
}
