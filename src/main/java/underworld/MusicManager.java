/*
 * Drives the game's screen states and its background music through one update call per frame.
 * setState records the previous state and raises stateChanged, and update's switch uses that flag
 * to run each state's one-time entry work before its per-frame work. Startup goes from state 5
 * (draw logo) to 6 (load menu model, build ScreenController) to 3 (menu). State 2 loads the level
 * script and text on entry and then runs the game, and state 4 draws the inventory over the scene
 * until the star key returns to the previous state. Music changes are queued by pending flags and
 * started at the top of update.
 */
package underworld;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Group;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Runs the game's states (logo, menus, play, inventory) and plays their music.
 */
final class MusicManager
{

	/**
	 * Change this only through setState, so that previousState and stateChanged stay in step with
	 * it.
	 */
	int state;
	
	int previousState = 0;
	/**
	 * Raised by setState and cleared by each state's branch once its entry work has run.
	 */
	private boolean stateChanged;
	
	static MusicManager instance;
	
	/**
	 * Publishes the singleton first and then loads the logo; a load failure leaves logo null. It
	 * queues state 5, so the first update draws the logo.
	 */
	MusicManager()
	{
		MusicManager.instance = this;
		if (logo == null)
		{				
			try
			{	
				 logo = Image.createImage("/logo.png");
			}					
			catch (Exception e)
			{
			}								
		}	
		this.setState(5);
	}
	
	ScreenController menu;
	
	boolean levelLoaded = false;
	
