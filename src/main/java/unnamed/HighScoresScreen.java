/*
 * Pages through the stored top scores of levels 0 to 8 and offers to reset all of them. Two score
 * groups take turns. A page change first gives both groups' level masks a persistent value that
 * depends on the direction. It then fills the group that matches the new index's parity, reveals
 * that group and dismisses the other. The side arrows hide at either end of the range. A release
 * of key 32 or 16 opens a confirmation prompt, and its confirm command clears, reloads and redraws
 * the scores.
 */
package unnamed;

import java.util.Vector;

public final class HighScoresScreen extends BaseScreen implements Displayable {
    /**
     * Indexes both the score table and the mission name ids. It stays between 0 and 8 and is not
     * reset when the screen is shown again.
     */
    private int levelIndex;

    public HighScoresScreen(final ScreenManager manager) {
        super(manager);
        this.paused = true;
        this.levelIndex = 0;
    }

    @Override
    public final boolean handleCommand(final Widget item, final String command) {
        if (command.equals("next_level")) {
            boolean changed;
            // Past 8 or below 0 nothing changes, but the arrows are still refreshed.
            if (this.levelIndex < 8) {
                ++this.levelIndex;
                changed = true;
            } else {
                changed = false;
            }
            if (changed) {
                // Both masks get 7 when moving forward and 10 when moving back, before the groups
                // swap.
                this.setLevelMask(7);
                this.refreshScoreGroups();
            }
            this.updateArrows();
        } else if (command.equals("prev_level")) {
            boolean changed;
            if (this.levelIndex > 0) {
                --this.levelIndex;
                changed = true;
            } else {
                changed = false;
            }
            if (changed) {
                this.setLevelMask(10);
                this.refreshScoreGroups();
            }
            this.updateArrows();
        } else if (command.equals("confirm_reset_scores")) {
            // After clearing, the table is loaded again and redrawn into whichever group is
            // visible.
            this.handler.game.highScores.clearTopScores();
            this.handler.game.highScores.load();
            final Widget group1 = (Widget) this.itemsByName.get("Scores group 1");
            final Widget group2 = (Widget) this.itemsByName.get("Scores group 2");
            if (group1.visible) {
                this.populateScores(group1);
            } else {
                this.populateScores(group2);
            }
            this.setSoftKeys(8, 2);
        } else if (command.equals("hide reset_scores_prompt")) {
            this.setSoftKeys(8, 2);
            this.setCommand("show reset_scores_prompt", "back", "back");
        } else if (command.equals("show reset_scores_prompt")) {
            this.setSoftKeys(0, 1);
            this.setCommand("confirm_reset_scores,hide reset_scores_prompt", "hide reset_scores_prompt", "hide reset_scores_prompt");
        }
        // Every command, handled here or not, also reaches the base handler.
        return super.handleCommand(item, command);
    }

    @Override
    public final void onShow() {
        this.setSoftKeys(8, 2);
        this.setCommand("show reset_scores_prompt", "back", "back");
        this.focusedWidget = (Widget) this.itemsByName.get("arrows");
        this.focusedWidget.propagateFocus();
        ((Widget) this.itemsByName.get("HIGH SCORES")).text = Storage.getText(80, null);
        final Widget resetPromptTitle;
        (resetPromptTitle = (Widget) this.itemsByName.get("RESET SCORES?")).text = Storage.getText(157, null);
        resetPromptTitle.layout();
        // Group 1 is always the one filled here, whatever the level index.
        this.populateScores((Widget) this.itemsByName.get("Scores group 1"));
        this.updateArrows();
        super.onShow();
    }

    @Override
    public final boolean handleKey(final InputEvent event) {
        if (super.phase != 1) {
            return false;
        }
        final Widget left = (Widget) this.itemsByName.get("arrow_l");
        final Widget right = (Widget) this.itemsByName.get("arrow_r");
        // The left (4) and right (8) arrows show frame 1 while their key is down and frame 0
        // otherwise, set before the base handler sees the key.
        if (event.key == 4) {
            setArrowFrame(left, (event.state == 0) ? 1 : 0);
        }
        if (event.key == 8) {
            setArrowFrame(right, (event.state == 0) ? 1 : 0);
        }
        // A key the base handler consumes stops here.
        if (super.handleKey(event)) {
            return true;
        }
        if (event.key == 64 && event.state == 1) {
            this.handler.popMenu();
            return true;
        }
        // A release of 32 or 16 opens the reset prompt unless that prompt already has focus.
        if ((event.key != 32 && event.key != 16) || event.state != 1 || this.itemsByName.get("reset_scores_prompt") == this.focusedWidget) {
            return false;
        }
        this.show("reset_scores_prompt");
        this.setSoftKeys(0, 1);
        this.setCommand("confirm_reset_scores,hide reset_scores_prompt", "hide reset_scores_prompt", "hide reset_scores_prompt");
        return true;
    }

    private void populateScores(final Widget group) {
        Widget levelName;
        if (group.properties.containsKey("level mask")) {
            // The level name widget may sit inside the group's level mask or directly in the
            // group.
            levelName = (Widget) ((Widget) group.properties.get("level mask")).properties.get("LEVEL NAME");
        } else {
            levelName = (Widget) group.properties.get("LEVEL NAME");
        }
        levelName.text = Storage.getText(MissionData.missionNameIds[this.levelIndex], null);
        levelName.layout();
        final Vector scoreRows = ((Widget) group.properties.get("scores")).children;
        // There is one row per child of the scores widget, numbered from 1: the first row reads
        // "1. " followed by topScores[levelIndex][0]. The row count must not exceed the length of
        // that level's score array.
        for (int i = 0; i < scoreRows.size(); ++i) {
            ((Widget) scoreRows.elementAt(i)).text = new RichText(new StringBuffer().append(i + 1).append(". ").append(this.handler.game.highScores.topScores[this.levelIndex][i]).toString());
        }
    }

    private void refreshScoreGroups() {
        final Widget group1 = (Widget) this.itemsByName.get("Scores group 1");
        final Widget group2 = (Widget) this.itemsByName.get("Scores group 2");
        // Odd indexes use group 2 and even ones group 1, so a one-step move always fills the group
        // that was not just shown.
        if ((this.levelIndex & 0x1) == 0x1) {
            this.populateScores(group2);
            group2.reveal();
            group1.dismiss();
        } else {
            this.populateScores(group1);
            group1.reveal();
            group2.dismiss();
        }
    }

    private void updateArrows() {
        final Widget left = (Widget) this.itemsByName.get("arrow_l");
        final Widget right = (Widget) this.itemsByName.get("arrow_r");
        // The left arrow hides at level 0 and the right at level 8; both return to frame 0.
        setArrowVisible(left, this.levelIndex != 0);
        setArrowVisible(right, this.levelIndex != 8);
        setArrowFrame(right, 0);
        setArrowFrame(left, 0);
    }

    private void setLevelMask(final int persistent) {
        final Widget group1 = (Widget) this.itemsByName.get("Scores group 1");
        final Widget group2 = (Widget) this.itemsByName.get("Scores group 2");
        ((Widget) group1.properties.get("level mask")).persistent = (short) persistent;
        ((Widget) group2.properties.get("level mask")).persistent = (short) persistent;
    }
}
