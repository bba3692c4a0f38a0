/*
 * Dialog screen that plays a fixed list of tutorial steps, chosen by the engine's menuState when
 * the screen is shown. advanceStep moves stepIndex forward and shows the top, bottom or narrator
 * box for the step's side, sets its text, and for the top and bottom boxes its picture. Fire keys
 * and the "update" command first let the engine's advanceSequence consume the input, and advance
 * only if it does not; choice keys and "fastforward" hand the current step to onChoice. update
 * scrolls the narrator text and shows the up or down arrow while text lies beyond the pane.
 */
package unnamed;

import java.util.Vector;

public final class TutorialScreen extends BaseScreen
    implements Displayable
{

    public TutorialScreen(ScreenManager manager)
    {
        super(manager);
        scrollSpeed = 0;
        scrollOffset = 0;
    }

    public final void onShow()
    {
        setSoftKeys(4, 10);
        String fastForward = "fastforward";
        setCommand("update", fastForward, fastForward);

        // Starts one below zero so the first advanceStep shows step 0.
        stepIndex = -1;
        int chapter = super.handler.game.getEngine().menuState;
        TutorialScreen self = this;
        this.tutorialSteps = new Vector();

        // Chapters without a case leave the list empty.
        switch (chapter){
        case 0:
        	self.tutorialSteps.addElement(new TutorialStep(169));
        	self.tutorialSteps.addElement(new TutorialStep(44));
        	self.tutorialSteps.addElement(new TutorialStep(3, 87, 0));
        	self.tutorialSteps.addElement(new TutorialStep(0, 121, 1));
        	break;
        case 3:
        	self.tutorialSteps.addElement(new TutorialStep(45));
        	break;
        case 6:
        	self.tutorialSteps.addElement(new TutorialStep(104));
        	self.tutorialSteps.addElement(new TutorialStep(0, 126, 0));
        	self.tutorialSteps.addElement(new TutorialStep(0, 127, 0));
        	self.tutorialSteps.addElement(new TutorialStep(1, 31, 1));
        	break;
        case 7:
        	self.tutorialSteps.addElement(new TutorialStep(106));
        	break;
        case 12:
        	self.tutorialSteps.addElement(new TutorialStep(63));
        	self.tutorialSteps.addElement(new TutorialStep(0, 113, 1));
        	self.tutorialSteps.addElement(new TutorialStep(3, 90, 0));
        	break;
        case 13:
        	self.tutorialSteps.addElement(new TutorialStep(64));
        	break;
        case 14:
        	self.tutorialSteps.addElement(new TutorialStep(66));
        	break;
        case 17:
        	self.tutorialSteps.addElement(new TutorialStep(48));
        	self.tutorialSteps.addElement(new TutorialStep(0, 116, 0));
        	self.tutorialSteps.addElement(new TutorialStep(2, 166, 1));
        	self.tutorialSteps.addElement(new TutorialStep(3, 91, 0));
        	self.tutorialSteps.addElement(new TutorialStep(1, 31, 1));
        	break;
        case 18:
        	self.tutorialSteps.addElement(new TutorialStep(49));
        	break;	
        case 19:
        	self.tutorialSteps.addElement(new TutorialStep(50));
        	break;
        case 23:
        	self.tutorialSteps.addElement(new TutorialStep(51));
        	break;	
        case 28:
        	self.tutorialSteps.addElement(new TutorialStep(0, 122, 1));
        	self.tutorialSteps.addElement(new TutorialStep((byte) 0));
        	self.tutorialSteps.addElement(new TutorialStep(231));
        	break;	
        }
    

        activeSteps = (tutorialSteps);
        if (activeSteps.isEmpty()) return; // no steps for this chapter: fire or skip ends the dialog

        advanceStep();
        // The engine is told about step 0 only after its text is on screen.
        super.handler.game.getEngine().runSequenceStep(stepIndex, activeSteps);
    }

    public final boolean handleKey(InputEvent event)
    {
        // Input is ignored while the screen is not updating.
        if(!needsUpdate) return false;
        if ((event.key == 32 ||event.key == 16 || event.key == 64 || event.key == 524288) && event.state == 1)
        {
        	
        	if (event.key == 64 || event.key == 524288){
        		super.handler.game.getEngine().onChoice(stepIndex);
        		return true;
        	}
        	
            // If the engine consumes the press, the step does not change; on the last step,
            // presses that the engine does not consume fall through to super.handleKey.
            if (super.handler.game.getEngine().advanceSequence(stepIndex, activeSteps))
                return true;
            if (stepIndex != activeSteps.size() - 1){
            	advanceStep();
            }
        }
        else if (event.key == 1 && event.state == 0)
        	scrollSpeed = 6;
		else if ((event.key == 2) && event.state == 0)
			scrollSpeed = -6;
		else if ((event.key == 1) && event.state == 1)
			scrollSpeed = 0;
		else if ((event.key == 2) && event.state == 1)
			scrollSpeed = 0;
		return super.handleKey(event);
    }

    public final boolean handleCommand(Widget item, String command)
    {
        if (command.equals("update"))
        {
            if (super.handler.game.getEngine().advanceSequence(stepIndex, activeSteps))
                return true;
            // Unlike a key press, "update" is also passed on to super.handleCommand after
            // advancing.
            if (stepIndex < activeSteps.size() - 1)
            	advanceStep();
        } else
        if (command.equals("fastforward")){
            super.handler.game.getEngine().onChoice(stepIndex);
            return true;
        }
        return super.handleCommand(item, command);
    }

    /**
     * Requires another step after stepIndex and the three named boxes on this screen; callers
     * check the step count first.
     */
    private void advanceStep()
    {
        stepIndex++;
        TutorialStep tutorialStep = (TutorialStep)activeSteps.elementAt(stepIndex);
        Widget bottomBox = (Widget)itemsByName.get("bottom_box");
        Widget topBox = (Widget)itemsByName.get("top_box");
        Widget narratorBox = (Widget)itemsByName.get("narrator_box");
        Widget activeBox = null;

        // Show only the box for the speaking side
        if(tutorialStep.side == 0){
        	if (!topBox.visible) topBox.reveal();
        	if(bottomBox.visible) bottomBox.dismiss();
        	if(narratorBox.visible) narratorBox.dismiss();
        	activeBox = topBox;
        	showPicture(topBox,tutorialStep.picture);
        	
        	
        }else if (tutorialStep.side == 1)
        {
        	if (topBox.visible) topBox.dismiss();
        	if(!bottomBox.visible) bottomBox.reveal();
        	if(narratorBox.visible) narratorBox.dismiss();
        	activeBox = bottomBox;
        	showPicture(bottomBox,tutorialStep.picture);
        	
        	
        } else {
        	
        	if (topBox.visible) topBox.dismiss();
        	if(bottomBox.visible) bottomBox.dismiss();
        	if(!narratorBox.visible) narratorBox.reveal();
        	activeBox = narratorBox;
        	
        } 
    
        // The step text is stored in the fnt_sml child of the box's text child.
        Widget text = (Widget)((Widget)activeBox.properties.get("text")).properties.get("fnt_sml");
        text.text = Storage.getText(tutorialStep.text, null);
        text.layout();
        
        // Subtracts the shift that update accumulated, so a new narrator step starts from its
        // unscrolled position.
        if(narratorBox.visible){
        	text.posY -= scrollOffset;
        	scrollOffset = 0;
        	scrollSpeed = 0;
        }

    }

    public final void onResume()
    {
    }

    public final void update(int dt){
    	super.update(dt);
    	// Scrolling works only on screens with arrow widgets and while the narrator box is
    	// visible.
    	if (itemsByName.containsKey("up_triangle")) {
            TutorialScreen self = this;
        	Widget box;
            if(( box = (Widget) itemsByName.get("narrator_box")).visible) {
            	Widget textPane;
            	Widget text = (Widget) (textPane = (Widget) box.properties.get("text")).properties.get("fnt_sml");
            	Widget top = (Widget) self.itemsByName.get("up_triangle");
            	Widget bot = (Widget) self.itemsByName.get("down_triangle");
            	// A positive speed moves the text down and is allowed only while the up arrow
            	// shows text above the pane; a negative speed needs the down arrow.
            	if ((top.visible && self.scrollSpeed > 0) ||  (bot.visible && self.scrollSpeed < 0 )) {
            		System.out.println("in story");
            		text.posY += self.scrollSpeed;
            		self.scrollOffset += self.scrollSpeed;
            	}
            	System.out.println("in story update arrow");
            	// Example: posY -12, text height 200 and pane height 150 show both arrows, since
            	// -12 < 0 and 188 > 150.
            	top.visible = text.posY < 0;
            	bot.visible = text.posY + text.getHeight() > textPane.getHeight();
            }
    	}
    }
    
    /**
     * Makes only the child at index picture visible; an index outside the list hides them all, and
     * a widget without "pictures" is left unchanged.
     */
    private static void showPicture(Widget widget, int picture) {
        if (widget.properties.containsKey("pictures")){
        	Vector pictures = ((Widget)widget.properties.get("pictures")).children;
            for(int i = 0; i < pictures.size(); i++)
            	((Widget)pictures.elementAt(i)).visible = i == picture;
        }
    }
    
    public final void paint(Graphics2 g, int offsetX, int offsetY, int opacity)
    {
       // && binds tighter than ||, so the black backdrop is drawn for menuState 11 at any step, or
       // for 8 from step 3 onwards.
       if (super.handler.game.getEngine().menuState == 11 || 
    	super.handler.game.getEngine().menuState == 8 && this.stepIndex >= 3)
        {
            g.setColor(0x00000000);
            g.fillRect(0, 0, super.handler.screen_width, super.handler.screen_height);
        }
        super.paint(g, offsetX, offsetY, opacity);
    }
    
    /**
     * Holds the same Vector as activeSteps.
     */
    private Vector tutorialSteps;
    private Vector activeSteps;
    private int stepIndex;
    private int scrollSpeed ;
    private int scrollOffset ;

}
