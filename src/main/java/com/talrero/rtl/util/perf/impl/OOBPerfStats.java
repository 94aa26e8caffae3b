/*
 * Accumulates timing for one schema, together with per-child totals and the set of parent schema
 * IDs, as fed by the entry-processing loops. Each finished entry calls addCall on its own stats;
 * when it has a parent, the loop also calls getChildStat on the parent's stats, then incrCalled
 * and incrTotal, and addParent on the entry's own stats. Parents are stored as map keys with null
 * values, so a repeated ID is kept once. The object writes its own fields for Externalizable and
 * can also turn any serializable object into bytes and back.
 */
package com.talrero.rtl.util.perf.impl;

import com.talrero.portal.PortalException;
import com.talrero.rtl.io.TLSByteArrayOutputStream;
import com.talrero.rtl.util.PerfUtil;
import com.talrero.rtl.util.perf.IOOBPerfStats;
import com.talrero.rtl.util.perf.IPerfChildStats;
import com.talrero.rtl.util.perf.IPerfSchema;
import com.talrero.rtl.util.perf.IPerfService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OOBPerfStats extends PerfStats implements IOOBPerfStats, Externalizable {

  private Logger logger = LoggerFactory.getLogger(getClass());
	
  /**
   * Maps a child schema ID (Integer) to the PerfChildStats that tracks calls to that child made
   * under this schema.
   */
  Map children        = new HashMap(19);
  /**
   * Used as a set of parent schema IDs: only the keys matter, and every value put here is null.
   */
  Map parents         = new HashMap(19);

  /**
   * No-argument constructor required by Externalizable to create the object before readExternal
   * fills it.
   */
  public OOBPerfStats() {}
  
  public OOBPerfStats(IPerfSchema schema) {
    super(schema);
  }

  public void addParent(int schemaID) {
    parents.put(new Integer(schemaID), null);
  }

  public Object[] getChildrenStats() {
    if (this.children == null) return new Object[0];
    return children.values().toArray();  // this way we can set attributes of the children inline
  }
  
  /**
   * Creates one child stat per child schema ID on first use. For example, the first call for ID 7
   * adds an entry, and later calls return that same object to be updated.
   */
  public IPerfChildStats getChildStat(IPerfSchema schema) {
    Integer key = new Integer(schema.getID());
    IPerfChildStats pcs = (IPerfChildStats)children.get(key);
    if (pcs == null) {
      // Create the <code>PerfChildStats</code> object
      pcs = new PerfChildStats(schema);
      // Place the new object in the list of children
      children.put(key, pcs);
    }
    return pcs;
  }

  /**
   * Resolves the stored parent IDs to schemas through the global perf service. With no PerfUtil
   * instance, it returns an empty array.
   */
  public IPerfSchema[] getParentSchemas() {
    PerfUtil perfUtil = PerfUtil.getPerfUtil();
    IPerfSchema[] result;
    if (perfUtil == null) {
      result = new IPerfSchema[0];
    } else {
      IPerfService service = perfUtil.getPerfService();
      result = new IPerfSchema[parents.size()];
      Iterator iter = parents.keySet().iterator();
      for (int i = 0; iter.hasNext(); ) {
        result[i++] = (service.findSchemaByID(((Integer)iter.next()).intValue()));
      }
    }
    return result;
  }

  /**
   * For example, after earlier calls of 10 and 90 ticks, a call of 40 raises the count to 3 and
   * the total to 140, while the minimum stays 10 and the maximum stays 90.
   */
  public void addCall(long total) {
     // Increase total actions
    m_totalActions++;
     // Sum the min, max and toal time
    if (total < m_minActionTime) m_minActionTime = total;
    if (total > m_maxActionTime) m_maxActionTime = total;
    m_totalTime += total;
  }

  /**
   * Resets each child's counters before the inherited fields; the child and parent maps keep their
   * keys.
   */
  @Override
public void clear()
  {
  	Iterator iter = this.children.values().iterator();
  	while(iter.hasNext())
  	{
  		PerfChildStats pcs = (PerfChildStats)iter.next();
  		pcs.clear();
  	}
  	super.clear();
  }
  
  
  /**
   * Reads in the same order writeExternal writes: inherited fields, then a child count and that
   * many PerfChildStats re-keyed by their schemaID, then a parent count and that many int IDs.
   */
  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
    super.readExternal(in);
    int childCount = in.readInt();
    if (childCount > 0) {
      if (this.children == null) {
        this.children = new HashMap(childCount);
      } else {
        this.children.clear();
      }
      for (int i = 0; i < childCount; i++) {
        PerfChildStats pcs = (PerfChildStats)in.readObject();
        this.children.put(new Integer(pcs.schemaID), pcs);
      }
    }
    
    int psCount = in.readInt();
    if (psCount > 0) {
      if (this.parents == null) {
        this.parents = new HashMap(psCount);
      } else {
        this.parents.clear();
      }
      for (int i = 0; i < psCount; i++) {
        this.parents.put(new Integer((in.readInt())), null);
      }
    }    
  }
  public void writeExternal(ObjectOutput out) throws IOException{
    super.writeExternal(out);
    if (this.children != null) {
      // The loop relies on getChildrenStats returning exactly this many elements.
      int child_size = this.children.size();
      out.writeInt(child_size);
      Object[] stats = getChildrenStats();
      for (int i = 0; i < child_size; i++) {
        out.writeObject(stats[i]);
      }
    } else {
      out.writeInt(0);
    }
    
    if (this.parents != null) {
      int ps_size = this.parents.size();
      out.writeInt(ps_size);
      
      Iterator iter = parents.keySet().iterator();
      
      while(iter.hasNext()){
        Integer id = (Integer)iter.next();
        int p_id = id.intValue();
        out.writeInt(p_id);
      }
    } else {
      out.writeInt(0);
    }    
  }
  
  /**
   * Key passed to TLSByteArrayOutputStream, built from this class name plus ".PerfStats".
   */
  private static final String BAOS_KEY;
  static
  {
      BAOS_KEY = OOBPerfStats.class.getName() + '.' + "PerfStats";
  }

  /**
   * Rejects non-Serializable input with PortalException. Any write failure is logged at debug
   * level and wrapped in PortalException.
   */
  protected byte[] getBytesFromObject(Object data) throws PortalException
  {
      byte[] byteData = null;
      
      ByteArrayOutputStream byteStream = new TLSByteArrayOutputStream(BAOS_KEY);
      
      if (data instanceof Serializable)
      {    
          try
          {
              try (ObjectOutputStream objectStream = new ObjectOutputStream(byteStream)) {
                  objectStream.writeObject(data);
                 
                  byteData = byteStream.toByteArray();
              }
          }
          catch (Exception ex) 
          {
        	  logger.debug(ex.getMessage(),ex);
              throw new PortalException(ex);
          }
          
          return byteData;
      }
      else 
      {
          throw new PortalException("data is not a serializable object");
      }
  }
  
  /**
   * Reverses getBytesFromObject. Any read failure, including an unknown class, is rethrown as
   * PortalException.
   */
  protected Object getObjectFromBytes(byte[] objectAsBytes) throws PortalException 
  {
      ObjectInputStream inObject;
      Object obj = null;
      
      ByteArrayInputStream inbytes = new ByteArrayInputStream(objectAsBytes);
      
      try
      {
          inObject = new ObjectInputStream (inbytes);
          obj = inObject.readObject();
          inObject.close();
      }
      
      catch (Exception ex)
      {
          throw new PortalException(ex);
      }
      
      return obj;
  }

}
