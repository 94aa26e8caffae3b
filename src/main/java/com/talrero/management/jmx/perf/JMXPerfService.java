package com.talrero.management.jmx.perf;

import com.talrero.rtl.RtlException;
import com.talrero.rtl.util.perf.IPerfActionCallback;
import com.talrero.rtl.util.perf.IPerfAnalysis;
import com.talrero.rtl.util.perf.IPerfData;
import com.talrero.rtl.util.perf.IPerfSchema;
import com.talrero.rtl.util.perf.IPerfSerializer;
import com.talrero.rtl.util.perf.IPerfService;
import com.talrero.rtl.util.perf.IPerfStats;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of IPerfService specifically to get performance
 * data relating to JMX requests.
 *
 */
public class JMXPerfService implements IPerfService
{
  /**
   * Callback notified when actionInit creates a new schema.
   */
  public interface IJMXPerfServiceRegistrationCallback
  {
    /**
     * Called under schemaLock, once per newly created schema, after it is in schemaMap.
     */
    public void onActionInit(JMXPerfSchema jmxPerfSchema);
  }

  private static final char KEY_SEPARATOR = ':';
  // create logger
  private static Logger logger = LoggerFactory.getLogger(JMXPerfService.class);

  /**
   * Key is a unique string (can be created by generateKey(...)
   */
  private Map<String, JMXPerfSchema> schemaMap = new HashMap<String, JMXPerfSchema>();

  // Internal mappings
  private Map<String, Integer> categoryMap = new HashMap<String, Integer>();
  private Map<Integer, String> inverseCategoryMap = new HashMap<Integer, String>();

  // lock object to create new schema instances
  private Object schemaLock = new Object();

  // ids
  private AtomicInteger schemaCounter = new AtomicInteger(0);
  private AtomicInteger categoryCounter = new AtomicInteger(0);

  // start time
  private long startTime;

  /**
   * Plain ArrayList iterated in actionInit; register or unregister during that iteration can throw
   * ConcurrentModificationException.
   */
  private List<IJMXPerfServiceRegistrationCallback> callbacks = new ArrayList<IJMXPerfServiceRegistrationCallback>();

  private boolean running = false;

  /** Thread local storage to keep per thread profile data */
  private ThreadLocal<Stack<ActionWrapper>> threadStroage = new ThreadLocal<Stack<ActionWrapper>>()
  {
    @Override
    protected Stack<ActionWrapper> initialValue()
    {
      return new Stack<ActionWrapper>();
    }
  };

  public void register(IJMXPerfServiceRegistrationCallback callback)
  {
    callbacks.add(callback);
  }

  public void unregister(IJMXPerfServiceRegistrationCallback callback)
  {
    callbacks.remove(callback);
  }

  /**
   * @return Returns the startTime.
   */
  public long getStartTime()
  {
    return this.startTime;
  }

  /**
   * @see com.talrero.rtl.util.perf.IPerfService#actionInit(java.lang.String, java.lang.String, java.lang.String,
   *      com.talrero.rtl.util.perf.IPerfActionCallback)
   */
  public Object actionInit(String category, String actionName, String customLayout, IPerfActionCallback callback)
  {
    logger.warn("actionInit doesn' support customlayout or callbacks");
    return actionInit(category, actionName);
  }

  /**
   * @see com.talrero.rtl.util.perf.IPerfService#actionInit(java.lang.String, java.lang.String)
   */
  public Object actionInit(String category, String actionName)
  {
    //
    // Check to see if the schema is there if yes, great. otherwise we need
    // to go through a short synchronization to try to create the schema without putting
    // a huge amount of pressure on the JMXPerfService locks
    String key = generateKey(category, actionName);
    // Unsynchronized fast-path read of a HashMap; the locked re-check below decides whether a
    // schema is created.
    JMXPerfSchema perfSchema = this.schemaMap.get(key);
    if (perfSchema == null)
    {
      synchronized (this.schemaLock)
      {
        // Second check under schemaLock so two threads racing on the same key create only one
        // schema.
        perfSchema = this.schemaMap.get(key);
        if (perfSchema == null)
        {

          // Create a new JMXPerfSchema instance
          perfSchema = this.createSchema(category, actionName);

          //
          // Now lets lock up the schemaMap for the key
          synchronized (this.schemaMap)
          {
            // Insert into the hashmap
            this.schemaMap.put(key, perfSchema);
          }

          // notify listener
          for (IJMXPerfServiceRegistrationCallback callback : callbacks)
          {
            callback.onActionInit(perfSchema);
          }
        }
      }
    }
    return perfSchema;
  }

