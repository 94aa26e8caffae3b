package com.talrero.rtl.util.perf.impl;

import com.talrero.rtl.RtlException;
import com.talrero.rtl.debug.StackTrace;
import com.talrero.rtl.util.HiResTimeUtil;
import com.talrero.rtl.util.PerfUtil;
import com.talrero.rtl.util.perf.IOOBPerfStats;
import com.talrero.rtl.util.perf.IPerfActionCallback;
import com.talrero.rtl.util.perf.IPerfAnalysis;
import com.talrero.rtl.util.perf.IPerfChildStats;
import com.talrero.rtl.util.perf.IPerfData;
import com.talrero.rtl.util.perf.IPerfEntry;
import com.talrero.rtl.util.perf.IPerfSchema;
import com.talrero.rtl.util.perf.IPerfSerializer;
import com.talrero.rtl.util.perf.IPerfService;

import java.io.Serializable;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Collects timing entries for named actions, grouped into schemas (one per category and action
 * name) and categories, each given a dense zero-based ID that also indexes the schemas list.
 */
public class OOBPerfService implements IPerfService {

  private Logger logger = LoggerFactory.getLogger(getClass());

  protected static final int   DEFAULT_SIZE = 1000;
  protected static final int   DEFAULT_CAT_SIZE = 40;

  protected static final char   KEY_SEPARATOR = ':';

  protected static final String COMPILED_CODE = "(Compiled Code)";
  protected static final String UNKNOWN_SOURCE = "(Unknown Source)";

  protected EntryList     entries = new EntryList();
  protected EntryList     pool = new EntryList();

  protected List<IPerfSchema> schemas = new ArrayList<IPerfSchema>(DEFAULT_SIZE);
  
  /**
   * Stack frame index used to skip the perf service's own frames when recording where an action
   * was first initialized; the same value is also the substring start when the class name is cut
   * from the location text.
   */
  protected static final int  AT_INDEX =  3;
  
  /**        shared variables    **/
  protected int m_categoryIDCounter;
  protected int m_schemaIDCounter;

  protected Map<String, IPerfSchema> m_schemaMap;      // This maps from "category:actionname" --> schema
  protected Map<String, Integer> m_categoryMap;        // This maps from "category" --> category ID
  protected Object m_schemaLockObject; // Used to lock access when adding a new schema

  protected long   m_startTime;

  /**
   * While false, actionStart and actionEnd return at once, so no entries are recorded before start
   * or after stop.
   */
  protected boolean m_init          = false;
  
  /**        shared variables    **/

  long entryCount = 0;

  /**
   * Token for timing processPerfEntries itself; created once and kept across restarts.
   */
  private Object processPerfEntriesToken = null;

 
  /**
   * Constructor.
   * Creates the default perf service implementation.
   */
  public OOBPerfService() {
    m_schemaMap = new HashMap<String, IPerfSchema>(DEFAULT_SIZE);
    m_categoryMap = new HashMap<String, Integer>(DEFAULT_CAT_SIZE);
  }


  /**
   * Starts the perf service intance.
   */
   @Override
  public synchronized void start() throws RtlException {        
    if (m_init) {
      logger.warn("Calling OOBPerfService.start more then once: " + super.toString());
      return;
    }
    
    // A new start wipes all schemas, categories and entries; reset passes false to keep schemas
    // and clear only their stats.
    _start(true);

    m_init = true;
  }

  
  protected void _start(boolean newStart){
    if (processPerfEntriesToken == null) {
      processPerfEntriesToken = PerfUtil.actionInit("PerfUtil","processPerfEntries");
    }

    // A fresh lock object on every start or reset; an actionInit already holding the old lock does
    // not exclude one using the new lock.
    m_schemaLockObject = new Object();
      
    this.init(newStart);
  }

  /**
   * Stops the perf service intance.
   */
   @Override
  public synchronized void stop() {
    // Clears schemas, categories and entry lists, so tokens handed out earlier no longer match any
    // map entry.
    this.init(true);
    m_init = false;
  }
  

  /**
   * reset the stats
   */
   @Override
  public synchronized void reset() throws RtlException {
    _start(false);    
  }

  /**
   * Retrieves the complete set of collected perf data.
   * @return A perf data object.
   */
   @Override
  public IPerfData getData() {
    return _getData();
  }

