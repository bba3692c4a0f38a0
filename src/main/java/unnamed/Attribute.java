package unnamed;

/** One named, typed widget attribute read from a menu layout or from the attribute schema. */
public final class Attribute {
    public String name;
    public String type;
    public String stringValue;
    public int intValue;
    public boolean boolValue;

    public Attribute(String name) {
        this.name = name;
    }

    public Attribute(String name, String value) {
        this.name = name;
        this.stringValue = value;
    }

    public Attribute(String name, int value) {
        this.name = name;
        this.intValue = value;
    }

    public Attribute(String name, boolean value) {
        this.name = name;
        this.boolValue = value;
    }
}
