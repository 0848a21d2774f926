/*
 * Sends one SMS whose body is text to the number in address when run executes; both fields must be
 * set before it starts.
 */
import javax.microedition.io.Connector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender2 implements Runnable, CommandListener
{
	private MessageConnection connection = null;
	private TextMessage message = null;
	String address = "";
	String text = "";
	
	public SmsSender2()
	{
	}

	public void run()
	{
		try
		{
			connection = (MessageConnection) Connector.open(new StringBuffer().append("sms://").append(address).toString());
			message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
			message.setPayloadText(text);
			// Any failure is ignored, and the finally block closes the connection.
			connection.send(message);
		}catch(Exception e){}finally{try{connection.close();}catch(Exception e){}}
	}

	public void commandAction(Command c, Displayable d)
	{
	}
}
