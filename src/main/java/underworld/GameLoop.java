/*
 * Runs the game on its own maximum-priority thread. The constructor stores itself as the shared
 * instance, constructs the music, renderer and logic objects, and then starts the thread. Each
 * pass stamps the time and the frame delta that movement code reads, waits while paused, then
 * polls keys, updates music and flushes graphics. This repeats until running turns false, and then
 * the app is destroyed.
 */
package underworld;

final class GameLoop extends Thread
{
    static GameLoop instance = null;
    
    volatile int framesThisSecond = 0;
    volatile long gameTime = 0L;
    
    volatile long now;
    volatile long windowStart = 0L;      // time of current second window
    volatile long frameDelta = 0L;         // milliseconds since last frame
    volatile long lastFrame = 0L;        // timestamp of previous frame
    
    GameLoop()
    {
        instance = this;
        new MusicManager();
        new SceneRenderer();
        new GameLogic();
        setPriority(MAX_PRIORITY);
        start();
    }
    
    public final void run()
    {
    	framesThisSecond = 0;
        windowStart = 0L;
        now = 0L;
        frameDelta = 0L;
        lastFrame = 0L;
            
        while (GameMIDlet.running)
        {
            now = System.currentTimeMillis();
            frameDelta = now - lastFrame;            // ms since last frame
            lastFrame = now;
            // Game time grows by this frame's delta only while the music manager reports state 2.
            if (MusicManager.instance.state == 2) gameTime += frameDelta;
    		if (GameMIDlet.paused) {
    			// The thread blocks on its own monitor until notified, so the delta of the next
    			// pass includes the whole wait.
    			synchronized(this) {
    				try {
    					this.wait();
    				} catch (InterruptedException ex) {}
    			}
    		}
			framesThisSecond++;
			if ((now - windowStart) >= 1000)      // 1000 ms = 1 sec
			{
				framesThisSecond = 0;
			    windowStart = now;
			}
			GameScreen.instance.pollKeys();
			MusicManager.instance.update();
			GameScreen.instance.flushGraphics();
            Thread.yield();
        }
        GameMIDlet.instance.destroyApp(false);
    }
    
    /**
     * Releases the music, renderer and logic objects in that order, then requests garbage
     * collection.
     */
    final void releaseResources()
    {
    	MusicManager.instance.release();
    	SceneRenderer.instance.release();
    	GameLogic.instance.release();
        System.gc();
    }
}
