package unnamed;

final class SoundPlayer
implements Displayable
{
    Game owner;
    SoundPlayer2 slot;
    
    int lastPlayed;
    int lastRequested;
    
    SoundPlayer(Game owner)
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
