package com.talrero.rtl.util.perf.impl;

import com.talrero.rtl.util.perf.IPerfAnalysis;
import com.talrero.rtl.util.perf.IPerfEntry;
import com.talrero.rtl.util.perf.IPerfSchema;
import com.talrero.rtl.util.perf.ISyncPerfStats;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Synchronous implementation of the perfStats object
 */
public class SyncPerfStats extends PerfStats implements ISyncPerfStats {
	
	//the parent perf analysis object
	protected IPerfAnalysis m_analysis;
	
	//the list of all entries
	protected List<IPerfEntry> m_entryList;
	
	//list of all child entries
	protected List<IPerfEntry> m_childList;
	
	//map of the parent schemas
	protected Map<String, IPerfSchema> m_parentSchemaMap;
	
	//array of all the entries
	protected IPerfEntry[] m_entryArray;
	
	//array of all the children entries
	protected IPerfEntry[] m_childEntryArray;
	
	//array of all objects mapped to children
	protected Object[] m_childStats;
	
	//array of parent schemas
	protected IPerfSchema[] m_parentSchemas;
	
	//style mask
	protected int m_styleMask;
	
	
	/**
	 * Create a syncPerfStats object
	 * 
	 *  @param schema the parent schema
	 */
	public SyncPerfStats(IPerfSchema schema, IPerfAnalysis analysis) {
		// The schema is required up front because getChildrenStats uses its ID; a null analysis is
		// accepted here but analyze will fail on it.
		if(schema == null) {
			throw new IllegalStateException("Cannot create a perfStat with a null schema.");
		}
		
		//set the schema, the analysis, and initialize the actions and time info
		this.schema = schema;
		this.m_analysis = analysis;
		m_totalActions = 0;
		m_totalTime = 0;
		m_avgTime = 0;
		// Min starts at Long.MAX_VALUE and max at Long.MIN_VALUE so the first entry replaces both;
		// with no entries analyze resets them to zero.
		m_minActionTime = Long.MAX_VALUE;
		m_maxActionTime = Long.MIN_VALUE;
		
		//initialize the collections and maps
		m_entryList = new LinkedList<IPerfEntry>();
		m_childList = new LinkedList<IPerfEntry>();
		m_parentSchemaMap = new HashMap<String, IPerfSchema>();
	}


	/**
	 * Add the entry
	 * 
	 * @param entry the entry to add
	 */
	public void addEntry(IPerfEntry entry) {
		m_entryList.add(entry);
	}


	/**
	 * Add a child entry
	 * 
	 * @param entry the entry to add
	 */
	public void addChildEntry(IPerfEntry entry) {
		m_childList.add(entry);
	}
	
	
	/**
	 * Add a parent schema
	 * 
	 * @param perfSchema the parent schema to add
	 */
	public void addParentSchema(IPerfSchema perfSchema) {
		m_parentSchemaMap.put(perfSchema.getName(), perfSchema);
	}
	
	
	/**
	 * Analyze the entries and set local fields
	 * 
	 * @param styleMask the style mask
	 */
	public void analyze(int styleMask) {
		this.m_styleMask = styleMask;
		// Each entry counts as one action, so the action count is just the number of entries added
		// so far.
		m_totalActions = m_entryList.size();
		
		IPerfEntry entry = null;
		Iterator<IPerfEntry> it = m_entryList.iterator();
		while(it.hasNext()) {
			entry = it.next();
			
			// Times are raw clock ticks; the conversion to milliseconds happens only after all
			// entries are summed, so integer division loses precision once rather than per entry.
			long time = entry.getEnd() - entry.getStart();
			m_minActionTime = Math.min(m_minActionTime, time);
			m_maxActionTime = Math.max(m_maxActionTime, time);
			m_totalTime += time;
		}
		
		//get the clock frequency so we can convert the times
		long frequency = (m_analysis.getData().getTimeFrequency() / 1000);
		
		// Guards the average against division by zero when no entries were added.
		if(m_totalActions != 0) {
			m_avgTime = m_totalTime / m_totalActions;
			m_avgTime = m_avgTime / frequency;
		}
		else {
			m_avgTime = 0;
			m_minActionTime = 0;
			m_maxActionTime = 0;
		}
		
		// analyze is not idempotent: totals accumulate onto the existing value and are divided
		// again, so calling it twice skews the results.
		m_totalTime /= frequency;
		m_minActionTime /= frequency;
		m_maxActionTime /= frequency;
	}


	/**
	 * Get the parent schema
	 * 
	 * @return the parent schema
	 */
	public IPerfSchema getPerfSchema() {
		return this.schema;
	}


	/**
	 * Get the array of entries associated with this perfSchema
	 * 
	 * @return an array of all entries associated with this schema
	 */
	public IPerfEntry[] getEntries() {
		// The array is built once and cached, so entries added after the first call are not
		// reflected.
		if(m_entryArray == null) {
			m_entryArray = new IPerfEntry[m_entryList.size()];
			m_entryArray = m_entryList.toArray(m_entryArray);
		}

		return m_entryArray;
	}


	public IPerfAnalysis getPerfAnalysis() {
		return m_analysis;
	}


	/**
	 * Get an array of the children stats
	 * 
	 * @return array of children stats
	 */
	public Object[] getChildrenStats() {
		if(m_childStats == null) {
			// Child stats are computed lazily with the style mask from the last analyze call, so
			// analyze should run before this; the result is cached afterward.
			Map<Integer, ISyncPerfStats> childMap = SyncPerfAnalysis.analyzeEntries(getChildrenEntries(),m_analysis,m_styleMask,getPerfSchema().getID());
			m_childStats = new ISyncPerfStats[childMap.size()];
			m_childStats = childMap.values().toArray(m_childStats);
		}
		return m_childStats;
	}


	protected IPerfEntry[] getChildrenEntries() {
		if(m_childEntryArray == null) {
			m_childEntryArray = new IPerfEntry[m_childList.size()];
			m_childEntryArray = m_childList.toArray(m_childEntryArray);
		}
		return m_childEntryArray;
	}


	/**
	 * Get the list of parents
	 * 
	 * @return an array of parent schemas
	 */
	public IPerfSchema[] getParentSchemas() {
		if(m_parentSchemas == null) {
			m_parentSchemas = new IPerfSchema[m_parentSchemaMap.size()];
			// Parents are keyed by name, so a second schema with the same name replaces the first
			// and the array holds one per name.
			m_parentSchemas = m_parentSchemaMap.values().toArray(m_parentSchemas);
		}
		return m_parentSchemas;
	}
}
