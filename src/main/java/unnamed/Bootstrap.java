/*
 * Class initialization builds and discards a 100-character one-byte RichText.
 */
package unnamed;

public final class Bootstrap {
    static {
        new RichText(100, 1);
    }
}
