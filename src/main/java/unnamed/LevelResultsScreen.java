/*
 * Shows a level's banner, then its score breakdown. onShow fills in the level name from
 * LevelData.levelNameIds and picks the banner text by engine state (1 or 7). showResults later
 * computes each point category, labels the rows and pushes "level_results" with focus. go_hub
 * moves from level 8 straight into level 9 and sends every other level to the hub.
 */
package unnamed;

public final class LevelResultsScreen extends BaseScreen implements Displayable
{
    public LevelResultsScreen(final ScreenManager screenManager) {
        super(screenManager);
    }

    public final void onShow() {
        final GameEngine engine = this.handler.game.getEngine();
        final Widget levelName = (Widget)this.itemsByName.get("LEVEL x");
        Storage.getText(LevelData.levelNameIds[engine.level], levelName.text);
        levelName.layout();
        if (engine.state == 1) {
            ((Widget)this.itemsByName.get("GET READY!")).text = Storage.getText(75, null);
        }
        else if (engine.state == 7) {
            ((Widget)this.itemsByName.get("COMPLETE!")).text = Storage.getText(59, null);
        }
        this.setSoftKeys(11, 11);
    }

    @Override
    public final boolean handleCommand(final Widget item, final String command) {
        if (command.equals("go_hub")) {
            if (this.handler.game.getEngine().level == 8) {
                this.handler.game.setLevel(9);
                this.handler.game.startLevel();
            }
            else {
                ((GameScreenManager)this.handler).requestHub();
            }
            return true;
        }
        return super.handleCommand(item, command);
    }

    public final void showResults() {
        this.setSoftKeys(0, 11);
        final GameEngine engine = this.handler.game.getEngine();
        final int energon = engine.stats.energon;
        final int destruction = engine.stats.destruction;
        // Each kill is worth 10 points; for example, 7 kills give 70.
        final int enemyPoints = engine.stats.enemyKills * 10;
        // Remaining health is scaled to a share of 500 with integer division; for example, 30 of
        // 120 health gives 30*500/120 = 125.
        final int healthPoints = engine.getPlayer().health * 500 / engine.getPlayer().maxHealth;
        final int timePoints = engine.getTimeBonus();
        final int total = energon + destruction + enemyPoints + healthPoints + timePoints;
        // These ids are read by child index of "desc col", so their order must match that column;
        // only as many are read as there are children.
        final int[] labelIds = { 68, 77, 84, 232, 67, 27, 246 };
        final Widget labelColumn = (Widget)this.itemsByName.get("desc col");
        for (int i = 0; i < labelColumn.children.size(); ++i) {
            ((Widget)labelColumn.children.elementAt(i)).text = Storage.getText(labelIds[i], null);
        }
        final Widget title = (Widget)this.itemsByName.get("LEVEL X-X CLEAR");
        title.text = Storage.getText(93, null);
        final String[] valueNames = { "Enemies PTS", "Health PTS", "Destruction PTS", "Time PTS", "Energon PTS", "Boss PTS", "Total PTS" };
        // Same order as valueNames. Boss points are always shown as 0 and are not part of total.
        final int[] values = { enemyPoints, healthPoints, destruction, timePoints, energon, 0, total };
        for (int j = 0; j < 7; ++j) {
            final String valueText = Integer.toString(values[j]);
            final Widget valueLabel = (Widget)this.itemsByName.get(valueNames[j]);
            valueLabel.text = new RichText(valueText);
            valueLabel.layout();
        }
        final Widget results = (Widget)this.itemsByName.get("level_results");
        super.pushWidget(results);
        results.propagateFocus();
    }
}