  /**
   * Folds completed, valid entries into their schema stats and moves them back to the pool.
   * Entries still open or without a schema stay in the list for a later run.
   */
  void processPerfEntries() {
    PerfUtil.actionStart(processPerfEntriesToken);

    try {
        PerfEntry entry, next;
        
        entry = entries.getHead();
        while (entry != null) {
          // Next is read before the entry may be unlinked and pushed onto the pool, which changes
          // its links.
          next = entry.next;
    
          if ((entry != null) && entry.isComplete && entry.isValid) {
            IPerfSchema schema = findSchemaByID(entry.m_schemaID);
            if (schema != null) {
              long total  = entry.m_end - entry.m_start;
              IOOBPerfStats perfStats = (IOOBPerfStats) schema.getPerfStats();
              if (perfStats != null) {
                // If it has a parent schema, add to the child's stats
                if (entry.m_parentSchemaID >= 0) {
                  IPerfSchema parent = findSchemaByID(entry.m_parentSchemaID);
                  if (parent != null) {
                    IPerfChildStats pc = ((IOOBPerfStats) parent.getPerfStats()).getChildStat(schema);
                    pc.incrCalled();
                    pc.incrTotal(total);
                  }
                  // Add to the child's set of parents
                  perfStats.addParent(entry.m_parentSchemaID);
                }
                perfStats.addCall(total);
              }
                // Remove this entry from the link list
                entries.remove(entry);
                // Add the entry to the pool
                pool.addFirst(entry);
            }
          } else if (entry.isComplete && !entry.isValid) {
            // Entries discarded by actionEnd are never counted; unlink them and return them to the pool
            entries.remove(entry);
            pool.addFirst(entry);
          }
          entry = next;
        }
  
    } catch (Throwable e) {
      // processing stops at the first failure; remaining entries wait for the next run
    } finally {
      PerfUtil.actionEnd(processPerfEntriesToken);
    }
   }

  /**
   * Builds a snapshot; categories and schemas are placed into arrays by their IDs, so the counters
   * must equal the number of map entries or the arrays hold gaps or overflow.
   */
  public synchronized IPerfData _getData() {
    OOBPerfData data = new OOBPerfData();
    
    data.setStartTime(m_startTime);
    data.setEndTime(System.currentTimeMillis());
    data.setFrequency(HiResTimeUtil.getCounterFrequency());
    
    String machineName = "Unknown";
    try {
      // Host lookup failure leaves the name as "Unknown" rather than failing the snapshot.
      machineName = InetAddress.getLocalHost().getHostName();
    } catch(Exception e) {
      
    }
    
    data.setMachineName(machineName);
    
    // make sure all entries have been pulled off
    processPerfEntries();
    
    // build the category list
    String[] categories = new String[m_categoryIDCounter];
    Iterator<String> iterator = m_categoryMap.keySet().iterator();
    while (iterator.hasNext()) {
    	String categoryName = iterator.next();
    	Integer index = m_categoryMap.get(categoryName);
    	categories[index.intValue()] = categoryName;
    }
    
    data.setCategories(categories);
    
    // build the schema list
    IPerfSchema[] schemas = new IPerfSchema[m_schemaIDCounter];
    Iterator<IPerfSchema> iterator2 = m_schemaMap.values().iterator();
    while (iterator2.hasNext()) {
    	IPerfSchema schema = iterator2.next();
    	schemas[schema.getID()] = schema;
    }
        
    data.setSchemas(schemas);

    // Add in the actual entry count
    data.entryCount = entryCount;

    return data;
  }

  public IPerfAnalysis getAnalysis(IPerfData data, int style) {
    return new OOBPerfAnalysis(data, style);
  }

   @Override
  public IPerfSerializer getSerializer() {
    return new XMLPerfSerializer();
  }

