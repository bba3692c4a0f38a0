/*
 * Lets the player pick an unlocked mission, grouped into areas, and start it with the rollout
 * command. Two arrow groups step through areas (higher_arrows) and through the missions of the
 * current area (lower_arrows). missionIndex, areaIndex and highestUnlocked are bounded by each
 * other through the Displayable tables areaOfMission and firstMissionOfArea. Every command
 * refreshes the mission text at once and sets needsRefresh, so the arrows are rebuilt on the next
 * update.
 */
package unnamed;

public final class MissionSelectScreen extends BaseScreen implements Displayable {
    private int missionIndex;
    private int areaIndex;
    /**
     * Taken from the save's lastUnlocked on each show; no step moves past it.
     */
    private int highestUnlocked;
    /**
     * Set by onShow and by commands; update rebuilds the arrows once and clears it.
     */
    private boolean needsRefresh;

    public MissionSelectScreen(final ScreenManager manager) {
        super(manager);
    }

    /**
     * Drops the arrow focus, so the next onShow starts on higher_arrows.
     */
    public final void releaseArrows() {
        if (this.focusedWidget != null) {
            this.focusedWidget.clearFocus();
            this.focusedWidget = null;
        }
    }

    @Override
    public final void onShow() {
        // An existing focus is kept when the screen is shown again.
        if (this.focusedWidget == null) {
            (this.focusedWidget = (Widget) this.itemsByName.get("higher_arrows")).propagateFocus();
        }
        ((Widget) this.itemsByName.get("WHEELJACK'S")).text = Storage.getText(255, null);
        final Widget instructions;
        (instructions = (Widget) this.itemsByName.get("Select a Mission and roll out.")).text = Storage.getText(171, null);
        instructions.layout();
        final Widget title;
        (title = (Widget) this.itemsByName.get("MISSION HUB")).text = Storage.getText(98, null);
        title.layout();
        this.setSoftKeys(0, 2);
        this.setCommand("rollout", "back", "back");
        // Starts on the last unlocked mission, or on mission 0 when none is recorded (-1).
        this.missionIndex = this.handler.game.highScores.lastUnlocked;
        if (this.missionIndex == -1) {
            this.missionIndex = 0;
        }
        this.highestUnlocked = this.missionIndex;
        this.areaIndex = Displayable.areaOfMission[this.missionIndex];
        this.refreshMissionText();
        this.updateArrowVisibility();
        this.needsRefresh = true;
        this.paused = true;
        super.onShow();
    }

    @Override
    public final void update(final int dt) {
        if (this.needsRefresh) {
            this.updateArrowVisibility();
            this.needsRefresh = false;
        }
        super.update(dt);
    }

    @Override
    public final boolean handleCommand(final Widget item, final String command) {
        // The base handler runs first, and its result is returned whatever happens below.
        final boolean handled = super.handleCommand(item, command);
        if (command.equals("rollout")) {
            this.handler.game.setLevel(this.missionIndex);
            this.handler.game.startLevel();
        } else if (command.equals("next_level")) {
            // The last reachable mission in the area is the one before the next area's first
            // mission, capped at highestUnlocked. With firstMissionOfArea[areaIndex + 1] = 5 and
            // highestUnlocked 3, it is 3. The table needs an entry past the last area.
            final int last = Math.min(Displayable.firstMissionOfArea[this.areaIndex + 1] - 1, this.highestUnlocked);
            if (this.missionIndex < last) {
                ++this.missionIndex;
            }
        } else if (command.equals("prev_level")) {
            if (this.missionIndex > Displayable.firstMissionOfArea[this.areaIndex]) {
                --this.missionIndex;
            }
        } else if (command.equals("next_area")) {
            // Area moves stop at the area of the highest unlocked mission and land on the first
            // mission of the new area.
            if (this.areaIndex < Displayable.areaOfMission[this.highestUnlocked]) {
                ++this.areaIndex;
                this.missionIndex = Displayable.firstMissionOfArea[this.areaIndex];
            }
        } else if (command.equals("prev_area")) {
            if (this.areaIndex > 0) {
                --this.areaIndex;
                this.missionIndex = Displayable.firstMissionOfArea[this.areaIndex];
            }
        }
        // Runs for every command, rollout included.
        this.refreshMissionText();
        this.needsRefresh = true;
        return handled;
    }