	/**
	 * Starts queued music, applies the volume and runs the current state.
	 */
	final void update() {
		// Music starts only once menu exists and volume is nonzero; with volume 0 the flag stays
		// set, so the track starts on the first update after the volume is raised.
		if(menuMusicPending && menu != null && ScreenController.instance.volume != 0) 
		{
			try{
				if(player != null) 
				{
					// The old player is closed before a new one is built, so only one track plays
					// at a time.
					player.close();
					player = null;
				}
			player = Manager.createPlayer(getClass().getResourceAsStream("/" + menuMusicFile), "audio/midi");
			player.prefetch();
			volumeControl = (VolumeControl)player.getControl("VolumeControl");
			// The track is set to play 100 times rather than loop forever.
			player.setLoopCount(100);
			player.start();
			
	
			}
			catch (Exception e) 
			{
				System.out.println("Error to set music in menu");
				System.out.println("Error=" + e.toString());
			
			}
		
			// The flag is cleared even when building the player failed, so a bad file is not
			// retried every frame; volumeDirty makes the new control pick up the current volume
			// below.
			menuMusicPending = false;
						volumeDirty = true;
	  
		}
		if(gameMusicPending && menu != null && ScreenController.instance.volume != 0) 
		{
			try{
				if(player != null) 
				{
					player.close();
					player = null;
				}
			player = Manager.createPlayer(getClass().getResourceAsStream("/" + gameMusicFile), "audio/midi");
			player.prefetch();
			volumeControl = (VolumeControl)player.getControl("VolumeControl");
			player.setLoopCount(100);
			player.start();
			}
			catch (Exception e) 
			{
				System.out.println("Error to set music in game");
				System.out.println("Error=" + e.toString());
			
			}
			
			gameMusicPending = false;
			volumeDirty = true;
	  
		}

	
		// Volume is pushed to the player only when marked dirty; volumeDirty starts true, so the
		// first control gets the level.
		if (volumeControl != null) 
		{
	        if (volumeDirty) 
	        {

				volumeControl.setLevel(ScreenController.instance.volume);
	            volumeDirty = false;
    
	        }
		}
				
		switch(state)
		{
			case	 3 :
				
				// Entering the menu cancels any queued game music and queues menu music.
				if (stateChanged)
				{
					stateChanged = false;
					gameMusicPending = false;
					menuMusicPending = true;
					SceneRenderer.instance.renderBackgroundView();			
				}
				animator.update();
				SceneRenderer.instance.renderMenuModel();	
				menu.draw();		
			break;	
		case 2:

			if (stateChanged)
			{
			
				// The level is built on entry: layout, script, text and camera, and the world only
				// when none is loaded, with loading dots drawn between the steps.
				if(!levelLoaded) 
				{
					
					SceneRenderer.instance.drawLoadingDots();
					SceneRenderer.instance.computeLayout();
					// computeLayout may change state. If it does, the rest of loading is skipped,
					// and because stateChanged is still set, the new state's entry work runs on
					// the next update.
					if (state != 2) break;
					SceneRenderer.instance.drawLoadingDots();
					// Paths come from the progress value; for example, progress 3 reads
					// /levels/3/script.bin and /levels/3/text.bin.
					loadLevelData("/levels/" + GameLogic.instance.progress + "/script.bin");	
					SceneRenderer.instance.drawLoadingDots();
					loadText("/levels/" + GameLogic.instance.progress + "/text.bin");
					SceneRenderer.instance.drawLoadingDots();
					SceneRenderer.instance.resetCamera();
					if (SceneRenderer.instance.world == null)
					{
						SceneRenderer.instance.loadWorld();
					}
					
					SceneRenderer.instance.drawLoadingDots();
				

				}
			
				/* run game music */
				
				gameMusicPending = true;
				menuMusicPending = false;
				stateChanged = false;
				SceneRenderer.instance.renderScene();
				// Frame timing is reset after the entry work, so the loop's next delta is measured
				// from this point.
				GameLoop.instance.frameDelta = 0;
				GameLoop.instance.lastFrame = System.currentTimeMillis();
			}
			GameLogic.instance.update();						
			SceneRenderer.instance.renderFrame();
			
			
		break;	
		case 1:
			if (stateChanged)
			{
				stateChanged = false;
			}
		break;	
		case 4:
			if (stateChanged)
			{
				stateChanged = false;
				// OK key flags are cleared on entry to the inventory.
				GameScreen.keyOkHeld = false;
				GameScreen.keyOkConsumed = false;
			}
			// The scene frame is drawn first and the inventory on top of it.
			SceneRenderer.instance.renderFrame();			
			
			
			SceneRenderer.instance.drawInventory();
		
			
			

			// The consumed flag stops one star press from acting twice. For example, going from 2
			// to 4 leaves previousState at 2; star then calls setState(2), which makes
			// previousState 4.
			if (GameScreen.keyStarHeld && !GameScreen.keyStarConsumed)
			{
				setState( previousState );
				GameScreen.keyStarConsumed = true;
			}
		break;	
		case 5:
			if (stateChanged)
			{
				stateChanged = false;
				
			}
			/* render logo */
			GameScreen.graphics.setColor(0);
			GameScreen.graphics.fillRect(0, 0 , GameScreen.screenWidth, GameScreen.screenHeight);
			GameScreen.graphics.drawImage(logo, GameScreen.screenWidth >> 1, GameScreen.screenHeight >> 1, Graphics.VCENTER | Graphics.HCENTER);
			// The logo is drawn for a single update; the next update runs state 6.
			this.setState(6);
		
			
			
		break;	
		case 6:
			if (stateChanged)
			{
				starting = true;
				SceneRenderer.instance.loadLevel99Objects();
				menu = new ScreenController();
				// The menu model is loaded only when object slot 0 is empty, and only its pistol
				// node is left rendering.
				if (SceneRenderer.instance.objectSlots[0] == null)
				{
					SceneRenderer.instance.objectSlots[0] = new SceneNode();
					SceneRenderer.instance.menuModel = SceneRenderer.instance.loadGroup("/selena.m3g");		
					((Group) SceneRenderer.instance.menuModel.find(GameLogic.instance.pistolNode)).setRenderingEnable(true);
					((Group) SceneRenderer.instance.menuModel.find(GameLogic.instance.pistolsNode)).setRenderingEnable(false);
					((Group) SceneRenderer.instance.menuModel.find(GameLogic.instance.shotgunNode)).setRenderingEnable(false);
					((Group) SceneRenderer.instance.menuModel.find(GameLogic.instance.rifleNode)).setRenderingEnable(false);
				}					
				// A new Animator is built on each entry to this state, even when the model was
				// reused.
				animator = new Animator(SceneRenderer.instance.menuModel, 0, 1.0f, false);	
				animator.setState(1);		
				stateChanged = false;
			}				

			// These camera and background settings run on the same pass that moves to state 3, so
			// they are applied once.
			SceneRenderer.instance.menuBackground.setColor(0);		
			SceneRenderer.instance.camera = new Camera();			
			SceneRenderer.instance.background.setColor(0xffffff);
			SceneRenderer.instance.background.setImageMode(33, 33);
			SceneRenderer.instance.background.setImage(SceneRenderer.instance.backBuffer);	
			setState(3);
			starting = false;
			if(logo != null) 
			{
				// Dropping the logo after startup lets System.gc reclaim it.
				logo = null;
			}
			
			System.gc();
		break;
		default:
		break;
	
	}
	}
	
	
	/**
	 * Setting the current state again does nothing: previousState keeps its value and stateChanged
	 * is not raised.
	 */
	final void setState(int state)
	{
		if (this.state != state)
		{	
			previousState = this.state;
			this.state = state;	
			stateChanged = true;
		}
	}
	
