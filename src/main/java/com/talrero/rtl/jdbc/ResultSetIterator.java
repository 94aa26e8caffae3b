package com.talrero.rtl.jdbc;

import com.talrero.portal.system.PortalRuntimeException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.NoSuchElementException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <b>Action:</b> implements interator interface for jdbc resultset
 */
public class ResultSetIterator implements Iterator<ResultSet>
{

	/** enable logger for current class */

	private Logger logger = LoggerFactory.getLogger(getClass());
	
	/** wrapped resultset object */
	private ResultSet m_ResultSet = null;
	/** set, if TRUE where rows - otherwise FALSE */
	private Boolean m_next = null;
	/**
	 * <b>Action:</b> instances ResultSetIterator for specific resultset
	 *
	 * @param rs resultset for which iterator is instantiated
	 * @exception none
	 */
	public ResultSetIterator(final ResultSet rs) {
		// The iterator does not own the result set and never closes it; the caller must.
		m_ResultSet = rs;
	}

	/**
	 * <b>Action:</b> releases this resultset iterator
	 *
	 * @exception none
	 */	@Override
	protected void finalize() throws Throwable {
		// Release only drops references, so finalization leaves the database cursor to its owner.
		release();
		super.finalize();
	}

	/**
	 * <b>Action:</b> releases this resultset iterator
	 *
	 * @exception none
	 */
	public void release() {
		m_ResultSet = null;
		m_next = null;
	}

	/**
	 * <b>Action:</b> checks that next row of this nested iterator resultset is existing and available to read
	 *
	 * @return TRUE - if next row of this nested iterator resultset is existing and available to read
	 * @exception none
	 */
	@Override
	public boolean hasNext() {
		// The cached flag makes repeated hasNext() calls advance the cursor only once per row.
		if (m_next == null) {
			try {
				m_next = (m_ResultSet.next() ? Boolean.TRUE : Boolean.FALSE);
			} catch (SQLException exc) {
				logger.error(exc.getMessage(), exc);
			}
		}
		// If next() threw, the flag stays null and unboxing it here throws NullPointerException.
		return m_next;
	}
	/**
	 * <b>Action:</b> gets the resultset positioned on the next row
	 *
	 * @return the wrapped resultset
	 * @exception NoSuchElementException - if row doesn't exixts
	 */
	@Override
	public ResultSet next() {
		if (!hasNext())
			throw new NoSuchElementException();
		// Clearing the cache makes the following hasNext() move the cursor to the next row.
		m_next = null;
		// The same ResultSet instance is returned every time; read its columns before advancing
		// again.
		return m_ResultSet;
	}
	/**
	 * <b>Action:</b> throws unsupported exception
	 *
	 * @exception PortalRuntimeException
	 */
	@Override
	public void remove() {
		// Rows cannot be removed through this iterator.
		throw PortalRuntimeException.notImplemented("remove");
	}
}
