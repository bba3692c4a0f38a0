/*
 * A pick-up that drop places at the centre of the beaten actor's box and adds to engine.entities.
 * When an actor of type 0 touches it, the engine applies the effect for its kind and the item
 * consumes itself. It draws frame itemKind - 1 of the engine's packed image.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/** A pick-up left by a beaten enemy or a destroyed object: 1 energy, 2 energon points, 3 health. */
public final class Item extends Actor {
    public int itemKind;

    public Item(GameEngine engine, int itemKind, Position at) {
        this.engine = engine;
        this.itemKind = itemKind;
        type = 4;
        intangible = true;
        position = new Position(at.posX, at.posY);
        width = Game.toFixed(12);
        height = Game.toFixed(12);
        // The 12-pixel box is centred on position, so the depth is 6 pixels below it.
        offsetX = -(width >> 1);
        offsetY = -(height >> 1);
    }

    /** Leaves a pick-up of the kind where the actor was (none for kind 0). */
    static void drop(GameEngine engine, Actor from, int itemKind) {
        if (itemKind > 0) {
            // The centre of the source's box: posX 25600 with offsetX -1280 and width 2560 gives
            // 25600.
            Position at = new Position(from.position.posX + from.offsetX + (from.width >> 1),
                    from.position.posY + from.offsetY + (from.height >> 1));
            engine.entities.addElement(new Item(engine, itemKind, at));
        }
    }

    public final int getDepth() {
        return position.posY + offsetY + height;
    }

    public final void onCollision(Actor other) {
        // An item in state 4 is ignored, as is any actor whose type is not 0.
        if (other.type != 0 || state == 4) {
            return;
        }
        switch (itemKind) {
            case 1:
                engine.applyBoost(position);
                break;
            case 2:
                engine.collectItem(position);
                break;
            case 3:
                engine.healPlayer(position);
                break;
        }
        consume();
    }

    public final void draw(Graphics2 g, Position camera) {
        // Kind 1 draws frame 0.
        engine.packedImage.draw(g, Game.fromFixed(position.posX - camera.posX),
                Game.fromFixed(position.posY - camera.posY), 0, 0, itemKind - 1,
                Graphics.HCENTER | Graphics.VCENTER, -1);
    }
}
