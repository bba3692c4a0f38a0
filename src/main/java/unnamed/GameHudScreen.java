/*
 * Drives the in-game overlay: a life bar, a deepcover gauge, a boss health bar, a scrollable
 * tutorial box and a game-over prompt, all read from the shared GameEngine on each update. onShow
 * does its setup only once. It records the full sizes of three mask widgets and stores itself in
 * the engine's hud field; activate later restores the play-time soft keys. Each update recomputes
 * the bars and animates their growth one pixel at a time, while the fillProgress counter delays
 * the life bar's shrink after damage. Commands and tutorial calls go back into the engine, and the
 * static tutorialActive flag marks whether a tutorial is showing.
 */
package unnamed;

public final class GameHudScreen extends BaseScreen implements Displayable {
    private GameEngine gameState;
    private int lifeMax;
    private int deepCoverMax;
    private int bossMax;
    private int lastLife;
    private int fillProgress;
    private Widget engBar;
    private Widget engSquare;
    private Widget lifeFill;
    private Widget lifeSpark;
    private Widget deepFill;
    /**
     * Guards onShow so the setup and the captured maxima happen only on the first show.
     */
    private boolean initialized = false;
    private int scrollSpeed = 0;
    /**
     * Running total of the tutorial text's scroll, so startTutorial can move the text back.
     */
    private int scrollOffset = 0;
    public static boolean tutorialActive;

    static {
        // Runs when this class is first loaded.
        Game.init();
        tutorialActive = false;
    }

    public GameHudScreen(ScreenManager manager) {
        super(manager);
        this.gameState = ((GameScreenManager) manager).game.getEngine();
    }

    @Override
    public final void onShow() {
        if (this.initialized) {
            return;
        }
        // When the engine's musicEnabled flag is set, every widget tree except the tutorial box
        // and the boss bar has its persistent value cleared to 0.
        if (super.handler.game.getEngine().musicEnabled) {
            for (int i = 0; i < this.items.length; i++) {
                Widget widget;
                if ((!(widget = this.items[i]).name.equals("tutorial_box")) && (!widget.name.equals("boss_bar"))) {
                    this.resetChildren(widget);
                }
            }
        }
        this.fillProgress = 250;
        // The masks' sizes as laid out serve as full scale for the later health and power math.
        // They are read here, before updateLifeBar and updateDeepCover resize the masks.
        this.lifeMax = ((Widget) this.itemsByName.get("life-bar-mask")).width;
        this.deepCoverMax = ((Widget) this.itemsByName.get("deepcover-mask")).height;
        this.bossMax = ((Widget) this.itemsByName.get("boss_fill_mask")).width;
        // Gives the engine a reference back to this HUD.
        this.gameState.hud = this;
        this.engBar = (Widget) this.itemsByName.get("eng-bar");
        this.engSquare = (Widget) this.itemsByName.get("eng-square");
        this.lifeFill = (Widget) this.itemsByName.get("life-fill");
        this.lifeSpark = (Widget) this.itemsByName.get("life-spark");
        this.deepFill = (Widget) this.itemsByName.get("deep-fill");
        this.setSoftKeys(6, 7);
        if (this.itemsByName.containsKey("warning_arrow_left")) {
            ((Widget) this.itemsByName.get("warning_arrow_left")).layer = 2;
        }
        this.backCommand = "pause";
        // The bar updates set lastLife. Then life-fill is hidden and addFill raises fillProgress
        // to 1250, which shows life-fill again and snaps the life mask to lastLife, so the bar
        // opens at the current health instead of growing into it.
        this.updateDeepCover();
        this.updateLifeBar();
        ((Widget) this.itemsByName.get("life-fill")).visible = false;
        this.addFill(1000);
        this.initialized = true;
        super.onShow();
    }

    // The reused HUD goes back into play: no prompt keeps the focus, the soft keys are menu and pause.
    public final void activate() {
        this.focusedWidget = null;
        this.setSoftKeys(6, 7);
        this.backCommand = "pause";
    }

