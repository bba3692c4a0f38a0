package unnamed;

/** A font packed by Storage.packFontData (handle) and the glyph image it draws from. */
public final class FontHandle {
    public Object handle;
    public Object image;

    public FontHandle(Object handle) {
        this.handle = handle;
        this.image = ((Object[]) handle)[0];
    }
}
