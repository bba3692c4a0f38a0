/*
 * Manages the game's menu screens: it builds a screen object for each name, turns key presses and
 * releases into input events, and scrolls a tiled background. update first acts on a pending
 * next_menu_name when requested is set. "returnToHub" and "returnToShop" rebuild the menu stack
 * from the start screen; any other name goes through loadPendingMenu. It then advances the
 * background offsets by elapsed time, wrapping them after one tile size, and updates the current
 * menu. The start screen is "main" or "main_nomg", depending on whether the catalog is available.
 */
package unnamed;

public final class GameScreenManager
extends ScreenManager
implements Displayable
{
    /**
     * 0 means no earlier update, so the first call uses an elapsed time of 0 rather than the whole
     * clock value.
     */
    private long lastUpdateTime;
    
    public boolean requestPending;
    
    public GameScreenManager(Game owner, int width, int height)
    {
        super(owner, width, height);
        
        new Bootstrap();
        
        lastUpdateTime = 0;
        
        // A 1x8 image filled white serves as the background tile; the wrap tests in update use its
        // width and height.
        bkg = Storage.createImage(1, 8);
        
        Graphics2 gfx = bkg.getGraphics();
        gfx.setColor(0xffffff);
        gfx.fillRect(0, 0, 1, 8);
        
        scroll_speed = Game.createTransition(1, 40);
    }
    
    public static void clearSaves()
    {
        Storage.delete(1);
        Storage.saveRecord(247, null);
    }
    
    public final void update(long updateTime)
    {
        if (requested && super.next_menu_name != null)
        {
            // Resets the game to state 2, rebuilds the stack with only the start screen, requests
            // the hub, then calls updateMenu(1) at once.
            if (super.next_menu_name.equals("returnToHub"))
            {
                super.next_menu_name = null;
                
                game.setState(2);
                
                clearStack();
                
                menu_stack.push(loadMenu(getStartScreenName()));
                requestScreen("hub");
                updateMenu(1);
            }
            else if (super.next_menu_name.equals("returnToShop"))
            {
                // Pushes both the start screen and the hub, so the shop sits on top of them.
                super.next_menu_name = null;
                
                game.setState(2);
                
                clearStack();
                menu_stack.push(loadMenu(getStartScreenName()));
                menu_stack.push(loadMenu("hub"));
                requestScreen("shop");
            }
            else
            {
                loadPendingMenu();
            }
        }
        
        int elapsed;
        // If the previous update was at 1000 and this one is at 1083, elapsed is 83.
        if (lastUpdateTime != 0)
        {
            elapsed = (int)(updateTime - lastUpdateTime);
        }
        else
        {
            elapsed = 0;
        }
        
        // Scroll the background and wrap it around once a full image has passed.
        offset_tx -= elapsed * scroll_speed;
        offset_ty -= elapsed * scroll_speed;
        
        // Once the clamped offset has moved a full tile width (1 px) or height (8 px), it resets
        // to 0, so the offsets stay bounded.
        if (Game.clampOffset(offset_tx) <= -bkg.getWidth())
        {
            offset_tx = 0;
        }
        
        if (Game.clampOffset(offset_ty) <= -bkg.getHeight())
        {
            offset_ty = 0;
        }
        
        updateMenu(elapsed);
        
        // Stored last so the next call measures from this one.
        lastUpdateTime = updateTime;
    }
    
    public final void render(Graphics2 gfx)
    {
        // Saves the clip so it can be restored after drawing is limited to the screen area.
        int oldClipX = gfx.getClipX();
        int oldClipY = gfx.getClipY();
        int oldClipWidth = gfx.getClipWidth();
        int oldClipHeight = gfx.getClipHeight();
        
        gfx.setClip(0, 0, super.screen_width, super.screen_height);
        
        // A paused menu gets a black fill under the normal rendering.
        if (current_menu != null && current_menu.paused)
        {
            gfx.setColor(0x000000);
            gfx.fillRect(0, 0, super.screen_width, super.screen_height);
        }
        
        super.render(gfx);
        
        gfx.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
    }
    
    public final void destroyCurrent()
    {
        if (current_menu != null)
        {
            current_menu.onDestroy();
        }
    }
    
    public final void pressKey(int key)
    {
        // Maps the key before building the event; the second argument is 0 for a press and 1 for a
        // release.
        key = keyToAction(key);
        
        handleInput(new InputEvent(key, 0));
    }
    
    public final void releaseKey(int key)
    {
        key = keyToAction(key);
        
        handleInput(new InputEvent(key, 1));
    }
    
    public final Screen createMenu(String screenName)
    {
        // compareTo != 0 means "not equal"; both main names produce MainMenuScreen.
        if (screenName.compareTo("main") != 0 && screenName.compareTo("main_nomg") != 0)
        {
            if (screenName.compareTo("ingame") == 0)
            {
                return new GameHudScreen(this);
            }
            else if (screenName.equals("frontend"))
            {
                return new LogoScreen(this);
            }
            else if (screenName.equals("hub"))
            {
                return new MissionSelectScreen(this);
            }
            else if (screenName.equals("helpabout"))
            {
                return new AboutScreen(this);
            }
            else if (screenName.equals("pause"))
            {
                return new PauseScreen(this);
            }
            else if (screenName.equals("dialog"))
            {
                return new TutorialScreen(this);
            }
            else if (screenName.equals("options"))
            {
                return new OptionsScreen(this);
            }
            else if (screenName.equals("level_intro") || screenName.equals("level_outro"))
            {
                return new LevelResultsScreen(this);
            }
            else if (screenName.equals("shop"))
            {
                // Both shop and any unknown name get a plain base Screen.
                return new Screen(this);
            }
            else if (screenName.equals("moregames"))
            {
                return new GameScreen(this);
            }
            else if (screenName.equals("soundprompt"))
            {
                return new SoundPromptScreen(this);
            }
            else if (screenName.equals("highscores"))
            {
                return new HighScoresScreen(this);
            }
            else if (screenName.equals("language"))
            {
                return new LanguageScreen(this);
            }
            else
            {
                return new Screen(this);
            }
        }
        else
        {
            return new MainMenuScreen(this);
        }
    }
    
    // Maps device key codes to menu action flags; other codes pass through unchanged.
    private static int keyToAction(int key)
    {
        // For example, 2048 becomes 4 and 4096 becomes 16; 524288 maps to itself, the same as an
        // unlisted code.
        switch (key)
        {
            case 512:
                key = 1;
                break;
            
            case 2048:
                key = 4;
                break;
            
            case 4096:
                key = 16;
                break;
            
            case 8192:
                key = 8;
                break;
            
            case 32768:
                key = 2;
                break;
            
            case 131072:
                key = 32;
                break;
            
            case 262144:
                key = 64;
                break;
            
            case 524288:
                key = 524288;
                break;
        }
        return key;
    }
    
    public final boolean canSwitch()
    {
        // Switching is allowed when there is no current menu or when its phase is 1.
        if (current_menu != null && current_menu.phase != 1)
        {
            return false;
        }
        else
        {
            return true;
        }
    }
    
    public final void restartGame()
    {
        game.setState(2);
        
        clearStack();
        requestScreen(getStartScreenName());
    }
    
    public final void requestHub()
    {
        super.next_menu_name = "returnToHub";
        // update acts on this name only while requested is true, so the hub request waits until
        // that flag is set.
        requested = false;
    }
    
    public final void clearStack()
    {
        menu_stack.removeAllElements();
        this.current_menu = null;
        // Requests collection after references to the old screens are dropped, before new ones are
        // loaded.
        System.gc();
    }
    
    private String getStartScreenName()
    {
        if (game.catalog.isAvailable())
        {
            return "main";
        }
        else
        {
            return "main_nomg";
        }
    }
}
