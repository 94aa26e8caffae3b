package com.talrero.rtl.util.perf.impl;

import com.talrero.rtl.util.perf.IPerfData;
import com.talrero.rtl.util.perf.IPerfSchema;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Snapshot of one collection run: category names indexed by category ID, schemas indexed by schema
 * ID, the wall-clock start and end times, and the counter frequency for turning ticks into time.
 */
public abstract class PerfData implements IPerfData {

    /**
     * Version
     */
    public static final int CURRENT_VERSION = 1;

    /*============================================================
     * Member variables
     *============================================================*/
    protected String[]          m_categories;   // Array of category names
    protected IPerfSchema[]     m_schemas;      // Array of PerfSchema objects
    protected String m_machineName;   // The machine name
    protected long   m_startTime;     // The start time of the data collection
    protected long   m_endTime;       // The end time of the data collection
    /**
     * Counter ticks per unit of time, used to convert entry durations taken from start and end
     * ticks.
     */
    protected long   m_frequency;     // The frequency of the time service

    /*============================================================
     * Accessor methods
     *============================================================*/
    /**
     * Retrieves the machine name.
     * @return The machine name
     */
    public String getMachineName() {
      return m_machineName;
    }
    public void setMachineName(String machineName) {
      m_machineName = machineName;
    }

    /**
     * Retrieves the start time.
     * @return The start time
     */
    public long getStartTime() {
      return m_startTime;
    }
    public void setStartTime(long startTime) {
      m_startTime = startTime;
    }

    /**
     * Retrieves the end time.
     * @return The end time
     */
    public long getEndTime() {
      return m_endTime;
    }
    public void setEndTime(long endTime) {
      m_endTime = endTime;
    }

    /**
     * Retrieves the frequency
     * @return The frequency
     */
    public long getTimeFrequency() {
      return m_frequency;
    }
    public void setFrequency(long frequency) {
      m_frequency = frequency;
    }

    /**
     * Retrieves all the categories.
     * @return The category array
     */
    public String[] getCategories() {
      return m_categories;
    }
    public void setCategories(String[] categories) {
      m_categories = categories;
    }

    /**
     * Retrieves a category's name.
     * @param categoryID The category's id
     * @return The category's name
     */
    public String getCategoryName(int categoryID) {
      // An ID outside the array throws ArrayIndexOutOfBoundsException.
      return m_categories[categoryID];
    }

    /**
     * Retrieves all the schemas.
     * @return The schema array
     */
    public IPerfSchema[] getPerfSchemas() {
      return m_schemas;
    }
    public void setSchemas(IPerfSchema[] schemas) {
      m_schemas = schemas;
    }

    /**
     * Retrieves a perf schema.
     * @param schemaID The schema's id
     * @return The schema
     */
    public IPerfSchema getPerfSchema(int schemaID) {
      // Slots can be null when a schema ID has no entry in the map used to build the array.
      return m_schemas[schemaID];
    }

    /**
     * Reads the external information for this object.  This is used
     * for serialization.
     * @param in The <code>ObjectInput</code>
     * @exception      java.io.IOException
     * @exception      java.io.ClassNotFoundException
     */
    public abstract void readExternal(ObjectInput in) throws java.io.IOException, java.lang.ClassNotFoundException;

    /**
     * Writes the external information for this object.  This is used
     * for serialization.
     * @param out The <code>ObjectOutput</code>
     * @exception      java.io.IOException
     */
    public abstract void writeExternal(ObjectOutput out) throws java.io.IOException;

}
