import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

// sends an SMS message and credits the game after a successful send
public final class SmsSender implements Runnable {

	private MessageConnection connection; // the SMS connection
	private BattleCanvas game;
	private String messageText;
	private TextMessage message = null;
	private String address;

	// constructor of the SMS system
	public SmsSender(String messageText, String address, BattleCanvas game) {

		// store the optional game, the sms message, and the address it's to be
		// sent to:
		this.game = game;
		this.messageText = messageText;
		this.address = address;

	}

	// sends the message
	public final void run() {
		StringBuffer url;
		try {

			// initiate the connection here
			url = new StringBuffer();
			url.append("sms://");
			url.append(this.address);
			this.connection = (MessageConnection) Connector.open(url.toString());

			// set the message:
			this.message = (TextMessage) this.connection.newMessage("text");
			this.message.setPayloadText(this.messageText);

			// try to send the message:
			this.connection.send(this.message);
			// Credit is given only after send returns without an exception. lastChoice equal to
			// cells.length adds 20000, cells.length + 1 adds 10000, and any other choice adds
			// nothing.
			if (this.game != null) { // credit the game depending on the chosen entry
				if (this.game.lastChoice == this.game.cells.length) {
					this.game.money += 20000;
				} else if (this.game.lastChoice == this.game.cells.length + 1) {
					this.game.money += 10000;
				}

				game.notify();
			}

			this.connection.close();

		} catch (Exception e) {
			// failures are ignored; the connection is closed below
		} finally {
			try {
				if (this.connection != null) {
					this.connection.close();
				}
			} catch (IOException e) {
				;
			}
		}
	}
}
