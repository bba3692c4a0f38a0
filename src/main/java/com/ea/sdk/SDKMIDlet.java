/*
 * Serves as the MIDlet entry point: it creates the game canvas on the first startApp, starts a
 * game-loop thread, and routes pause, resume and destroy calls to the game. run() initializes the
 * canvas once, then loops while the static running flag holds. Each pass sleeps 500 ms while
 * paused; otherwise it dispatches events, updates the controller with pause-adjusted time,
 * repaints and sleeps out the rest of an 83 ms frame. destroyApp and the loop coordinate through
 * running, destroyRequested and threadFinished, so the controller is stopped before
 * notifyDestroyed.
 */
package com.ea.sdk;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;
import unnamed.PauseWatchdog;
import unnamed.SoundSystem;
import unnamed.Storage;

public class SDKMIDlet
extends MIDlet
implements Runnable
{
    static final long BUILD_ID = 4150L;
    
    /**
     * Set in the constructor; getProperty reads through it, so it must be called only after the
     * MIDlet exists.
     */
    public static SDKMIDlet instance;
    
    private boolean threadFinished = false;
    private boolean destroyRequested = false;
    
    /**
     * Static so stopRunning and isRunning work without the instance; it becomes true only after
     * gameCanvas.init, so a destroyApp before that skips the wait.
     */
    private static boolean running = false;
    
    private GameCanvas gameCanvas = null;
    private int canvasWidth, canvasHeight;
    
    public boolean paused = false;
    
    private long pauseStartTime = 0;
    
    /**
     * Sum of all paused intervals in ms, subtracted from the wall clock handed to update so game
     * time stands still while paused; after 3000 ms of pauses, update receives curTime - 3000.
     */
    public long totalPausedTime = 0;
    
    private boolean started = false;
    
    public SDKMIDlet()
    {
        instance = this;
    }
    
    protected void destroyApp(boolean unconditional)
    {
        // Waits for the loop only if it is actually running; otherwise it destroys at once.
        if (gameCanvas != null && running)
        {
            // Stop the main loop.
            running = false;
            
            // Tells run not to call destroyApp again once the loop exits.
            destroyRequested = true;
            
            // Spins until run has called controller.stop and set threadFinished, so the controller
            // shuts down before notifyDestroyed.
            while (!threadFinished) { Thread.yield(); }
        }
        
        notifyDestroyed();
    }
    
    protected void pauseApp()
    {
        if (gameCanvas != null)
        {
            pauseGame();
        }
    }
    
    protected void startApp()
    {
        // Builds everything on the first call; later calls come after pauseApp and only resume.
        if (gameCanvas == null)
        {
            Storage.init(this);
            
            gameCanvas = new GameCanvas();
            gameCanvas.setFullScreenMode(true);
            
            Display.getDisplay(this).setCurrent(gameCanvas);
            
            // Remembered so the loop can detect a size change and call sizeChanged.
            canvasWidth  = gameCanvas.getWidth();
            canvasHeight = gameCanvas.getHeight();
            
            Thread thread = new Thread(this);
            thread.start();
        }
        else
        {
            resumeGame();
        }
    }
    
    public final void resumeGame()
    {
        if (paused)
        {
            // Adds the interval that just ended, e.g. paused at 10000 and resumed at 12500 adds
            // 2500.
            totalPausedTime += System.currentTimeMillis() - pauseStartTime;
            
            GameCanvas.reset();
            gameCanvas.controller.resume();
            paused = false;
        }
    }
    
    public final void pauseGame()
    {
        if (!paused)
        {
            pauseStartTime = System.currentTimeMillis();
            
            if (gameCanvas.controller != null)
            {
                gameCanvas.controller.pause();
            }
            
            paused = true;
            
            SoundSystem.getInstance().stopCurrent();
        }
    }
    
    public void run()
    {
        // One-time setup, guarded so init and the watchdog thread start only once.
        if (!started)
        {
            started = true;
            
            gameCanvas.init();
            
            running = true;
            
            new Thread(new PauseWatchdog()).start();
            
            // Cleared before the loop so destroyApp waits for this run to finish.
            threadFinished = false;
            destroyRequested = false;
        }
        
        while (running)
        {
            if (paused)
            {
                try
                {
                    // Polls the paused flag twice a second without updating or drawing.
                    Thread.sleep(500);
                }
                catch (Exception ex) {}
                
                continue;
            }
            
            // Each frame is given 83 ms.
            long curTime = System.currentTimeMillis();
            long targetTime = curTime + 83;
            
            if (gameCanvas.getWidth()  != canvasWidth
             || gameCanvas.getHeight() != canvasHeight)
            {
                canvasWidth  = gameCanvas.getWidth();
                canvasHeight = gameCanvas.getHeight();
                
                gameCanvas.controller.sizeChanged();
            }
            
            gameCanvas.dispatchEvents();
            
            try
            {
                // Exceptions from a frame's update are swallowed so one failing frame does not end
                // the loop.
                gameCanvas.controller.update(curTime - totalPausedTime);
            }
            catch (Exception ex) {}
            
            gameCanvas.repaint();
            gameCanvas.serviceRepaints();
            
            // A frame that took 30 ms sleeps 53; one that took 100 ms gives -17, clamped to 1, so
            // the thread always sleeps at least 1 ms.
            long sleepTime = targetTime - System.currentTimeMillis();
            
            if (sleepTime < 1)
            {
                sleepTime = 1;
            }
            
            try
            {
                Thread.sleep(sleepTime);
            }
            catch (InterruptedException ex) {}
        }
        
        gameCanvas.controller.stop();
        
        threadFinished = true;
        
        // Reached when the loop ended through stopRunning; destroyApp then finds running false,
        // skips the wait and calls notifyDestroyed.
        if (!destroyRequested)
        {
            destroyApp(false);
        }
    }
    
    public static void stopRunning()
    {
        running = false;
    }
    
    public static String getProperty(String key)
    {
        return instance.getAppProperty(key);
    }
    
    public static boolean isRunning()
    {
        return running;
    }
}