    @Override
    public final boolean handleKey(final InputEvent event) {
        if (super.phase != 1) {
            return false;
        }
        if (event.key == 64 && event.state == 1) {
            this.handler.popMenu();
            return true;
        }
        // While an arrow group has focus, pressing 8 or 4 shows frame 2 on its right or left
        // arrow. updateArrowVisibility sets the frames back when it next runs.
        if (this.focusedWidget != null && (this.focusedWidget.name.equals("higher_arrows") || this.focusedWidget.name.equals("lower_arrows")) && (event.key == 4 || event.key == 8)) {
            final Widget right = (Widget) this.focusedWidget.properties.get("arrow_r");
            final Widget left = (Widget) this.focusedWidget.properties.get("arrow_l");
            if (event.key == 8 && event.state == 0) {
                setArrowFrame(right, 2);
            } else if (event.key == 4 && event.state == 0) {
                setArrowFrame(left, 2);
            }
        }
        return super.handleKey(event);
    }

    private void refreshMissionText() {
        if (this.itemsByName.containsKey("map")) {
            final Widget map = (Widget) this.itemsByName.get("map");
            // Map children 0 to 8 hold one picture per mission and map-back children 0 to 3 one
            // per area; only the current ones stay visible.
            for (int i = 0; i < 9; ++i) {
                ((Widget) map.children.elementAt(i)).visible = (i == this.missionIndex);
            }
            final Widget mapBack = (Widget) this.itemsByName.get("map-back");
            for (int j = 0; j < 4; ++j) {
                ((Widget) mapBack.children.elementAt(j)).visible = (j == Displayable.areaOfMission[this.missionIndex]);
            }
        }
        // These arrays are indexed by mission (0 to 8) and by area (0 to 3).
        final int[] descriptionIds = {53, 57, 100, 102, 61, 62, 37, 39, 41};
        final int[] areaNameIds = {43, 103, 251, 47};
        final Widget areaName;
        (areaName = (Widget) this.itemsByName.get("AREA VARIABLE")).text = Storage.getText(areaNameIds[Displayable.areaOfMission[this.missionIndex]], null);
        areaName.layout();
        final Widget description;
        // Only the description widget is checked for null; the area and mission name widgets are
        // not checked.
        if ((description = (Widget) this.itemsByName.get("Mission Description Variable")) != null) {
            description.text = Storage.getText(descriptionIds[this.missionIndex], null);
            description.layout();
        }
        final Widget missionName;
        (missionName = (Widget) this.itemsByName.get("Mission Name variable")).text = Storage.getText(MissionData.missionNameIds[this.missionIndex], null);
        missionName.layout();
    }

    private void updateArrowVisibility() {
        final Widget higher = (Widget) this.itemsByName.get("higher_arrows");
        final Widget lower = (Widget) this.itemsByName.get("lower_arrows");
        // Both groups are hidden and then the focused one is shown again, so focusedWidget must be
        // set.
        higher.visible = false;
        lower.visible = false;
        this.focusedWidget.visible = true;
        final Widget areaLeft = (Widget) higher.properties.get("arrow_l");
        final Widget areaRight = (Widget) higher.properties.get("arrow_r");
        // The area arrows hide at area 0 and at the area of highestUnlocked. Arrows of the focused
        // group get frame 1, and the other group's get frame 0.
        if (this.areaIndex == 0) {
            setArrowVisible(areaLeft, false);
        } else {
            setArrowVisible(areaLeft, true);
        }
        setArrowFrame(areaLeft, this.focusedWidget.name.equals("higher_arrows") ? 1 : 0);
        if (this.areaIndex == Displayable.areaOfMission[this.highestUnlocked]) {
            setArrowVisible(areaRight, false);
        } else {
            setArrowVisible(areaRight, true);
        }
        setArrowFrame(areaRight, this.focusedWidget.name.equals("higher_arrows") ? 1 : 0);
        final Widget missionLeft = (Widget) lower.properties.get("arrow_l");
        final Widget missionRight = (Widget) lower.properties.get("arrow_r");
        // The mission arrows hide at the area's first mission and at the last reachable mission,
        // which is worked out as in handleCommand.
        if (this.missionIndex == Displayable.firstMissionOfArea[this.areaIndex]) {
            setArrowVisible(missionLeft, false);
        } else {
            setArrowVisible(missionLeft, true);
        }
        setArrowFrame(missionLeft, this.focusedWidget.name.equals("lower_arrows") ? 1 : 0);
        final int last = Math.min(Displayable.firstMissionOfArea[this.areaIndex + 1] - 1, this.highestUnlocked);
        if (this.missionIndex == last) {
            setArrowVisible(missionRight, false);
        } else {
            setArrowVisible(missionRight, true);
        }
        setArrowFrame(missionRight, this.focusedWidget.name.equals("lower_arrows") ? 1 : 0);
    }
}
