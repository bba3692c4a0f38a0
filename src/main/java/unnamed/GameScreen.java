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

    public final void onEnter() {
        this.handler.game.stopAudio();
        final byte[] bytes = PackedResourceStream.readBytes(95);
        final Bitmap sprite = PackedResourceStream.readSprite(96);
        final FontHandle fontHandle = new FontHandle(Storage.decodeFont(sprite, bytes));
        final Bitmap loadDefaultSprite = PackedResourceStream.loadDefaultSprite();
        final FontHandle fontHandle2 = new FontHandle(Storage.decodeFont(loadDefaultSprite, bytes));
        this.handler.game.audio.setImages(new Object[] { fontHandle.image, fontHandle.image, fontHandle2.image, fontHandle.image, fontHandle.image });
        this.handler.game.audio.playMusic("mnu");
    }

    @Override
    public final void onRestore() {
        this.handler.game.startAudio();
        final Object image = ((CacheEntry)this.handler.imageCache.get("fnt_sml")).font.image;
        this.handler.game.audio.setImages(new Object[] { image, image, image, image, image });
    }

    @Override
    public final boolean onKey(final InputEvent inputEvent) {
        if (super.phase != 1) {
            return false;
        }
        if (inputEvent.action == 1) {
            this.handler.game.audio.handleKey(inputEvent.key);
        }
        return super.onKey(inputEvent);
    }

    @Override
    public final void onUpdate(final int n) {
        super.onUpdate(n);
        if (this.handler.game.audio.isPlaying()) {
            this.handler.game.audio.stop();
        }
        else if (super.phase == 1) {
            this.handler.popMenu();
        }
    }

    @Override
    public final void onPointer(final RenderContext g, final int n, final int n2, final int n3) {
        super.onPointer(g, n, n2, n3);
        if (this.handler.game.audio.isPlaying()) {
            this.handler.game.audio.paint(g);
        }
    }
}