    @Override
    public final void resetState() {
        Game.resetAudio();
    }

    @Override
    public final boolean handleCommand(final Widget item, final String command) {
        // Both tutorial commands end the tutorial the same way and still fall through to the base
        // handler.
        if (command.equals("advance_tutorial")) {
            super.handler.game.getEngine().endTutorial();
        } else if (command.equals("dismiss_tutorial")) {
            super.handler.game.getEngine().endTutorial();
        } else if (command.equals("pause")) {
            // Audio is reset before the engine pauses.
            Game.resetAudio();
            super.handler.game.getEngine().pauseGame();
        } else {
            // retry and backtohub return without calling the base handler; retry empties the
            // screen stack before the level restarts.
            if (command.equals("retry")) {
                final Widget prompt;
                this.hideWidget(prompt = (Widget) this.itemsByName.get("game_over_prompt"));
                prompt.clearFocus();
                ((GameScreenManager) super.handler).clearStack();
                super.handler.game.getEngine().resetLevel();
                return true;
            }
            if (command.equals("backtohub")) {
                final Widget prompt;
                this.hideWidget(prompt = (Widget) this.itemsByName.get("game_over_prompt"));
                prompt.clearFocus();
                ((GameScreenManager) super.handler).requestHub();
                return true;
            }
        }
        return super.handleCommand(item, command);
    }

    @Override
    public final void update(final int dt) {
        this.updateLifeBar();
        this.updateDeepCover();
        GameEngine engine;
        (engine = ((GameScreenManager) super.handler).game.getEngine()).isSkippable();
        // The engine is cast to GameLevel, so this update expects a GameLevel engine.
        final GameEngine level = (GameLevel) engine;
        if (this.phase == 1) {
            final Widget widget;
            // In phase 1 the boss bar is revealed while the level's paused flag is set and
            // dismissed once it clears. The boss values are read only while the flag is set.
            if (!(widget = (Widget) this.itemsByName.get("boss_bar")).visible && level.paused) {
                widget.reveal();
            } else if (widget.visible && !level.paused) {
                widget.dismiss();
            }
            if (level.paused) {
                final Widget bossFillMask = (Widget) this.itemsByName.get("boss_fill_mask");
                final Widget bossFillDrainMask = (Widget) this.itemsByName.get("boss_fill_drain_mask");
                final Widget bossFill = (Widget) bossFillMask.children.elementAt(0);
                // Width scales health to bossMax. A living boss that rounds to 0 is drawn 2 wide:
                // bossMax 60 with health 10 of 1000 gives 600 / 1000 = 0, which is raised to 2.
                int bossWidth = this.bossMax * level.boss.health / level.boss.maxHealth;
                if (level.boss.health > 0 && bossWidth == 0) {
                    bossWidth = 2;
                    level.boss.displayHealth = 2;
                }
                bossFillDrainMask.visible = (bossWidth > 0);
                bossFill.visible = (bossWidth > 0);
                bossFillMask.width = (short) bossWidth;
                // The drain mask trails the fill: displayHealth drops one pixel per update toward
                // the new width and jumps straight up when the width grows.
                if (level.boss.displayHealth > bossWidth) {
                    level.boss.displayHealth--;
                } else {
                    level.boss.displayHealth = bossWidth;
                }
                bossFillDrainMask.width = (short) level.boss.displayHealth;
                // bossFill is placed at the right edge of the filled width.
                bossFill.posX = (short) bossWidth;
            }
        }
        // fillProgress counts dt since the last damage, which ends the life bar's damage delay in
        // addFill.
        this.addFill(dt);
        super.update(dt);
        if (this.itemsByName.containsKey("up_triangle")) {
            final Widget box;
            if ((box = (Widget) this.itemsByName.get("tutorial_box")).visible) {
                final Widget mask = (Widget) box.properties.get("tutorial_text_mask");
                final Widget text = (Widget) mask.properties.get("tutorial_text");
                final Widget up = (Widget) this.itemsByName.get("up_triangle");
                final Widget down = (Widget) this.itemsByName.get("down_triangle");
                // Text scrolls only toward a side whose arrow is visible, meaning more text lies
                // that way; scrollOffset keeps the running total.
                if ((up.visible && this.scrollSpeed > 0) || (down.visible && this.scrollSpeed < 0)) {
                    text.posY += this.scrollSpeed;
                    this.scrollOffset += this.scrollSpeed;
                }
                // The up arrow shows while the top of the text is above the mask, and the down
                // arrow while its bottom is below the mask's bottom.
                up.visible = (text.posY < 0);
                down.visible = (text.posY + text.getHeight() > mask.getHeight());
            }
        }
    }

