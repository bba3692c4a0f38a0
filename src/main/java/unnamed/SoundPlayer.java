package unnamed;

final class SoundPlayer
implements Displayable
{
    Game owner;
    SoundSystem slot;
    
    int lastPlayed;
    int lastRequested;
    
    SoundPlayer(Game owner)
    {
        this.owner = owner;
        
        this.slot = SoundSystem.getInstance();
        
        lastPlayed = -1;
        lastRequested = -1;
    }
    
    final void play(int id)
    {
        slot.start(id);
    }
}
