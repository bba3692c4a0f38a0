package unnamed;

public final class LevelResultsScreen extends BaseScreen implements Displayable
{
    public LevelResultsScreen(final ScreenManager screenManager) {
        super(screenManager);
    }

    public final void onShow() {
        final short[] levelIds = LevelData.levelIds;
        final GameEngine engine = this.handler.game.getEngine();
        final Widget widget = (Widget)this.itemsByName.get("LEVEL x");
        Storage.getText(levelIds[engine.level], widget.text);
        widget.layout();
        if (engine.state == 1) {
            ((Widget)this.itemsByName.get("GET READY!")).text = Storage.getText(75, null);
        }
        else if (engine.state == 7) {
            ((Widget)this.itemsByName.get("COMPLETE!")).text = Storage.getText(59, null);
        }
        this.setSoftKeys(11, 11);
    }

    @Override
    public final boolean handleCommand(final Widget widget, final String s) {
        if (s.equals("go_hub")) {
            if (this.handler.game.getEngine().level == 8) {
                this.handler.game.setLevel(9);
                this.handler.game.startLevel();
            }
            else {
                ((GameScreenManager)this.handler).requestHub();
            }
            return true;
        }
        return super.handleCommand(widget, s);
    }

    public final void showResults() {
        this.setSoftKeys(0, 11);
        final GameEngine engine = ((GameScreenManager)this.handler).game.getEngine();
        final int energon = engine.stats.energon;
        final int destruction = engine.stats.destruction;
        final int n = engine.stats.enemyKills * 10;
        final int n2 = engine.getPlayer().health * 500 / engine.getPlayer().maxHealth;
        final int score = engine.getScore();
        final int n8 = energon + destruction + n + n2 + score;
        final int[] array = { 68, 77, 84, 232, 67, 27, 246 };
        final Widget widget = (Widget)this.itemsByName.get("desc col");
        for (int i = 0; i < widget.children.size(); ++i) {
            ((Widget)widget.children.elementAt(i)).text = Storage.getText(array[i], null);
        }
        final Widget widget2 = (Widget)this.itemsByName.get("LEVEL X-X CLEAR");
        widget2.text = Storage.getText(93, null);
        final String[] array2 = { "Enemies PTS", "Health PTS", "Destruction PTS", "Time PTS", "Energon PTS", "Boss PTS", "Total PTS" };
        final int[] array3 = { n, n2, destruction, score, energon, 0, n8 };
        for (int j = 0; j < 7; ++j) {
            final String s = Integer.toString(array3[j]);
            final Widget widget3 = (Widget)this.itemsByName.get(array2[j]);
            widget3.text = new RichText(s);
            widget3.layout();
        }
        final Widget widget4 = (Widget)this.itemsByName.get("level_results");
        super.pushWidget(widget4);
        widget4.propagateFocus();
    }
}
