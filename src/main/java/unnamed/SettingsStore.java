package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class SettingsStore
implements Displayable
{
    public boolean dirty;
    public boolean enabled;
    
    public int value = -1;
    
    public SettingsStore()
    {
        enabled = true;
    }
    
    public final boolean save()
    {
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        DataOutputStream dataOut = new DataOutputStream(byteOut);
        
        try
        {
            dataOut.writeBoolean(enabled);
            dataOut.writeInt(value);
            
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
                enabled = dataIn.readBoolean();
                value = dataIn.readInt();
                
                return true;
            }
            catch (IOException ex)
            {
                ex.printStackTrace();
            }
        }
        
        return false;
    }
    
    public final void toggleDirty()
    {
        dirty = !dirty;
    }
    
    public final void toggleEnabled()
    {
        enabled = !enabled;
        
        save();
    }
}
