/*
 * Holds one task audit record: its id, task and source URIs, creation time, operation code, task
 * version and a property map. Java serialization writes the fields in a fixed order but leaves out
 * the map. On read, the map is rebuilt from the serialized bytes in m_auditData, using a class
 * loader obtained for the task URI, so a deserialized entry has properties only when audit data
 * was present. canRollback checks the operation code against a fixed set of codes that a static
 * initializer builds once.
 */
package com.talrero.portal.service.task.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.mech.task.impl.TaskHelper;
import com.talrero.portal.service.task.ITaskAuditEntry;
import com.talrero.portal.system.IURI;
import com.talrero.rtl.util.ObjectUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class TaskAuditEntry implements ITaskAuditEntry, Serializable
{
  int      m_id;
  IURI        m_taskURI;
  Date        m_createdDate;
  IURI        m_sourceURI;
  int         m_operation;
  int        m_taskVersionNumber;
  /**
   * Not written by writeObject; after deserialization it is recreated from m_auditData, or left
   * null when that is null.
   */
  Map<String, Object> m_properties;
  /**
   * Serialized form of the property map as produced at storage time; may be null when the entry
   * had no properties.
   */
  byte[]  m_auditData;
  
  public TaskAuditEntry()
  {
    super();
  }
  
  public TaskAuditEntry(int id, IURI taskURI, Date createdDate, IURI sourceURI, int operation, int taskVersionNumber, Map<String, Object> properties, byte[] auditData)
  {
    m_id         = id;
    m_taskURI    = taskURI;
    m_createdDate   = createdDate;
    m_sourceURI     = sourceURI;
    m_operation     = operation;
    m_taskVersionNumber  = taskVersionNumber;
    m_properties    = properties;
    m_auditData     = auditData;
  }
  
  /**
   * The write order here must match the read order in readObject field for field, or reading
   * shifts every later value into the wrong field.
   */
  private void writeObject( ObjectOutputStream out )
    throws IOException
  {
    out.writeInt( m_id );
    out.writeObject( m_taskURI );
    out.writeObject( m_createdDate );
    out.writeObject( m_sourceURI );
    out.writeInt( m_operation );
    out.writeInt( m_taskVersionNumber );
    out.writeObject( m_auditData );
  }

  private void readObject( ObjectInputStream in )
    throws IOException, ClassNotFoundException
  {
    m_id         = in.readInt();
    m_taskURI    = (IURI)        in.readObject();
    m_createdDate   = (Date)        in.readObject();
    m_sourceURI     = (IURI)        in.readObject();
    m_operation     = in.readInt();
    m_taskVersionNumber = in.readInt();
    m_auditData     = (byte[])      in.readObject();

    // The loader depends on m_taskURI, so it can only be fetched after that field has been read;
    // the PortalException is rethrown as IOException to fit readObject's signature, keeping only
    // its message.
    ClassLoader cl;
    try
    {
      cl = TaskHelper.getClassLoader( m_taskURI );
    }
    catch( PortalException e )
    {
      throw new IOException( e.getMessage() );
    }
    
    // properties are rebuilt from the serialized audit data with the task's class loader
    if (m_auditData != null )
      m_properties = (Map<String, Object>) ObjectUtil.load( new ByteArrayInputStream( m_auditData ), cl );
  } 
  
  public int getID()
  {
    return m_id;
  }
  
  public IURI getTaskURI()
  {
    return m_taskURI;
  }
  
  public Date getCreatedDate()
  {
    return m_createdDate;
  }
  
  public IURI getSourceURI()
  {
    return m_sourceURI;
  }
  
  public int getOperation()
  {
    return m_operation;
  }
  
  public int getTaskVersionNumber()
  {
    return m_taskVersionNumber;
  }
  
  /**
   * Returns the "Exception" property only when it is a String, and null when there is no map, no
   * such key, or a value of another type.
   */
  public String getTaskError()
  {
    String retStr = null;
    
    Map<String, Object> props = getProperties();
    if ( props != null )
    {
      Object obj = props.get( "Exception" );
      if ( obj != null && obj instanceof String )
        retStr = (String)obj;
    }
    
    return retStr;
  }
  
  public Map<String, Object> getProperties()
  {
    return m_properties;
  }
  
  public void setId(int m_id) {
    this.m_id = m_id;
  }

  
  public void setTaskURI(IURI m_taskuri) {
    this.m_taskURI = m_taskuri;
  }

  
  public void setCreatedDate(Date date) {
    this.m_createdDate = date;
  }

  
  public void setSourceURI(IURI m_sourceuri) {
    this.m_sourceURI = m_sourceuri;
  }

  
  public void setOperation(int m_operation) {
    this.m_operation = m_operation;
  }

  
  public void setTaskVersionNumber(int versionNumber) {
    this.m_taskVersionNumber = versionNumber;
  }

  public void setProperties(Map<String, Object> m_properties) 
  {
    this.m_properties = m_properties;
  }

  /**
   * For example, operation 5 is in the set and returns true, while 4 and 18 are not and return
   * false.
   */
  public boolean canRollback()
  {
    return ALLOWED_ROLLBACK_OPERATIONS_SET.contains( m_operation );
  }

  private static final int[] ALLOWED_ROLLBACK_OPERATIONS =
  {
    1, 2, 3, 5, 6, 7, 8, 16, 17
  };
  
  /**
   * The static block below fills this set from the array, so the array declaration must stay above
   * the block, since static initializers run in textual order.
   */
  public static final Set<Integer> ALLOWED_ROLLBACK_OPERATIONS_SET = new HashSet<Integer>();
  
  static
  {
    for ( int i = 0; i < ALLOWED_ROLLBACK_OPERATIONS.length; i++ )
      ALLOWED_ROLLBACK_OPERATIONS_SET.add( ALLOWED_ROLLBACK_OPERATIONS[i] );
  }

  private static final long serialVersionUID = 6810784763561964623L;


  /**
   * Shows only id, operation code and source URI; task URI, date and properties are left out.
   */
  public String toString()
  {
    return MessageFormat.format( "TaskAuditEntry: id={0}, op={1}, source={2}",
                                 new Object[]{ new Integer( m_id ), new Integer( m_operation ), m_sourceURI } );
  }
  

}
