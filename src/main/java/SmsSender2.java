import javax.microedition.io.Connector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender2 implements Runnable, CommandListener
{
	private MessageConnection c = null;
	private TextMessage tm = null;
	String address = "";
	String s = "";
	
	public SmsSender2()
	{
	}

	public void run()
	{
		try
		{
			c = (MessageConnection) Connector.open(new StringBuffer().append("sms://").append(address).toString());
			tm = (TextMessage) c.newMessage(MessageConnection.TEXT_MESSAGE);
			tm.setPayloadText(s);
			c.send(tm);
		}catch(Exception e){}finally{try{c.close();}catch(Exception e){}}
	}

	public void commandAction(Command c, Displayable d)
	{
	}
}