  /**
   * @see com.talrero.rtl.util.perf.IPerfService#actionStart(java.lang.Object)
   */
  public void actionStart(Object object)
  {
    // Not started, nothing pushed; actionEnd also returns -1 when stopped, keeping both sides
    // consistent.
    if (!running)
    {
      return;
    }
    //
    // Cheat a little and get the IPerfSchema object
    IPerfSchema schema = (IPerfSchema) object;
    // Start time is taken here in the wrapper, so the measured span covers from push to actionEnd.
    ActionWrapper wrapper = new ActionWrapper(schema);
    this.threadStroage.get().push(wrapper);
  }

  /**
   * @see com.talrero.rtl.util.perf.IPerfService#actionEnd(java.lang.Object, java.io.Serializable)
   */
  public Long actionEnd(Object object, Serializable actionData)
  {
    // check for running status
    if (!running)
    {
      return -1L;
    }

    // retrieve per thread action stack
    Stack<ActionWrapper> stack = this.threadStroage.get();

    // grab the wrapper off the top of the stack, throws if the stack is empty
    ActionWrapper wrapper = null;
    try
    {
      // Pop happens before the type check, so a mismatched call still discards one entry from this
      // thread's stack.
      wrapper = stack.pop();
    }
    catch (EmptyStackException ignore)
    {
    }

    // logging the error
    if (!(object instanceof JMXPerfSchema))
    {
      logger.info("actionEnd mismatch. Probably perf service has changed on the fly. " + "Expeded JMXPerfSchema but found: " + object);
      return -1L;
    }

    if (wrapper == null)
    {
      logger.info("actionEnd mismatch. Popped null from the action stack");
      return -1L;
    }

    // Stays 0 if the unwind below ends without a matching wrapper.
    Long responseTime = 0L;

    // unwind the stack until the wrapper with this schema's ID is found
    JMXPerfSchema schema = (JMXPerfSchema) object;
    // Unwinds actions left open by nested calls that never ended, discarding them uncounted until
    // this schema's ID is found. If the stack runs out, the last wrapper's schema is nulled and
    // the loop stops with it.
    while (wrapper != null && wrapper.schema != null && schema.getID() != wrapper.schema.getID())
    {
      wrapper.schema = null;
      // recycled, stack might be empty now
      if (!stack.isEmpty())
      {
        wrapper = stack.pop();
      }
    }

    if (wrapper != null)
    {
      // increment the given schema, not the one held by the wrapper
      schema.increment(System.nanoTime() - wrapper.start);
      // Reads nanoTime a second time, so the returned milliseconds may differ slightly from the
      // time added to the schema.
      responseTime = (System.nanoTime() - wrapper.start) / 1000000;
      wrapper.schema = null;
      wrapper = null;
    }
    return responseTime;
  }

  /**
   * @see com.talrero.rtl.util.perf.IPerfService#findSchemaByID(int)
   */
  public IPerfSchema findSchemaByID(int schemaID)
  {
    // schemaMap is keyed by generateKey(...), so match on the schema ID
    synchronized (this.schemaMap)
    {
      // Linear scan because keys are category:action strings, not IDs.
      for (JMXPerfSchema schema : this.schemaMap.values())
      {
        if (schema.getID() == schemaID)
        {
          return schema;
        }
      }
    }
    return null;
  }

  /**
   * @see com.talrero.rtl.util.perf.IPerfService#getAnalysis(com.talrero.rtl.util.perf.IPerfData, int)
   */
  public IPerfAnalysis getAnalysis(IPerfData data, int style)
  {
    IPerfAnalysis analysis = new JMXPerfAnalysis();
    analysis.setData(data);
    return analysis;
  }

  /**
   * Inner class of JMXPerfService that provides basic analysis
   * of JMX statistics.
   *
   * @see JMXPerfService
   */
  private class JMXPerfAnalysis implements IPerfAnalysis
  {
    // either its JMXPerfData or IPerfData
    IPerfData perfData = null;

    /**
     * @see com.talrero.rtl.util.perf.IPerfAnalysis#getData()
     */
    public IPerfData getData()
    {
      return this.perfData;
    }

    /**
     * @see com.talrero.rtl.util.perf.IPerfAnalysis#setData(com.talrero.rtl.util.perf.IPerfData)
     */
    public void setData(IPerfData data)
    {
      this.perfData = data;
    }

    /**
     * @see com.talrero.rtl.util.perf.IPerfAnalysis#analyze()
     */
    public void analyze() throws RtlException
    {
      // Go through all of the schemas and set me as their analyzer
      IPerfSchema[] perfSchemas = this.perfData.getPerfSchemas();
      for (int i = 0; i < perfSchemas.length; i++)
      {
        JMXPerfSchema perfSchema = (JMXPerfSchema) perfSchemas[i];
        perfSchema.setPerfAnalysis(this);
      }
    }

