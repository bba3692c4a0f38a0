/*
 * Forwards each play request to the start method of the shared SoundSystem.
 */
package unnamed;

final class SoundPlayer
implements Displayable
{
    Game owner;
    SoundSystem sound;
    
    int lastPlayed;
    int lastRequested;
    
    SoundPlayer(Game owner)
    {
        this.owner = owner;
        
        this.sound = SoundSystem.getInstance();
        
        // -1 marks that no sound has been played or requested.
        lastPlayed = -1;
        lastRequested = -1;
    }
    
    final void play(int id)
    {
        sound.start(id);
    }
}
