/*
 * Hosts the game's catalog while it is open, on top of a paused screen. onShow stops the music,
 * builds two fonts from the same glyph bytes (one from a recolored sprite), hands their images to
 * the catalog and opens it on "mnu". onRestore restarts the music and puts the cached "fnt_sml"
 * image back into all five catalog image slots. Key presses go to the catalog only in phase 1,
 * update ticks the catalog while it is open, and paint draws it over the base screen.
 */
package unnamed;

public final class GameScreen extends BaseScreen implements Displayable
{
    public GameScreen(final ScreenManager screenManager) {
        super(screenManager);
        super.paused = true;
    }

    public final boolean isInteractive() {
        return false;
    }

    public final void onShow() {
        this.handler.game.stopMusic();
        final byte[] bytes = PackedResourceStream.loadBytes(95);
        final Bitmap sprite = PackedResourceStream.loadImage(96);
        final FontHandle font = new FontHandle(Storage.packFontData(sprite, bytes));
        final Bitmap recoloredSprite = PackedResourceStream.loadRecoloredImage();
        final FontHandle recoloredFont = new FontHandle(Storage.packFontData(recoloredSprite, bytes));
        // Only the third slot gets the recolored font image; the other four share the plain one.
        this.handler.game.catalog.setImages(new Object[] { font.image, font.image, recoloredFont.image, font.image, font.image });
        this.handler.game.catalog.open("mnu");
    }

    @Override
    public final void onRestore() {
        this.handler.game.startMusic();
        final Object image = ((CacheEntry)this.handler.image_cache.get("fnt_sml")).font.image;
        this.handler.game.catalog.setImages(new Object[] { image, image, image, image, image });
    }

    @Override
    public final boolean handleKey(final InputEvent event) {
        if (super.phase != 1) {
            return false;
        }
        if (event.state == 1) {
            this.handler.game.catalog.handleKey(event.key);
        }
        return super.handleKey(event);
    }

    @Override
    public final void update(final int dt) {
        super.update(dt);
        if (this.handler.game.catalog.isOpen()) {
            this.handler.game.catalog.update();
        }
        else if (super.phase == 1) {
            // The screen pops itself only once the catalog has closed and the phase is 1.
            this.handler.popMenu();
        }
    }

    @Override
    public final void paint(final Graphics2 g, final int offsetX, final int offsetY, final int opacity) {
        super.paint(g, offsetX, offsetY, opacity);
        if (this.handler.game.catalog.isOpen()) {
            this.handler.game.catalog.paint(g);
        }
    }
}
