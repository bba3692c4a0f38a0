package unnamed;

import java.util.Vector;

public final class HighScoresScreen extends BaseScreen implements Displayable {
    private int levelIndex;

    public HighScoresScreen(final ScreenManager manager) {
        super(manager);
        this.paused = true;
        this.levelIndex = 0;
    }

    @Override
    public final boolean handleCommand(final Widget widget, final String s) {
        if (s.equals("next_level")) {
            boolean b;
            if (this.levelIndex < 8) {
                ++this.levelIndex;
                b = true;
            } else {
                b = false;
            }
            if (b) {
                this.setLevelMask(7);
                this.refreshScoreGroups();
            }
            this.updateArrows();
        } else if (s.equals("prev_level")) {
            boolean b2;
            if (this.levelIndex > 0) {
                --this.levelIndex;
                b2 = true;
            } else {
                b2 = false;
            }
            if (b2) {
                this.setLevelMask(10);
                this.refreshScoreGroups();
            }
            this.updateArrows();
        } else if (s.equals("confirm_reset_scores")) {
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
        } else if (s.equals("hide reset_scores_prompt")) {
            this.setSoftKeys(8, 2);
            this.setCommand("show reset_scores_prompt", "back", "back");
        } else if (s.equals("show reset_scores_prompt")) {
            this.setSoftKeys(0, 1);
            this.setCommand("confirm_reset_scores,hide reset_scores_prompt", "hide reset_scores_prompt", "hide reset_scores_prompt");
        }
        return super.handleCommand(widget, s);
    }

    @Override
    public final void onShow() {
        this.setSoftKeys(8, 2);
        this.setCommand("show reset_scores_prompt", "back", "back");
        this.focusedWidget = (Widget) this.itemsByName.get("arrows");
        this.focusedWidget.propagateFocus();
        ((Widget) this.itemsByName.get("HIGH SCORES")).text = Storage.getText(80, (RichText) null);
        final Widget value;
        (value = (Widget) this.itemsByName.get("RESET SCORES?")).text = Storage.getText(157, (RichText) null);
        value.layout();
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
        if (event.key == 4) {
            setArrowFrame(left, (event.state == 0) ? 1 : 0);
        }
        if (event.key == 8) {
            setArrowFrame(right, (event.state == 0) ? 1 : 0);
        }
        if (super.handleKey(event)) {
            return true;
        }
        if (event.key == 64 && event.state == 1) {
            this.handler.popMenu();
            return true;
        }
        if ((event.key != 32 && event.key != 16) || event.state != 1 || (Widget) this.itemsByName.get("reset_scores_prompt") == this.focusedWidget) {
            return false;
        }
        this.show("reset_scores_prompt");
        this.setSoftKeys(0, 1);
        this.setCommand("confirm_reset_scores,hide reset_scores_prompt", "hide reset_scores_prompt", "hide reset_scores_prompt");
        return true;
    }

    private void populateScores(final Widget value) {
        Widget value2;
        if (value.properties.containsKey("level mask")) {
            value2 = (Widget) ((Widget) value.properties.get("level mask")).properties.get("LEVEL NAME");
        } else {
            value2 = (Widget) value.properties.get("LEVEL NAME");
        }
        value2.text = Storage.getText(MissionData.missionNameIds[this.levelIndex], (RichText) null);
        value2.layout();
        final Vector vector = ((Widget) value.properties.get("scores")).children;
        for (int i = 0; i < vector.size(); ++i) {
            ((Widget) vector.elementAt(i)).text = new RichText(new StringBuffer().append(i + 1).append(". ").append(this.handler.game.highScores.topScores[this.levelIndex][i]).toString());
        }
    }

    private void refreshScoreGroups() {
        final Widget widget = (Widget) this.itemsByName.get("Scores group 1");
        final Widget widget2 = (Widget) this.itemsByName.get("Scores group 2");
        if ((this.levelIndex & 0x1) == 0x1) {
            this.populateScores(widget2);
            widget2.reveal();
            widget.dismiss();
        } else {
            this.populateScores(widget);
            widget.reveal();
            widget2.dismiss();
        }
    }

    private void updateArrows() {
        final Widget left = (Widget) this.itemsByName.get("arrow_l");
        final Widget right = (Widget) this.itemsByName.get("arrow_r");
        setArrowVisible(left, this.levelIndex != 0);
        setArrowVisible(right, this.levelIndex != 8);
        setArrowFrame(right, 0);
        setArrowFrame(left, 0);
    }

    private void setLevelMask(final int value) {
        final Widget widget = (Widget) this.itemsByName.get("Scores group 1");
        final Widget widget2 = (Widget) this.itemsByName.get("Scores group 2");
        ((Widget) widget.properties.get("level mask")).persistent = (short) value;
        ((Widget) widget2.properties.get("level mask")).persistent = (short) value;
    }
}
