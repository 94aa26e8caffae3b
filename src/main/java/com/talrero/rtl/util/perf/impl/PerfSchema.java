/*
 * Describes one measured point: an ID, a category ID, a name, a class name, file name and line
 * number, a custom data layout string and an optional action callback. It can also hold a
 * reference to the IPerfStats gathered for it. It serializes as a versioned record, and the stats
 * object is written with writeObject after the plain fields, so the stats travel with the schema.
 * The action callback is transient and is not written, so a schema read back from a stream has
 * none until setActionCallback is called.
 */
package com.talrero.rtl.util.perf.impl;

import com.talrero.rtl.util.perf.IPerfActionCallback;
import com.talrero.rtl.util.perf.IPerfSchema;
import com.talrero.rtl.util.perf.IPerfStats;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class PerfSchema implements IPerfSchema, Externalizable
{
    /**
     * Written first by writeExternal; readExternal refuses any record whose version is greater.
     */
    public static final int CURRENT_VERSION = 1;

    protected int m_schemaID;

    protected int m_categoryID;

    protected String m_name;

    protected String m_className;

    protected String m_fileName;

    protected int m_lineNumber;

    protected String m_customDataLayout;

    protected transient IPerfActionCallback m_actionCallback;

    /**
     * Externalizable needs this no-arg constructor to create the instance before readExternal
     * runs.
     */
    public PerfSchema()
    {

    }

    public PerfSchema(
        int schemaID,
        int categoryID,
        String name,
        String className,
        String fileName,
        int lineNumber,
        String customDataLayout,
        IPerfActionCallback actionCallback)
    {
        m_schemaID = schemaID;
        m_categoryID = categoryID;
        m_name = name;
        m_className = className;
        m_fileName = fileName;
        m_lineNumber = lineNumber;
        m_customDataLayout = customDataLayout;
        m_actionCallback = actionCallback;
    }

    /**
     * @return Returns the schemaID.
     */
    public int getID()
    {
        return m_schemaID;
    }

    /**
     * @param schemaID The schemaID to set.
     */
    public void setID(int schemaID)
    {
        m_schemaID = schemaID;
    }

    /**
     * @return Returns the categoryID.
     */
    public int getCategoryID()
    {
        return m_categoryID;
    }

    /**
     * @param categoryID The categoryID to set.
     */
    public void setCategoryID(int categoryID)
    {
        m_categoryID = categoryID;
    }

    /**
     * @return Returns the name.
     */
    public String getName()
    {
        return m_name;
    }

    /**
     * @param name The name to set.
     */
    public void setName(String name)
    {
        m_name = name;
    }

    /**
     * @return Returns the className.
     */
    public String getClassName()
    {
        return m_className;
    }

    /**
     * @param className The className to set.
     */
    public void setClassName(String className)
    {
        m_className = className;
    }

    /**
     * @return Returns the fileName.
     */
    public String getFileName()
    {
        return m_fileName;
    }

    /**
     * @param fileName The fileName to set.
     */
    public void setFileName(String fileName)
    {
        m_fileName = fileName;
    }

    /**
     * @return Returns the lineNumber.
     */
    public int getLineNumber()
    {
        return m_lineNumber;
    }

    /**
     * @param lineNumber The lineNumber to set.
     */
    public void setLineNumber(int lineNumber)
    {
        m_lineNumber = lineNumber;
    }

    /**
     * @return Returns the customDataLayout.
     */
    public String getCustomDataLayout()
    {
        return m_customDataLayout;
    }

    /**
     * @param customDataLayout The customDataLayout to set.
     */
    public void setCustomDataLayout(String customDataLayout)
    {
        m_customDataLayout = customDataLayout;
    }

    /**
     * @return Returns the actionCallback.
     */
    public IPerfActionCallback getActionCallback()
    {
        return m_actionCallback;
    }

    /**
     * @param actionCallback The actionCallback to set.
     */
    public void setActionCallback(IPerfActionCallback actionCallback)
    {
        m_actionCallback = actionCallback;
    }

    public void readExternal(ObjectInput in) throws IOException,
            ClassNotFoundException
    {
        // Records of this version or older are read with the current layout.
        int version = in.readInt();
        if (version > CURRENT_VERSION)
            throw new IOException(
                    "version is newer then current version: [version, currentVersion] [" 
                            + version + ", " + CURRENT_VERSION + "]");

        // Fields are read in the order writeExternal writes them, so the two methods must change
        // together.
        m_schemaID = in.readInt();
        m_categoryID = in.readInt();
        m_name = in.readUTF();
        m_className = in.readUTF();
        m_fileName = in.readUTF();
        m_lineNumber = in.readInt();
        m_customDataLayout = in.readUTF();
        // The stats object is restored through readObject, so its class must be available when
        // reading; a null written by writeExternal reads back as null.
        ps = (IPerfStats)in.readObject();
        
    }

    public void writeExternal(ObjectOutput out) throws IOException
    {
        out.writeInt(CURRENT_VERSION);
        out.writeInt(m_schemaID);
        out.writeInt(m_categoryID);
        // writeUTF throws NullPointerException on null and UTFDataFormatException above 65535
        // encoded bytes, so name, class name, file name and layout must all be set, and short
        // enough, before writeExternal runs.
        out.writeUTF(m_name);
        out.writeUTF(m_className);
        out.writeUTF(m_fileName);
        out.writeInt(m_lineNumber);
        out.writeUTF(m_customDataLayout);
        out.writeObject(ps);
    }
    
    /**
     * Stats linked to this schema; unlike the callback, this field is not transient and is carried
     * in the serialized record.
     */
    protected IPerfStats ps = null;
    
    public IPerfStats getPerfStats()
    {
    	return ps;
    }
    
    public void setPerfStats(IPerfStats ps)
    {
    	this.ps = ps;
    }
}
