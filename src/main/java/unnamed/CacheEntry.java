package unnamed;

/** An image or a font kept in the screen manager's image cache under its name. */
public final class CacheEntry {
    public Bitmap bitmap;
    public FontHandle font;

    public CacheEntry(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public CacheEntry(FontHandle font, Bitmap bitmap) {
        this.font = font;
        this.bitmap = bitmap;
    }
}