	/**
	 * Reads the trigger script into GameLogic.triggers. The file holds a short trigger count, then
	 * for each trigger seven shorts: id, state, message and four list counts. These are followed
	 * by its conditions (a short type and four floats each), then its actions, else-actions and
	 * once-actions (a short kind and eight floats each).
	 */
	final void loadLevelData(String filename)
	{
		this.stream = getClass().getResourceAsStream(filename);
		DataInputStream	dataIStream =	new	DataInputStream(stream);
		
		try
		{
			SceneRenderer.instance.drawLoadingDots();
			// The trigger array is rebuilt on every load, with its size taken from a signed short.
			GameLogic.instance.triggerCount	=	dataIStream.readShort();				
			GameLogic.instance.triggers	=	new LevelData[GameLogic.instance.triggerCount];					

		for (int i = 0;i < GameLogic.instance.triggerCount; ++i)
			{
				if (i % 5 == 0)
				SceneRenderer.instance.drawLoadingDots();
				SceneRenderer.instance.drawLoadingDots();
				if (GameLogic.instance.triggers[i] == null)
				GameLogic.instance.triggers[i] = new LevelData();
				
				
				GameLogic.instance.triggers[i].id	=	dataIStream.readShort();
				GameLogic.instance.triggers[i].state	=	dataIStream.readShort();
				GameLogic.instance.triggers[i].message	=	dataIStream.readShort();
				GameLogic.instance.triggers[i].conditionCount	=	dataIStream.readShort();
				GameLogic.instance.triggers[i].actionCount =	dataIStream.readShort();
				GameLogic.instance.triggers[i].elseActionCount =	dataIStream.readShort();
				GameLogic.instance.triggers[i].onceActionCount	=	dataIStream.readShort();
				
				
				// Sub-arrays are allocated only for positive counts; with a count of zero the
				// field is not assigned here, and the matching loop below does not run.
				if (GameLogic.instance.triggers[i].conditionCount > 0) {
					GameLogic.instance.triggers[i].conditions = new Region[GameLogic.instance.triggers[i].conditionCount];	
				}
				if (GameLogic.instance.triggers[i].actionCount > 0) {
					GameLogic.instance.triggers[i].actions = new Joint[GameLogic.instance.triggers[i].actionCount];	
				}
				if (GameLogic.instance.triggers[i].elseActionCount > 0) {
					GameLogic.instance.triggers[i].elseActions = new Joint[GameLogic.instance.triggers[i].elseActionCount];
				}
				if (GameLogic.instance.triggers[i].onceActionCount > 0) {
					GameLogic.instance.triggers[i].onceActions = new Joint[GameLogic.instance.triggers[i].onceActionCount];
				}
			for (int j = 0;j < GameLogic.instance.triggers[i].conditionCount ;++ j)
			{
					if (GameLogic.instance.triggers[i].conditions[j] == null)
					GameLogic.instance.triggers[i].conditions[j] = new Region();
					GameLogic.instance.triggers[i].conditions[j].type	=	dataIStream.readShort();
					GameLogic.instance.triggers[i].conditions[j].params[0]	=	dataIStream.readFloat();
					GameLogic.instance.triggers[i].conditions[j].params[1]	=	dataIStream.readFloat();
					GameLogic.instance.triggers[i].conditions[j].params[2]	=	dataIStream.readFloat();
					GameLogic.instance.triggers[i].conditions[j].params[3]	=	dataIStream.readFloat();		
						
			}
			for (int j = 0;j < GameLogic.instance.triggers[i].actionCount ;j ++)
			{
					if (GameLogic.instance.triggers[i].actions[j] == null)
					GameLogic.instance.triggers[i].actions[j] = new Joint();
					GameLogic.instance.triggers[i].actions[j].kind	=	dataIStream.readShort();
					GameLogic.instance.triggers[i].actions[j].params[0]	=	dataIStream.readFloat();
					GameLogic.instance.triggers[i].actions[j].params[1]	=	dataIStream.readFloat();
					GameLogic.instance.triggers[i].actions[j].params[2]	=	dataIStream.readFloat();
					GameLogic.instance.triggers[i].actions[j].params[3]	=	dataIStream.readFloat();		
					GameLogic.instance.triggers[i].actions[j].params[4]	=	dataIStream.readFloat();
					GameLogic.instance.triggers[i].actions[j].params[5]	=	dataIStream.readFloat();
					GameLogic.instance.triggers[i].actions[j].params[6]	=	dataIStream.readFloat();
					GameLogic.instance.triggers[i].actions[j].params[7]	=	dataIStream.readFloat();					
						
			}
			for (int j = 0;j < GameLogic.instance.triggers[i].elseActionCount ;j ++)
			{
					if (GameLogic.instance.triggers[i].elseActions[j] == null)
					GameLogic.instance.triggers[i].elseActions[j] = new Joint();
					GameLogic.instance.triggers[i].elseActions[j].kind	=	dataIStream.readShort();
					GameLogic.instance.triggers[i].elseActions[j].params[0]	=	dataIStream.readFloat();
					GameLogic.instance.triggers[i].elseActions[j].params[1]	=	dataIStream.readFloat();
					GameLogic.instance.triggers[i].elseActions[j].params[2]	=	dataIStream.readFloat();
					GameLogic.instance.triggers[i].elseActions[j].params[3]	=	dataIStream.readFloat();		
					GameLogic.instance.triggers[i].elseActions[j].params[4]	=	dataIStream.readFloat();
					GameLogic.instance.triggers[i].elseActions[j].params[5]	=	dataIStream.readFloat();
					GameLogic.instance.triggers[i].elseActions[j].params[6]	=	dataIStream.readFloat();
					GameLogic.instance.triggers[i].elseActions[j].params[7]	=	dataIStream.readFloat();					
						
			}
			for (int j = 0;j < GameLogic.instance.triggers[i].onceActionCount ;++ j)
			{
					if (GameLogic.instance.triggers[i].onceActions[j] == null)
					GameLogic.instance.triggers[i].onceActions[j] = new Joint();
					GameLogic.instance.triggers[i].onceActions[j] .kind	=	dataIStream.readShort();
					GameLogic.instance.triggers[i].onceActions[j] .params[0]	=	dataIStream.readFloat();
					GameLogic.instance.triggers[i].onceActions[j] .params[1]	=	dataIStream.readFloat();
					GameLogic.instance.triggers[i].onceActions[j] .params[2]	=	dataIStream.readFloat();
					GameLogic.instance.triggers[i].onceActions[j] .params[3]	=	dataIStream.readFloat();		
					GameLogic.instance.triggers[i].onceActions[j] .params[4]	=	dataIStream.readFloat();
					GameLogic.instance.triggers[i].onceActions[j] .params[5]	=	dataIStream.readFloat();
					GameLogic.instance.triggers[i].onceActions[j] .params[6]	=	dataIStream.readFloat();
					GameLogic.instance.triggers[i].onceActions[j] .params[7]	=	dataIStream.readFloat();					
						
			}
					
			}			
			
		}
	
		catch	(IOException	e)
		{	
			// An IOException, such as one from a file that ends early, is only logged; triggers
			// read before it stay filled.
			System.out.println("While loading file , was error!");
		}
		finally
		{
			try
			{
				dataIStream.close();
			}
			catch	(IOException	e)
			{
			}
		}
	
	}



