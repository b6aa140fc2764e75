/*
 * Boots the game as a MIDlet. The constructor records the singleton, builds a full-screen
 * GameScreen, prepares its graphics, shows it and starts a GameLoop. The lifecycle callbacks then
 * hide or show the screen, stop music on pause, and on destroy clear running and release the loop
 * and graphics.
 */
package underworld;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet
extends MIDlet {

	public GameMIDlet() {
		System.gc();
		
		// startApp forwards showNotify only while running is true, so it must be set before the
		// first startApp call.
		GameMIDlet.running = true;
		instance = this;		
		display = Display.getDisplay(this);
		
		canvas = new GameScreen();
		canvas.setFullScreenMode(true);
		
		
		GameScreen.instance.setupGraphics();
		display.setCurrent(canvas);
		
		/* create game loop */
		new GameLoop();
	}

	public final void startApp()
	{
			paused = false;
			if (running)
			{
				GameScreen.instance.showNotify();
			}
			paused = false;

	}

	public final void pauseApp()
	{
			
			GameScreen.instance.hideNotify();
			
			// Marking the controller paused stops play even after the screen has been hidden.
			ScreenController.instance.gamePaused = true;
			
			if(MusicManager.instance.player != null) {
				try {
					MusicManager.instance.player.stop();
				} catch(Exception exception) 
				{
				
				}
			
			}
			paused = true;
			
		
	}
	 static GameMIDlet instance;
		
		private static GameScreen canvas;
		private static Display display;
		static volatile boolean paused = false;
		static volatile boolean running;

	
	final void vibrate(int ms)
	{
		// Once display.vibrate returns false, vibrationEnabled stays false and later calls skip
		// vibrating.
		if (vibrationEnabled)
			vibrationEnabled = display.vibrate(ms);
	}
	boolean vibrationEnabled = true;
	public final void destroyApp(boolean unconditional)
	{
		GameMIDlet.running = false;
		
		if(MusicManager.instance.player != null) {
			MusicManager.instance.player.close();
			MusicManager.instance.player = null;
		}
		
		// Exceptions from the cleanup after notifyDestroyed are swallowed.
		notifyDestroyed();
		
		try
		{
			GameLoop.instance.releaseResources();
			GameScreen.instance.releaseGraphics();
		}
		catch (Exception e)
		{
		}
		
		/* run garbage collector */
		System.gc();
	
	}

}
