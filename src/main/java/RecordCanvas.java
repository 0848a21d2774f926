/*
 * Shows the three stored high-score entries on a full-screen game canvas with Reset and Back
 * commands. The constructor loads names, stages and times through LevelData and picks English or
 * Vietnamese labels from the midlet's menuLanguage flag. startThread must then be called to start
 * the repaint loop in run. Reset clears and reloads the stored scores, while Back shows a loading
 * screen, stops the loop through destroy and returns to the menu.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class RecordCanvas extends GameCanvas implements Runnable, CommandListener
{
	/**
	 * Cleared by destroy; run draws only while this is true and the canvas is shown.
	 */
	private boolean running = true;
	private long frameDelay = 75;
	/**
	 * The loop in run continues only while this refers to the running thread, so setting it to
	 * null ends the loop.
	 */
	private Thread thread = null;
	private Command resetCommand;
	private Command backCommand;
	private MainMenu menu;
	/**
	 * Parallel arrays indexed by rank 0 to 2; run reads exactly three entries of each.
	 */
	private String[] playerNames;
	private int[] stages;
	private int[] times; 
	/**
	 * Three rank headings, then the captions for the name, stage and time rows.
	 */
	private String[] labels;
	
	public RecordCanvas(MainMenu menu)
	{
		super(false);
		resetCommand = new Command("Reset",Command.OK,0);
		backCommand = new Command("Back",Command.BACK,0);
		playerNames = new String[3];
		stages = new int[3];
		times = new int[3];
		Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_BOLD,Font.SIZE_MEDIUM);
		this.menu = menu;
		labels = new String[6];
		loadRecords();
		loadLabels();
		addCommand(backCommand);
		addCommand(resetCommand);
		setCommandListener(this);
		this.getWidth();
		this.getHeight();
	}
	private void loadLabels()
	{
		// True selects English labels, otherwise Vietnamese; all six slots are filled either way.
		if(menu.midlet.menuLanguage == true)
		{
			labels[0] = "1st Position";
			labels[1] = "2nd Position";
			labels[2] = "3th Position";
			labels[3] = " ";
			labels[4] = "Stage ";
			labels[5] = "Time";
		}
		else
		{
			labels[0] = "Vị trí số 1";
			labels[1] = "Vị trí số 2";
			labels[2] = "Vị trí số 3";
			labels[3] = " ";
			labels[4] = "Cửa ";
			labels[5] = "Số Giờ";
		}
	}
	public void commandAction(Command c, Displayable d)
	{
		if(c == resetCommand)
		{
			try
			{
				LevelData levelData = new LevelData(BomMidlet.scoreRMSName);
				levelData.readScores();
				// Clearing and then reloading means the next frame drawn by run shows the emptied
				// table.
				levelData.clearScores();
				loadLabels();
				loadRecords();
				Runtime.getRuntime().gc();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		else if(c == backCommand)
		{
			try
			{
				// Drawn directly because destroy stops the loop that would otherwise repaint over
				// it.
				Graphics graphics = getGraphics();
				graphics.setColor(0, 0, 0);
				graphics.fillRect(0, 0, getWidth(), getHeight());
				graphics.setColor(255, 0, 0);
				graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
				graphics.drawString("NOW LOADING...", getWidth()/2 , getHeight()/2, Graphics.HCENTER | Graphics.TOP);
				flushGraphics();
				destroy();
				// Blocks the thread that delivered the command for 3000 ms before the menu is
				// shown.
				Thread.sleep(3000);
				menu.midlet.display.setCurrent(menu);
			}
			catch(InterruptedException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	private void destroy()
	{
		// Clearing both makes run skip drawing and leave its loop at the next check.
		running = false;
		thread = null;
		removeCommand(resetCommand);
		resetCommand = null;
		removeCommand(backCommand);
		backCommand = null;
		stages = null;
		playerNames = null;
		times = null;
		labels = null;
		Runtime.getRuntime().gc();
	}
	
	private void loadRecords()
	{
		LevelData levelData = new LevelData(BomMidlet.scoreRMSName); 
		levelData.readScores();
		playerNames = levelData.getPlayerNames();
		// stages and times share LevelData's arrays by reference.
		stages = levelData.stages;
		times = levelData.times;
	}
	
	public void startThread()
	{
		// Each call makes a new thread the one run loops for, so an older thread leaves its loop
		// at its next check.
		thread = new Thread(this);
		thread.start();
	}
	
	public void run()
	{
		Graphics graphics = getGraphics();
		long beforeTime, timeDiff, sleepTime;
		Thread currentThread = Thread.currentThread();
		try
		{
			while(currentThread == thread)
			{
				beforeTime = System.currentTimeMillis();
				if(isShown() && running)
				{
					graphics.setColor(0, 0, 0);
					graphics.fillRect(0, 0, getWidth(), getHeight());
					graphics.setColor(255, 0, 0);
					// Each record takes four rows of lineY pixels: a heading at 4*lineY*i, then
					// rows at lineY*(4i+1) to lineY*(4i+3); with lineY 20, record 1 uses y 80,
					// 100, 120 and 140.
					int lineY = menu.layoutMode == 2 ? 15 : 20;
					graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
					for(int i = 0; i < 3; i++)
						graphics.drawString(labels[i]+"",10,0+(lineY<<2)*i,graphics.LEFT|Graphics.TOP);
					graphics.setColor(0, 255, 0);
					graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
					for(int i = 0; i < 3; i++)
					{
						graphics.drawString(labels[3]+"",30,0+lineY*(4*i+1),graphics.LEFT|Graphics.TOP);
						graphics.drawString(labels[4]+"",30,0+lineY*(4*i+2),graphics.LEFT|Graphics.TOP);
						graphics.drawString(labels[5]+"",30,0+lineY*(4*i+3),graphics.LEFT|Graphics.TOP);
					}
					graphics.setColor(255, 255, 255);
					graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
					for(int i = 0; i < 3; i++)
					{
						// Splits a count of seconds, so 3725 gives h 1, p 2, s 5, drawn as 1h 2p
						// 5s.
						int h =  times[i] / 3600;
						int p =  (times[i]-(h*3600)) / 60;
						int s =  (times[i]-(h*3600)-p*60);
						// Values sit 3 pixels below their captions, names at x 50 and stage and
						// time at x 90.
						graphics.drawString(playerNames[i],50,0+lineY*(4*i+1)+3,graphics.LEFT|Graphics.TOP);
						graphics.drawString(" "+stages[i],90,0+lineY*(4*i+2)+3,graphics.LEFT|Graphics.TOP);
						graphics.drawString(" "+h+"h "+p+"p "+s+"s",90,0+lineY*(4*i+3)+3,graphics.LEFT|Graphics.TOP);
					}
					flushGraphics();
					Runtime.getRuntime().gc();
				}
				timeDiff = System.currentTimeMillis() - beforeTime;
				// Waits out the rest of the 75 ms period, for example 45 ms after a 30 ms frame;
				// slower frames only yield.
				if((sleepTime = frameDelay - timeDiff) > 0) 
				{
					synchronized(this) 
					{
						wait(sleepTime);
					}
				} 
				else 
				{
					currentThread.yield();
				}
			}
			Runtime.getRuntime().gc();
		}
		catch(Exception e){}
	}
}