    private void updateLifeBar() {
        final GameEngine gameEngine = ((GameScreenManager) super.handler).game.getEngine();
        final Widget mask = (Widget) this.itemsByName.get("life-bar-mask");
        final Widget lifeBar;
        (lifeBar = (Widget) this.itemsByName.get("life-bar")).posX = (short) (lifeBar.baseX - this.lifeMax + this.lifeMax * gameEngine.getHealthValue() / gameEngine.getMaxHealth() + 1);
        final int lifeWidth = this.lifeMax * gameEngine.getPlayer().health / gameEngine.getMaxHealth();
        // Visibility follows the previous update's width, not this update's.
        mask.visible = (this.lastLife > 0);
        // Growth is animated one pixel per update. A drop below the previous width resets
        // fillProgress and hides life-fill. The mask then keeps its old width until addFill, 250
        // dt units later, snaps it to lastLife.
        if (lifeWidth > mask.width) {
            ++mask.width;
        } else if (lifeWidth < this.lastLife) {
            this.fillProgress = 0;
            ((Widget) this.itemsByName.get("life-fill")).visible = false;
        }
        this.lastLife = lifeWidth;
        mask.layout();
    }

    public final void refreshLifeBar() {
        final GameEngine gameEngine = ((GameScreenManager) super.handler).game.getEngine();
        final Widget mask = (Widget) this.itemsByName.get("life-bar-mask");
        // Sets the mask to the current health at once, skipping the one-pixel growth and the
        // damage delay.
        mask.width = (short) (this.lifeMax * gameEngine.getPlayer().health / gameEngine.getMaxHealth());
    }

    private void updateDeepCover() {
        final GameEngine gameEngine = ((GameScreenManager) super.handler).game.getEngine();
        final Widget mask = (Widget) this.itemsByName.get("deepcover-mask");
        // Power is scaled so that 40000 fills the gauge: deepCoverMax 40 with power 10000 gives
        // 10.
        final int coverHeight = this.deepCoverMax * gameEngine.getPlayer().power / 40000;
        mask.visible = (coverHeight > 0);
        int height = coverHeight;
        // A gauge with any power is drawn at least 4 tall. It grows one pixel per update, shrinks
        // at once, and its first child is placed at the mask's height.
        if (coverHeight < 4) {
            height = 4;
        }
        if (height > mask.height) {
            ++mask.height;
        } else {
            mask.height = (short) height;
        }
        ((Widget) mask.children.elementAt(0)).posY = mask.height;
    }

    @Override
    public final boolean handleKey(final InputEvent event) {
        // Keys 1 and 2 set the tutorial scroll speed to +2 and -2 on press and to 0 on release,
        // and update applies it. Every key still reaches the base handler.
        if (event.key == 1 && event.state == 0) {
            this.scrollSpeed = 2;
        } else if (event.key == 2 && event.state == 0) {
            this.scrollSpeed = -2;
        } else if (event.key == 1 && event.state == 1) {
            this.scrollSpeed = 0;
        } else if (event.key == 2 && event.state == 1) {
            this.scrollSpeed = 0;
        }
        return super.handleKey(event);
    }

