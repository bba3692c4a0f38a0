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
        final FontHandle fontHandle = new FontHandle(Storage.packFontData(sprite, bytes));
        final Bitmap loadDefaultSprite = PackedResourceStream.loadRecoloredImage();
        final FontHandle fontHandle2 = new FontHandle(Storage.packFontData(loadDefaultSprite, bytes));
        this.handler.game.gameSaves.setImages(new Object[] { fontHandle.image, fontHandle.image, fontHandle2.image, fontHandle.image, fontHandle.image });
        this.handler.game.gameSaves.playMusic("mnu");
    }

    @Override
    public final void onRestore() {
        this.handler.game.startMusic();
        final Object image = ((CacheEntry)this.handler.image_cache.get("fnt_sml")).font.image;
        this.handler.game.gameSaves.setImages(new Object[] { image, image, image, image, image });
    }

    @Override
    public final boolean handleKey(final InputEvent inputEvent) {
        if (super.phase != 1) {
            return false;
        }
        if (inputEvent.state == 1) {
            this.handler.game.gameSaves.handleKey(inputEvent.key);
        }
        return super.handleKey(inputEvent);
    }

    @Override
    public final void update(final int n) {
        super.update(n);
        if (this.handler.game.gameSaves.isPlaying()) {
            this.handler.game.gameSaves.stop();
        }
        else if (super.phase == 1) {
            this.handler.popMenu();
        }
    }

    @Override
    public final void paint(final Graphics2 g, final int n, final int n2, final int n3) {
        super.paint(g, n, n2, n3);
        if (this.handler.game.gameSaves.isPlaying()) {
            this.handler.game.gameSaves.paint(g);
        }
    }
}
