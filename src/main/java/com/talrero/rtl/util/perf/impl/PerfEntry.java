/*
 * Records one timed measurement: the thread, the schema and its parent schema, start and end
 * counter values, and optional serializable user data. It also carries prev/next links so entries
 * can be kept in a doubly linked list. init fills the identifying fields and the start while
 * clearing isValid, so an entry counts as valid only after setValid(true) is called;
 * SyncPerfAnalysis skips entries that are not valid. writeExternal and readExternal move a
 * versioned record of the same fields in a fixed order. The list links and isComplete are not part
 * of that record.
 */
package com.talrero.rtl.util.perf.impl;

import com.talrero.rtl.util.perf.IPerfEntry;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;

public class PerfEntry implements IPerfEntry, Externalizable
{
    /**
     * Written first in every record; readExternal rejects a record whose version is above this
     * value, so records of version 1 or lower still load.
     */
    public static final int CURRENT_VERSION = 1;
    
    public String m_threadID;
    
    protected int m_entryID;
    
    protected int m_schemaID;
    
    /**
     * Schema ID of the entry that was on top of the per-thread stack when this one was pushed, or
     * -1 when there was none (see PerfEntryStack.initPushEntry).
     */
    protected int m_parentSchemaID;
    
    /**
     * Raw counter value; when the entry is pushed through PerfEntryStack.initPushEntry it comes
     * from HiResTimeUtil.getCounterValue().
     */
    protected long m_start;
    
    protected long m_end;
    
    protected Serializable m_userData;
    
    // Links to neighbouring entries when this entry is kept in a list.
    PerfEntry next = null;
    PerfEntry prev = null;
    public boolean isValid = false;
    public boolean isComplete = false;
    
    /**
     * Externalizable requires this public no-arg constructor, because it builds the object this
     * way before calling readExternal.
     */
    public PerfEntry()
    {
        
    }
    public PerfEntry(int entryID)
    {
        m_entryID = entryID;
    }
    
    /**
     * Reinitialises identity and start so the object can be reused; m_entryID, m_end, m_userData
     * and isComplete keep whatever values they already had.
     */
    public void init(
        String threadID,
        int schemaID,
        int parentSchemaID,
        long start)
    {
        m_threadID = threadID;
        m_schemaID = schemaID;
        m_parentSchemaID = parentSchemaID;
        m_start = start;
        isValid = false;
    }
    
    public boolean isValid()
    {
        return isValid;
    }
    
    /**
     * @param isValid The isValid to set.
     */
    public void setValid(boolean isValid)
    {
        this.isValid = isValid;
    }
    
    
    /**
     * @return Returns the threadID.
     */
    public String getThreadID()
    {
        return m_threadID;
    }
    
    
    /**
     * @param threadID The threadID to set.
     */
    public void setThreadID(String threadID)
    {
        m_threadID = threadID;
    }
    
    
    /**
     * @return Returns the schemaID.
     */
    public int getSchemaID()
    {
        return m_schemaID;
    }
    
    
    /**
     * @param schemaID The schemaID to set.
     */
    public void setSchemaID(int schemaID)
    {
        m_schemaID = schemaID;
    }
    
    
    /**
     * @return Returns the entryID.
     */
    public int getEntryID()
    {
        return m_entryID;
    }
    
    
    /**
     * @param entryID The entryID to set.
     */
    public void setEntryID(int entryID)
    {
        m_entryID = entryID;
    }
    
    
    /**
     * @return Returns the parentSchemaID.
     */
    public int getParentSchemaID()
    {
        return m_parentSchemaID;
    }
    
    
    /**
     * @param parentSchemaID The parentSchemaID to set.
     */
    public void setParentSchemaID(int parentSchemaID)
    {
        m_parentSchemaID = parentSchemaID;
    }
    
    
    /**
     * @return Returns the start.
     */
    public long getStart()
    {
        return m_start;
    }
    
    
    /**
     * @param start The start to set.
     */
    public void setStart(long start)
    {
        m_start = start;
    }
    
    
    /**
     * @return Returns the end.
     */
    public long getEnd()
    {
        return m_end;
    }
    
    
    /**
     * @param end The end to set.
     */
    public void setEnd(long end)
    {
        m_end = end;
    }
    
    
    /**
     * @return Returns the userData.
     */
    public Serializable getUserData()
    {
        return m_userData;
    }
    
    
    /**
     * @param userData The userData to set.
     */
    public void setUserData(Serializable userData)
    {
        m_userData = userData;
    }
    
    
    public void readExternal(ObjectInput in) 
        throws IOException, ClassNotFoundException
    {
        // Any version up to CURRENT_VERSION is read with the same layout.
        int version = in.readInt();
        if (version > CURRENT_VERSION)
            throw new IOException("version is newer then current version: [version, currentVersion] [" + version + ", " + CURRENT_VERSION + "]");
        
        // Fields are read in exactly the order writeExternal writes them; changing one side
        // without the other shifts every later field.
        isValid = in.readBoolean();
        m_threadID = in.readUTF();
        m_entryID = in.readInt();
        m_schemaID = in.readInt();
        m_parentSchemaID = in.readInt();
        m_start = in.readLong();
        m_end = in.readLong();
        // The flag tells whether a user-data object follows; when it is false, m_userData is left
        // as it was.
        boolean hasData = in.readBoolean();
        if (hasData)
        {
            m_userData = (Serializable)in.readObject();
        }
    }
    
    public void writeExternal(ObjectOutput out) throws IOException
    {
        out.writeInt(CURRENT_VERSION);
        out.writeBoolean(isValid);
        // A null thread ID goes out as an empty string, so after a round trip it reads back as ""
        // rather than null.
        safeWriteUTF(out, m_threadID);
        out.writeInt(m_entryID);
        out.writeInt(m_schemaID);
        out.writeInt(m_parentSchemaID);
        out.writeLong(m_start);
        out.writeLong(m_end);
        // A boolean precedes the object so readExternal can tell whether to call readObject at
        // all.
        if (m_userData != null)
        {
            out.writeBoolean(true);
            out.writeObject(m_userData);
        }
        else
        {
            out.writeBoolean(false);
        }
    }
    
    private void safeWriteUTF(ObjectOutput out, String value) throws IOException
    {
        // DataOutput.writeUTF throws NullPointerException on null, hence the substitution.
        if (value == null)
            value = "";
        out.writeUTF(value);
    }

    public PerfEntry getNext()
    {
        return next;
    }
    
    public void setNext(PerfEntry entry)
    {
        next = entry;
    }
    
    public PerfEntry getPrev()
    {
        return prev;
    }
    
    public void setPrev(PerfEntry entry)
    {
        prev = entry;
    }
    
    public boolean isComplete()
    {
        return isComplete;
    }

    /* (non-Javadoc)
     * @see com.talrero.rtl.util.perf.IPerfEntry#setComplete(boolean)
     */
    public void setComplete(boolean isComplete)
    {
        this.isComplete = isComplete;
    }

}