    // not needed
    public void setAnalysisStyle(int styleMask)
    {
    }

    /**
     * @see com.talrero.rtl.util.perf.IPerfAnalysis#getRootStats()
     */
    public Object[] getRootStats()
    {
      // returns all of the schemas as stats
      List<IPerfStats> perfStats = new ArrayList<IPerfStats>(this.perfData.getPerfSchemas().length);
      for (IPerfSchema perfSchema : this.perfData.getPerfSchemas())
      {
        perfStats.add(perfSchema.getPerfStats());
      }

      return perfStats.toArray(new IPerfStats[0]);
    }

    /**
     * @see com.talrero.rtl.util.perf.IPerfAnalysis#lookupChild(com.talrero.rtl.util.perf.IPerfSchema)
     */
    public IPerfStats lookupChild(IPerfSchema schema)
    {
      // always to return null
      return null;
    }
  }

  /**
   * @see com.talrero.rtl.util.perf.IPerfService#getData()
   */
  public IPerfData getData()
  {

    return new JMXPerfData(this);
  }

  /**
   * @see com.talrero.rtl.util.perf.IPerfService#getEntryCount()
   */
  public long getEntryCount()
  {
    return 0;
  }

  /**
   * @see com.talrero.rtl.util.perf.IPerfService#getSerializer()
   */
  public IPerfSerializer getSerializer()
  {
    return new XMLJMXPerfSerializer();
  }

  /**
   * @see com.talrero.rtl.util.perf.IPerfService#reset()
   */
  public void reset() throws RtlException
  {
    // Reset the schemas
    synchronized (this.schemaMap)
    {
      // Clears counters in place; schemas, IDs and categories stay registered.
      for (JMXPerfSchema schema : this.schemaMap.values())
      {
        schema.reset();
      }
    }
  }

  /**
   * @see com.talrero.rtl.util.perf.IPerfService#start()
   */
  public synchronized void start() throws RtlException
  {
    // Restarting resets startTime but not the accumulated schema statistics.
    this.startTime = System.currentTimeMillis();
    this.running = true;
  }

  /**
   * @see com.talrero.rtl.util.perf.IPerfService#stop()
   */
  public synchronized void stop()
  {
    this.running = false;
  }

  /**
   * Returns schema map.
   *
   * @return
   */
  public Map<String, JMXPerfSchema> getSchemaMap()
  {
    // Live internal map, not a copy; callers iterating it race with actionInit inserts.
    return this.schemaMap;
  }

  /**
   *
   * @return
   */
  public Map<String, Integer> getCategoryMap()
  {
    return this.categoryMap;
  }

  /**
   *
   * @return
   */
  public Map<Integer, String> getInverseCategoryMap()
  {
    return this.inverseCategoryMap;
  }

  /**
   * Inner class for store one action. contains IPerfSchema instance and start time.
   *
   */
  private static class ActionWrapper
  {
    IPerfSchema schema;
    long start;

    ActionWrapper(IPerfSchema schema)
    {
      this.schema = schema;
      start = System.nanoTime();
    }
  }

  // utility functions

  /**
   * @param category
   * @param actionName
   * @return
   */
  private JMXPerfSchema createSchema(String category, String actionName)
  {
    int schemaId = this.schemaCounter.incrementAndGet();
    int categoryID = getCategoryID(category);
    return new JMXPerfSchema(schemaId, categoryID, actionName);
  }

  /**
   * @param category
   * @return
   */
  private int getCategoryID(String category)
  {
    // Find out whether category already exists
    Integer id = this.categoryMap.get(category);
    // Map is read outside the lock; createSchema runs under schemaLock, which serializes creation,
    // so a category gets only one ID on that path.
    if (id == null)
    {
      // lock the category map and insert
      synchronized (this.categoryMap)
      {
        // IDs start at 1 and increase; inverseCategoryMap is kept in step so both directions
        // resolve.
        id = this.categoryCounter.incrementAndGet();
        this.categoryMap.put(category, id);
        this.inverseCategoryMap.put(id, category);
      }
    }

    return id;
  }

  /**
   * Creates a key from action and category
   *
   * @param category
   * @param actionName
   * @return
   */
  public static final String generateKey(String category, String actionName)
  {
    StringBuffer key = new StringBuffer(80);
    // Keys collide if the category contains ':', e.g. "a:b"+"c" and "a"+"b:c" both give "a:b:c";
    // null parts become "null".
    key.append(category).append(KEY_SEPARATOR).append(actionName);
    return key.toString();
  }
}