   /**
    * Returns the schema itself as the token for actionStart and actionEnd. Double-checked under
    * the schema lock so two threads adding the same key create only one schema and use only one
    * ID.
    */
   @Override
  public Object actionInit(String category, String actionName) {
    // Generate the key for this category and action name
    String key = generateKey(category, actionName);

    // Try to find the schema
    IPerfSchema schema = m_schemaMap.get(key);

    // Did we find the schema? If not create it and store it away
    if (schema == null) {
    	// synchronize on a dummy object to avoid adding the same schema twice
    	synchronized (m_schemaLockObject) {
    		
    		// re-get it from the map
    		schema = m_schemaMap.get(key);
    	    if (schema == null) {
    	      // Uses the default layout and the standard callback.
    	      schema = createSchema(category, actionName, "/ui/perf/defaultDataLayout.jsp", OOBActionCallback.callback());
    	      synchronized(m_schemaMap) {
    	    	  m_schemaMap.put(key, schema);
    	      }
    	    } else {
    	    	logger.info("Duplicate Perf Init Call");
    	    }
    	}
    	
    }
    return schema;
  }

   @Override
  public Object actionInit(String category,
                           String actionName,
                           String customLayout,
                           IPerfActionCallback callback) {
      // Generate the key for this category and action name
      String key = generateKey(category, actionName);

      // Try to find the schema
      IPerfSchema schema = m_schemaMap.get(key);

      // Did we find the schema? If not create it and store it away
      if (schema == null) {
      	// synchronize on a dummy object to avoid adding the same schema twice
      	synchronized (m_schemaLockObject) {
      		// re-get it from the map
      		schema = m_schemaMap.get(key);
      	    if (schema == null) {
      	      schema = createSchema(category, actionName, customLayout, callback);
      	      synchronized(m_schemaMap) {
      	    	  m_schemaMap.put(key, schema);
      	      }
      	    } else{
        	    	logger.info("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        	    }
      	}
      }
    return schema;
  }

   @Override
  public void actionStart(Object object) {
     if (!m_init) {
         return;
     }
    // The token must be the schema from actionInit; any other object fails the cast.
    IPerfSchema schema = (IPerfSchema)object;
    PerfEntry    currentEntry;

    // get a <code>PerfEntry</code> from the entry pool instead of
    // creating a new one every time.
      currentEntry = pool.next();
    // Add the entry to the main link list
      entries.addLast(currentEntry);
    // Set the data for the entry
    PerfEntryStack.initPushEntry(currentEntry, schema);
    // Counted without synchronization, so concurrent calls may lose increments.
    entryCount++;
  }

   @Override
  public Long actionEnd(Object object, Serializable actionData) {
     if (!m_init) {
         return -1L;
     }
    IPerfSchema schema = (IPerfSchema)object;
    IPerfEntry  entry;

    // Pops entries until one matches this schema; each non-matching entry popped on the way is
    // marked invalid and complete, so processPerfEntries returns it to the pool uncounted.
    entry = PerfEntryStack.popEntry();
    // Attempts to resync the schema ids when we are in the face of disjoint
    // or bad schema ids.
    while ((entry != null) && (schema.getID() != entry.getSchemaID())) {

    	if (logger.isInfoEnabled()){

	    	// Prepare an appropriate error message
	    	IPerfSchema expectedSchema = this.findSchemaByID(entry.getSchemaID());
	
	
	    	StringBuffer buffer = new StringBuffer(200);
	    	buffer.append("Entry id's don't match: [schema, entry] [");
	    	buffer.append(schema.getID());
	    	buffer.append(", ");
	    	buffer.append(entry.getSchemaID());
	    	buffer.append("] Perf for this series will be lost!\r\n");
	    	if (expectedSchema != null) {
		    	buffer.append("The missing entry came from schema: [name, fileName, lineNumber] [");
		    	buffer.append(expectedSchema.getName());
		    	buffer.append(", ");
		    	buffer.append(expectedSchema.getFileName());
		    	buffer.append(", ");
		    	buffer.append(expectedSchema.getLineNumber());
		    	buffer.append("]");
	    	}
	    	logger.info(buffer.toString());

    	}
      // Destroy the (bad) entry
      ((PerfEntry)entry).setValid(false);
      ((PerfEntry)entry).setComplete(true);
      entry = PerfEntryStack.popEntry();
    }

    // Returns the elapsed counter ticks; 0 when no matching entry remains or the schema has no
    // callback.
    if ((entry != null) && (schema != null) && (schema.getActionCallback() != null)) {
      schema.getActionCallback().actionEnd(entry, actionData);
      entry.setComplete(true);
      return entry.getEnd() - entry.getStart();
    }
    return 0L;
  }

  /**
   * For example "ui" and "render" give "ui:render".
   */
  public static String generateKey(String category, String actionName) {
    StringBuffer buffer = new StringBuffer(80);
    buffer.append(category).append(KEY_SEPARATOR).append(actionName);
    return buffer.toString();
  }


  /**
   * Allocates the next schema ID, resolves the category, and records the caller's class, file and
   * line from the stack.
   */
  protected IPerfSchema createSchema(String category, String actionName, String customLayout, IPerfActionCallback actionCallback) {
    int id, categoryID;

    
    synchronized(m_schemaLockObject) {
        // Store the schema ID and increment the counter. Note we have to
        // synchronize so we don't accidently create two schemas with the
        // same id
      
    	id = m_schemaIDCounter++;
    }
    // Get the category ID. If we don't find a category with the name passed
    // into this method then create one. The categoryID is used for aggregation
    // of like operations.
    categoryID = getCategoryID(category);

    // Skip the perf service frames to reach the caller's code
    StackTrace stack = new StackTrace(new Exception());
    String location = stack.location(AT_INDEX);
    // Native or locationless frames fall back to the neighbouring frame.
    if ((location.indexOf("Native") > 0) || (location.indexOf("No Location") > 0)) {
      location = stack.location(AT_INDEX - 1);
    }
    
    // Setup some vars that we will use to find the location of the action
    int openParen  = location.indexOf("(");
    int closeColon = location.lastIndexOf(":");
    int closeParen = location.indexOf(")", openParen);
    
    // Initialize the vars that describe file name and line number
    String className  = null;
    String fileName   = null;
    int    lineNumber = 0;

    boolean formatFault = false;
    
	    // Handle some specail cases so we don't crash due to array index errors or out-of-bounds.                                  
    if (closeColon == -1) {
      closeColon = location.indexOf(COMPILED_CODE);
      if (closeColon == -1) {
        closeColon = location.indexOf(UNKNOWN_SOURCE);
        if (closeColon == -1) {
          closeColon = location.length();
        } else {
          formatFault = true;
        }
      } else {
        formatFault = true;
      }
    }
    
    try {
      // Get the location of the calling action
      className  = location.substring(AT_INDEX, openParen);
      fileName   = location.substring(openParen + 1, closeColon);
      lineNumber = -1;
      if(!formatFault){
    	  lineNumber = Integer.parseInt(location.substring(closeColon + 1, closeParen));
      }
    } catch(Exception e) {
    	logger.debug(e.getMessage(),e);
    }
    // Create the schema
    IPerfSchema schema = new PerfSchema(id, categoryID, actionName, className, fileName, lineNumber, customLayout, actionCallback);

    // Insert at position id; this only works while IDs arrive in order, because List.add throws
    // when id exceeds the list size.
    schemas.add(id, schema);    
    
    // Create the perfStats needed to accumulate the data
    schema.setPerfStats(new OOBPerfStats(schema));
    
    return schema;
  }

  protected int getCategoryID(String category) {
    // Lookup the categoryID
    Integer id = m_categoryMap.get(category);

    // Did we find the category ID? If not create one
    if (id == null) {
      // The lookup above runs outside the lock, so two threads may both create an ID for one new
      // category.
      synchronized(m_categoryMap) {
        id = new Integer(m_categoryIDCounter++);
        m_categoryMap.put(category, id);
      }
    }
    return id;
  }

  
  protected void init(boolean newStart) {
	  entryCount = 0;
	  if (newStart) {
		    m_categoryIDCounter = 0;
		    m_schemaIDCounter = 0;
		    
		    m_schemaMap.clear();  
		    m_categoryMap.clear();
		    
		    entries.clear();
		    pool.clear();
	  } else {
		  // Keeps schemas and IDs and clears only accumulated stats.
		  for (int i = 0; i < m_schemaIDCounter; i++) {
			IPerfSchema schema = schemas.get(i);
			schema.getPerfStats().clear();
		}
	  }
    this.m_startTime = System.currentTimeMillis();
  }
  
  @Override
  public IPerfSchema findSchemaByID(int schemaID) {
      // An unknown or negative ID yields null instead of an exception.
      try {
          return schemas.get(schemaID);
      }catch(Exception e){
          return null;
      }
  }
  
  public long getEntryCount() {
	  return entryCount;
  }
}
