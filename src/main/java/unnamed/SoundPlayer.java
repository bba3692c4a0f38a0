package unnamed;

final class SoundPlayer
implements Displayable
{
    GameEngine2 owner;
    SoundPlayer2 slot;
    
    int lastPlayed;
    int lastRequested;
    
    SoundPlayer(GameEngine2 owner)
    {
        this.owner = owner;
        
        this.slot = SoundPlayer2.getInstance();
        
        lastPlayed = -1;
        lastRequested = -1;
    }
    
    final void play(int id)
    {
        slot.start2(id);
    }
}
