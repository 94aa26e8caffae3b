/*
 * Turns the task IDs in column 1 of a SQL result set into task URIs, one at a time. hasNext and
 * next share m_nextTaskURI as a one-row read-ahead buffer, and m_ids keeps duplicates out. Call
 * close when done to release the worker.
 */
package com.talrero.portal.service.task.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.util.Atomic;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.task.ITaskListIterator;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;

/**
 * Behaves like the inbox iterator but also accepts a null result set, which is treated as empty.
 */
public class TaskListIterator implements ITaskListIterator {
	IMetaContext m_metaContext;
	ISqlWorker m_worker;
	ResultSet m_resultSet;

	IURI m_nextTaskURI;
	/**
	 * Holds every ID returned so far, so a task repeated across rows (for example IDs 7, 7, 9)
	 * yields only 7 and 9.
	 */
	HashSet<Integer> m_ids;

	public TaskListIterator(ISqlWorker worker, ResultSet resultSet) {
		IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
		m_metaContext = mm.getDefaultContext();
		m_worker = worker;
		m_resultSet = resultSet;
		m_ids = new HashSet<Integer>(200);
	}

	/**
	 * Repeated calls do not skip rows, because a cached URI is kept until next takes it.
	 */
	public boolean hasNext() throws PortalException {
		if (m_nextTaskURI == null) {
			readNextTask();
		}

		return (m_nextTaskURI != null);
	}

	/**
	 * Returns null once rows run out rather than throwing.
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
	 * The result set is not closed here.
	 */
	public void close() {
		if (m_worker != null) {
			m_worker.close();
		}
	}

	private void readNextTask() throws PortalException {
		try {
      Integer dbID;
      do {
        // A null result set ends iteration at once instead of throwing.
        if(m_resultSet == null)
          return;
        boolean hasNext = m_resultSet.next();
        if (hasNext == false) {
          return;
        }
        // JDBC getInt returns 0 for a SQL NULL, so such a row becomes ID 0.
        dbID = new Integer(m_resultSet.getInt(1));
      } while (m_ids.contains(dbID));
      m_ids.add(dbID);
      m_nextTaskURI = Atomic.createValidThingId("task", dbID.intValue(), m_metaContext);
		} catch (SQLException e) {
			throw new PortalException(e);
		}
	}
}
