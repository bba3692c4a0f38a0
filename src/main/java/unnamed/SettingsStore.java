/*
 * Holds sound, vibration and language settings and saves vibration and language to record 1, as a
 * boolean followed by an int; soundOn is not saved. load reads the same two fields in the same
 * order. It returns false when the record is missing or the read throws. toggleVibration saves at
 * once, while toggleSound only flips the flag.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class SettingsStore
implements Displayable
{
    public boolean soundOn;
    public boolean vibrationOn;
    
    /**
     * -1 until a language is loaded or set.
     */
    public int language = -1;
    
    public SettingsStore()
    {
        vibrationOn = true;
    }
    
    public final boolean save()
    {
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        DataOutputStream dataOut = new DataOutputStream(byteOut);
        
        try
        {
            dataOut.writeBoolean(vibrationOn);
            // The write order must match the read order in load.
            dataOut.writeInt(language);
            
            return Storage.saveRecord(1, byteOut.toByteArray());
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }
        
        return false;
    }
    
    public final boolean load()
    {
        byte[] buffer = Storage.loadRecord(1);
        
        // A missing record leaves the constructor defaults in place.
        if (buffer == null)
        {
            return false;
        }
        else
        {
            ByteArrayInputStream byteIn = new ByteArrayInputStream(buffer);
            DataInputStream dataIn = new DataInputStream(byteIn);
            
            try
            {
                vibrationOn = dataIn.readBoolean();
                language = dataIn.readInt();
                
                return true;
            }
            catch (IOException ex)
            {
                ex.printStackTrace();
            }
        }
        
        return false;
    }
    
    public final void toggleSound()
    {
        soundOn = !soundOn;
    }
    
    public final void toggleVibration()
    {
        vibrationOn = !vibrationOn;
        
        save();
    }
}
