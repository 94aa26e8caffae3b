/*
 * Abstract base for per-schema statistics: the total action count, total time, average time, and
 * minimum and maximum action times. The schema is kept both as a transient reference and as its
 * integer ID. Only the ID and the figures are serialized, so an instance read from a stream has
 * schemaID and figures but a null schema reference. Nothing here computes the figures; they are
 * set by subclasses or by readExternal.
 */
package com.talrero.rtl.util.perf.impl;

import com.talrero.rtl.util.perf.IPerfAnalysis;
import com.talrero.rtl.util.perf.IPerfSchema;
import com.talrero.rtl.util.perf.IPerfStats;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public abstract class PerfStats implements IPerfStats, Externalizable
{
    protected transient IPerfSchema schema;
	/**
	 * Serialized copy of schema.getID(), kept so the link to the schema survives when the
	 * transient reference is lost.
	 */
	int schemaID;

	protected int m_totalActions;
	
	protected long m_totalTime;
	
	protected double m_avgTime;
	
	protected long m_minActionTime;
	
	protected long m_maxActionTime;
	
	transient IPerfAnalysis perfAnalysis;

	public PerfStats()
	{
		
	}
	
	/**
	 * The schema must be non-null, since its ID is read at once.
	 */
	public PerfStats(IPerfSchema schema)
	{
		this.schema = schema;
		schemaID = schema.getID();
	}
	/**
	 * @return Returns the totalActions.
	 */
	public int getTotalActions()
	{
		return m_totalActions;
	}

	/**
	 * @return Returns the totalTime.
	 */
	public long getTotalTime()
	{
		return m_totalTime;
	}

	/**
	 * @return Returns the avgTime.
	 */
	public double getAvgTime()
	{
		return m_avgTime;
	}

	/**
	 * @return Returns the minActionTime.
	 */
	public long getMinActionTime()
	{
		return m_minActionTime;
	}

	/**
	 * @return Returns the maxActionTime.
	 */
	public long getMaxActionTime()
	{
		return m_maxActionTime;
	}

	public IPerfSchema getPerfSchema()
	{
		return schema;
	}
    
    public IPerfAnalysis getPerfAnalysis()
    {
        return perfAnalysis;
    }
	
    /**
     * Zeros every figure but keeps schema and schemaID, so the object can gather a new round for
     * the same schema.
     */
    public void clear()
    {
		m_avgTime = 0;
		m_totalTime = 0;
		m_maxActionTime = 0;
		m_minActionTime = 0;
		m_totalActions = 0;
    }
    
    public void readExternal(ObjectInput in) 
        throws IOException, ClassNotFoundException
    {
        // No version number precedes these fields, unlike PerfEntry and PerfSchema, and the order
        // here must match writeExternal exactly.
        schemaID = in.readInt();
        m_totalActions = in.readInt();
        m_totalTime = in.readLong();
        m_avgTime = in.readDouble();
        m_minActionTime = in.readLong();
        m_maxActionTime = in.readLong();
    }
    
    public void writeExternal(ObjectOutput out) throws IOException
    {
        out.writeInt(schemaID);
        out.writeInt(m_totalActions);
        out.writeLong(m_totalTime);
        out.writeDouble(m_avgTime);
        out.writeLong(m_minActionTime);
        out.writeLong(m_maxActionTime);
    }
}