	/**
	 * Loads message strings into SceneRenderer.messages. The header's first comma-ended token is
	 * the line count, and the rest of that line is skipped. Each following line gives an index, a
	 * comma and the text, which is trimmed before it is stored at that index.
	 */
	final void loadText(String filename)
	{
		this.stream = getClass().getResourceAsStream(filename);
		int lineCount = 0;
		int index = 0;
		try
		{
			/* get count of lines*/
			lineCount = Integer.parseInt(FontRenderer.instance.readToken(stream, ','));
			FontRenderer.instance.skipUntil(stream, '\n');
			
			for (int i = 0; i < lineCount; i++)
			{				
				
				index = Integer.parseInt(FontRenderer.instance.readToken(stream, ','));
				
				SceneRenderer.instance.messages[index] = FontRenderer.instance.readToken(stream, '\n').trim();						
								
						
			}
			stream.close();
		}
		
		catch (Exception e)
		{
			// Any failure, including a bad number or an index outside messages, ends loading;
			// lines read before it stay stored.
			System.out.println("While loading file, " + filename + " was error!");
			stream = null;
		}			
		stream = null;
	}
	
	private InputStream stream;
	
	
	Animator animator;
	String menuMusicFile = "menu.mid";
	String gameMusicFile = "ingame00.mid";
	 Player player;
	 VolumeControl volumeControl; 
	boolean starting = true;
	/**
	 * Set by state entry code and cleared by update once it has tried to start the track.
	 */
	boolean menuMusicPending = false;
	boolean gameMusicPending = false;
	 boolean volumeDirty = true;
	Image	logo	=	null;

	/**
	 * Releases memory taken by the menu.
	 *
	 */
	final void release()
	{
		// Closing the player stops menu and game music alike, since both use this one player.
		menu = null;
		try {
		   if (player != null){
		    player.close();
		    player = null;
		   }
		  } catch (Exception e) {
		  }
		if (menuMusicFile != null) {
			menuMusicFile = null;
		}
		
		System.gc();
	}

	
	
}
