package com.talrero.management.jmx.perf;

import com.talrero.rtl.util.perf.IPerfData;
import com.talrero.rtl.util.perf.IPerfSchema;

import java.net.InetAddress;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * Snapshot of a JMXPerfService taken at construction; holds the service's own category and schema
 * maps, not copies, so counters keep moving after the snapshot.
 */
public class JMXPerfData implements IPerfData
{
  /**
   * Reported by getTimeFrequency; schema times are already converted to milliseconds, so this is a
   * divisor constant, not a tick rate of the stored totals.
   */
  private static final int NANO_FREQUENCY = 1000 * 1000;

  protected String machineName;
  protected long startTime;
  protected long endTime;
  protected String[] categoryArray;
  protected Map<String, Integer> categoryMap;
  protected Map<String, JMXPerfSchema> schemaMap;

  /**
   * Constructor
   *
   */
  public JMXPerfData()
  {
  }

  /**
   * Constructor
   *
   * @param service
   */
  public JMXPerfData(JMXPerfService service)
  {
    // A host name lookup failure only sets the machine name to "Unknown"; any other failure leaves
    // the later fields unset; maps stay null and the getters that read them then throw
    // NullPointerException.
    try
    {
      // keep the service start time
      this.startTime = service.getStartTime();

      // get host name the data was collected
      try
      {
        this.machineName = InetAddress.getLocalHost().getHostName();
      }
      catch (Exception ignoreHost)
      {
        this.machineName = "Unknown";
      }

      // note the end time
      this.endTime = System.currentTimeMillis();

      // retrieve the statistical information from the profiling engine
      this.categoryMap = service.getCategoryMap();
      this.schemaMap = service.getSchemaMap();
    }
    catch (Exception ignore)
    {
      // Only the machine name is set on failure; startTime and endTime may still be 0.
      this.machineName = "Unknown";
    }
  }

  /**
   * @see IPerfData#getCategories()
   */
  public String[] getCategories()
  {
    // Built once and cached; categories added to the service afterwards are not reflected in later
    // calls.
    if (this.categoryArray == null)
    {
      //
      // Create a category array from the category map
      //
      Collection<String> categories = this.categoryMap.keySet();
      this.categoryArray = categories.toArray(new String[categories.size()]);
    }

    return this.categoryArray;
  }

  /**
   * @param categoryID
   * @param categories
   * @return
   */
  public static String getCategoryName(int categoryID, Map<String, Integer> categories)
  {
    // Linear scan by value; returns the first key whose ID matches, or null when none does.
    for (Iterator<String> catIter = categories.keySet().iterator(); catIter.hasNext();)
    {
      String nextKey = catIter.next();
      Integer nextID = categories.get(nextKey);
      // categoryID is autoboxed to Integer so equals compares values rather than references.
      if (nextID.equals(categoryID))
      {
        return nextKey;
      }
    }

    return null;
  }

  /**
   * @see IPerfData#getCategoryName(int)
   */
  public String getCategoryName(int categoryID)
  {
    return getCategoryName(categoryID, this.categoryMap);
  }

  /**
   * @see IPerfData#getEndTime()
   */
  public long getEndTime()
  {
    return this.endTime;
  }

  /**
   * @see IPerfData#getEntryCount()
   */
  public long getEntryCount()
  {
    return 0;
  }

  /**
   * @see IPerfData#getMachineName()
   */
  public String getMachineName()
  {
    return this.machineName;
  }

  /**
   * @see IPerfData#getPerfSchema(int)
   */
  public IPerfSchema getPerfSchema(int schemaID)
  {
    JMXPerfSchema theSchema = null;

    // Linear scan; returns null when no schema has this ID.
    Collection<JMXPerfSchema> schemas = this.schemaMap.values();
    for (JMXPerfSchema perfSchema : schemas)
    {
      if (perfSchema.getID() == schemaID)
      {
        theSchema = perfSchema;
        break;
      }
    }

    return theSchema;
  }

  /**
   * @see IPerfData#getPerfSchemas()
   */
  public IPerfSchema[] getPerfSchemas()
  {
    Collection<JMXPerfSchema> schemas = this.schemaMap.values();
    return schemas.toArray(new JMXPerfSchema[schemas.size()]);
  }

  /**
   * @see IPerfData#getStartTime()
   */
  public long getStartTime()
  {
    return this.startTime;
  }

  /**
   * @see IPerfData#getTimeFrequency()
   */
  public long getTimeFrequency()
  {
    return NANO_FREQUENCY;
  }
}
