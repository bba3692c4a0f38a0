package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * A level's world, read from its pack entry: the horizon (pixels from the world's top, where the
 * sky ends), the count of objects, then per object: the lists it belongs to (bits: 1 background,
 * 2 objects, 4 obstacles, 8 zones, 16 spawns, 32 markers), its type, x, y, width and height in
 * pixels, its wave, the index of its parent object (-1 none), its health, its variant (the
 * pick-up it leaves) and its background layer (-1 none). Big-endian: u8 u8 s16 s16 u16 u16 u8 s8
 * u16 u8 s8.
 */
public final class World {
    public final Vector background = new Vector();
    public final Vector objects = new Vector();
    public final Vector obstacles = new Vector();
    public final Vector zones = new Vector();
    public final Vector spawns = new Vector();
    public final Vector markers = new Vector();

    public World(GameEngine engine, int id, Navigator looks) {
        try {
            DataInputStream data = new DataInputStream(new PackedResourceStream(id));
            engine.baseY = data.readUnsignedShort();
            Mob[] all = new Mob[data.readUnsignedShort()];
            int[] parents = new int[all.length];
            Vector[] lists = {background, objects, obstacles, zones, spawns, markers};
            for (int i = 0; i < all.length; i++) {
                Mob mob = all[i] = new Mob();
                mob.engine = engine;
                int listBits = data.readUnsignedByte();
                mob.type = data.readUnsignedByte();
                mob.position = new Position(Game.toFixed(data.readShort()), Game.toFixed(data.readShort()));
                mob.fixedWidth = Game.toFixed(data.readUnsignedShort());
                mob.fixedHeight = Game.toFixed(data.readUnsignedShort());
                mob.wave = data.readUnsignedByte();
                parents[i] = data.readByte();
                mob.health = mob.maxHealth = data.readUnsignedShort();
                mob.variant = data.readUnsignedByte();
                mob.layer = data.readByte();
                if ((listBits & 16) == 0) {
                    mob.width = mob.fixedWidth;
                    mob.height = mob.fixedHeight;
                }
                mob.passable = mob.type != 3 && (listBits & 4) == 0;
                mob.definition = looks.definition(mob.type);
                for (int list = 0; list < lists.length; list++) {
                    if ((listBits & 1 << list) != 0) {
                        lists[list].addElement(mob);
                    }
                }
            }
            for (int i = 0; i < all.length; i++) {
                all[i].parent = parents[i] < 0 ? null : all[parents[i]];
            }
            data.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
