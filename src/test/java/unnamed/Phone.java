package unnamed;

import static org.junit.Assert.assertTrue;

import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator without a window (record stores in memory), as a phone starts
 * it, and presses its keys through GameCanvas. One start a test class: each runs in its own JVM.
 */
final class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7,
        STAR = 42, POUND = 35;

    private Phone() {
    }

    static Game start() {
        if (GameCanvas.getInstance() == null) {
            Headless.main(new String[] {"--appclassloader", "system",
                "--propertiesjad", "target/classes/META-INF/MANIFEST.MF", "com.ea.sdk.SDKMIDlet"});
        }
        waitUntil("the game to start", 20000, new Condition() {
            public boolean holds() {
                GameCanvas canvas = GameCanvas.getInstance();
                return canvas != null && canvas.controller != null && game().screens != null;
            }
        });
        return game();
    }

    /** Starts the game and goes through the first start (Polish) to the main menu. */
    static Game toMainMenu() {
        start();
        waitFor("language");
        press(FIRE);
        waitFor("frontend");
        waitFor("soundprompt", 20000);
        press(FIRE);
        waitFor("main");
        return game();
    }

    static Game game() {
        return (Game) GameCanvas.getInstance().controller;
    }

    static Screen screen() {
        return game().screens.current_menu;
    }

    static Widget widget(String name) {
        return (Widget) screen().itemsByName.get(name);
    }

    static String text(String widget) {
        return String.valueOf(widget(widget).text);
    }

    /** Presses and releases a key and waits for the frames that take it in, however slow they are. */
    static void press(int keyCode) {
        hold(keyCode, 200);
        frames(3);
    }

    /** Waits until the game has run the frames, or five seconds when it has stopped. */
    static void frames(int count) {
        long end = System.currentTimeMillis() + 5000;
        for (int i = 0; i < count; i++) {
            long time = game().currentTime;
            while (game().currentTime == time && System.currentTimeMillis() < end) {
                sleep(10);
            }
        }
    }

    static void hold(int keyCode, int millis) {
        GameCanvas canvas = GameCanvas.getInstance();
        canvas.keyPressed(keyCode);
        sleep(millis);
        canvas.keyReleased(keyCode);
    }

    static void waitFor(String title) {
        waitFor(title, 8000);
    }

    /** Waits until the screen is shown and ready for keys. */
    static void waitFor(final String title, int millis) {
        waitUntil("screen " + title, millis, new Condition() {
            public boolean holds() {
                Screen screen = screen();
                return screen != null && title.equals(screen.title) && screen.phase == 1
                    && game().screens.queued_menu == null;
            }
        });
        sleep(200);
    }

    static void waitUntil(String what, int millis, Condition condition) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.holds()) {
            assertTrue("waited for " + what, System.currentTimeMillis() < end);
            sleep(50);
        }
    }

    static void sleep(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    interface Condition {
        boolean holds();
    }
}