    @Override
    public final void paint(final Graphics2 g, final int offsetX, final int offsetY, final int opacity) {
        // The HUD is not drawn at all while the engine's pauseDelay is nonzero.
        if (super.handler.game.getEngine().pauseDelay != 0) {
            return;
        }
        super.paint(g, offsetX, offsetY, opacity);
    }

    public final void updateFillArrows() {
    }

    public final void updateDeepFill() {
    }

    public final void updateEngBars() {
    }

    public final void startTutorial(final int tutorialIndex) {
        GameHudScreen.tutorialActive = true;
        Game.resetAudio();
        // tutorialIndex must be 0 to 5 to pick one of these text ids.
        final int[] textIds = {134, 140, 141, 145, 149, 150};
        final Widget box = (Widget) this.itemsByName.get("tutorial_box");
        final Widget text;
        (text = (Widget) this.itemsByName.get("tutorial_text")).text = Storage.getText(textIds[tutorialIndex], null);
        text.layout();
        this.pushWidget(box);
        this.setSoftKeys(4, 11);
        this.backCommand = "dismiss_tutorial";
        // Undoes the scroll left from the previous tutorial so the new text starts at its laid-out
        // position.
        text.posY -= this.scrollOffset;
        this.scrollOffset = 0;
        this.scrollSpeed = 0;
    }

    public final void dismissTutorial() {
        GameHudScreen.tutorialActive = false;
        this.hideWidget((Widget) this.itemsByName.get("tutorial_box"));
        this.setSoftKeys(6, 7);
        this.backCommand = "pause";
    }

    /**
     * Pushes the focused game-over prompt; its retry and backtohub commands are handled in
     * handleCommand.
     */
    public final void showGameOver() {
        final Widget title;
        (title = (Widget) this.itemsByName.get("GAME OVER")).text = Storage.getText(73, null);
        title.layout();
        ((Widget) this.itemsByName.get("Retry?")).text = Storage.getText(162, null);
        final Widget prompt = (Widget) this.itemsByName.get("game_over_prompt");
        this.pushWidget(prompt);
        prompt.propagateFocus();
        this.setSoftKeys(0, 1);
    }

    @Override
    public final void onTick() {
    }

    public final void hideWarning() {
        // Whether warning_sign exists decides if the four warning parts are hidden.
        if (!this.itemsByName.containsKey("warning_sign")) {
            return;
        }
        ((Widget) this.itemsByName.get("warning_arrow_left")).visible = false;
        ((Widget) this.itemsByName.get("warning_arrow_right")).visible = false;
        ((Widget) this.itemsByName.get("warning_exclaim")).visible = false;
        ((Widget) this.itemsByName.get("warning_backer")).visible = false;
    }

    private void resetChildren(final Widget widget) {
        // Clears persistent on the widget and, recursively, on every descendant.
        widget.persistent = 0;
        for (int i = 0; i < widget.children.size(); ++i) {
            this.resetChildren((Widget) widget.children.elementAt(i));
        }
    }

    private void addFill(final int amount) {
        // While life-fill is hidden, it reappears once fillProgress reaches 250, and at that
        // moment the life mask snaps to lastLife. While it is shown, it stays shown as long as the
        // count is at least 250.
        this.fillProgress += amount;
        final Widget fill;
        if (!(fill = (Widget) this.itemsByName.get("life-fill")).visible) {
            fill.visible = (this.fillProgress >= 250);
            if (fill.visible) {
                ((Widget) this.itemsByName.get("life-bar-mask")).width = (short) this.lastLife;
            }
            return;
        }
        fill.visible = (this.fillProgress >= 250);
    }

    final void setCommand(final String left, final String right, final String back) {
        // Only the back command is stored; left and right are ignored here.
        this.backCommand = back;
    }
}
