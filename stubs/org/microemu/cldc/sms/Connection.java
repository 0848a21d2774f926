/*
 * STAND-IN for premium SMS billing: MicroEmulator's Connector.open("sms://<number>") loads
 * this class. It sends nothing: it records the number and text of each message, prints a
 * line for it and answers unpaid (send throws an IOException). Only a test's own call to
 * setAccepting(true) makes it accept. See README, "SMS stand-in".
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation {

	// "<number> <text>" of every message sent, oldest first
	public static final Vector sent = new Vector();

	private static boolean accepting = false;

	public static void setAccepting(boolean accept) {
		accepting = accept;
	}

	public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) {
		return new SmsConnection(name.substring(name.indexOf("://") + 3));
	}

	private static final class SmsConnection implements MessageConnection {
		private final String number;

		SmsConnection(String number) {
			this.number = number;
		}

		public Message newMessage(String type) {
			return new Text();
		}

		public void send(Message msg) throws IOException {
			String line = number + " " + ((Text) msg).text;
			sent.addElement(line);
			System.out.println("SMS stand-in: " + line + (accepting ? " (accepted)" : " (refused: unpaid)"));
			if (!accepting) {
				throw new IOException("SMS stand-in: unpaid");
			}
		}

		public void close() {
		}
	}

	private static final class Text implements TextMessage {
		String text;

		public void setPayloadText(String data) {
			text = data;
		}
	}
}
