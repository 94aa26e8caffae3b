/*
 * Walks a SQL result set whose first column holds task database IDs, yielding each distinct ID
 * once as a task URI. It reads one row ahead: hasNext and next share m_nextTaskURI, and next
 * clears it after returning it.
 */
package com.talrero.portal.service.task.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.util.Atomic;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.task.ITaskInboxListIterator;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;

public class TaskInboxListIterator implements ITaskInboxListIterator {
  IMetaContext m_metaContext;
  ISqlWorker m_worker;
  ResultSet m_resultSet;

  IURI m_nextTaskURI;
  HashSet<Integer> m_ids;

  /**
   * The HashSet starts sized for 200 IDs and grows with every distinct ID returned.
   */
  public TaskInboxListIterator(ISqlWorker worker, ResultSet resultSet) {
    IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
    m_metaContext = mm.getDefaultContext();
    m_worker = worker;
    m_resultSet = resultSet;
    m_ids = new HashSet<Integer>(200);
  }

  public boolean hasNext() throws PortalException {
    if (m_nextTaskURI == null) {
      readNextTask();
    }
    return (m_nextTaskURI != null);
  }

  /**
   * Once the rows run out, returns null instead of throwing.
   */
  public IURI next() throws PortalException {
    if (m_nextTaskURI == null) {
      readNextTask();
    }
    IURI result = m_nextTaskURI;
    m_nextTaskURI = null;
    return result;
  }

  /**
   * Closes only the SQL worker; the result set is not closed here.
   */
  public void close() {
    if (m_worker != null) {
      m_worker.close();
    }
  }

  /**
   * Skips rows whose ID was already returned, so rows 5, 5, 7 yield task 5 and then task 7. An
   * SQLException is wrapped in PortalException.
   */
  private void readNextTask() throws PortalException {
    try {
      Integer dbID;
      do {
        boolean hasNext = m_resultSet.next();
        if (hasNext == false) {
          return;
        }
        dbID = new Integer(m_resultSet.getInt(1));
      } while (m_ids.contains(dbID));
      m_ids.add(dbID);
      m_nextTaskURI = Atomic.createValidThingId("task", dbID.intValue(), m_metaContext);
    } catch (SQLException e) {
      throw new PortalException(e);
    }
  }
}
