package com.talrero.portal.service.meta2.directory.impl;

import com.talrero.portal.resources.Service;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.directory.IGroup;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.impl.Thing;
import com.talrero.portal.service.meta2.util.Atomic;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.impl.DataManager;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.URI;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class Group
extends Thing
implements IGroup
{
	private static final long serialVersionUID = 699074919369734483L;

	/**
	 * Transient cache flags, so a deserialized group reloads its info and archived URI from the
	 * database on first use.
	 */
	private transient boolean m_hasGroupInfo = false;

	protected String m_URI = new String();
	protected String m_name = new String();
	protected String m_email = new String();

	private transient String m_archivedDN = null;
	private transient boolean m_hasArchivedDN = false;
	/**
	** Construct a new group object with the given id.
	*/
	public Group(IThingID thingID)
	{
		super(thingID);
	}

	public Group()
	{
		super();
	}

	// Thing overrides
	/**
	** Returns the directory URI of the group
	*/
	@Override
	public IURI getDirectoryURI()
	throws MetaException
	{
		loadGroup();
		return new URI(m_URI);
	}
	/**
	** Returns the email address of a group
	*/
	public String getEmail()
	throws MetaException
	{
		loadGroup();
		return m_email;
	}
	/**
	* Group names cannot be set; always throws.
	*/
	@Override
	public void setName(String name)
	throws MetaException
	{
		throw new MetaException(Service.class, "POP.004.0046");
	}
	/**
	* Group names cannot be set; always throws.
	*/
	@Override
	public void setName(String name, String strISOLanguage)
	throws MetaException
	{
		throw new MetaException(Service.class, "POP.004.0046");
	}
	/**
	** Load group from the db.
	*/
	protected void loadGroup() throws MetaException
	{
		// The info is loaded once and reused until invalidate clears the flag.
		if (m_hasGroupInfo)
		{
			return;
		}

		try (ISqlWorker worker = DataManager.createWorker())
		{
			Object [] args = new Object[] { getDbID() };
			int [] outTypes = new int[] {Types.VARCHAR, Types.VARCHAR}; //URI,Email
			Object []result = worker.executeQueryProcOut(
                                        "spGroupInfo", args, outTypes);
			// A null result means no row for this id; it is reported as an error rather than
			// leaving the fields empty.
			if ( result == null ) {
                            throw new MetaException("Group record not found: "+getDbID());
                        }
                        m_URI = Atomic.getString(result[0]);
                        m_email = Atomic.getString(result[1]);
		}
		catch (SQLException sqlException)
		{
			// we make sure we come back here if there is an exception.
			m_hasGroupInfo = false;
			throw new MetaException(sqlException);
		}
		// we've loaded the group
		m_hasGroupInfo = true;
	}
	// Returns the archived URI of the group; loaded once and then cached.
	public String getArchivedURI() throws MetaException
	{
	   	// Cached even when no row exists, in which case null is returned on every later call
	   	// without querying again.
	   	if ( m_hasArchivedDN ) {
                    return m_archivedDN;
                }
	   	try (
                    ISqlWorker worker = mc.createWorker()
                    )
		{
                    ResultSet rs = worker.executeQueryProcResult("spGroupArchiveLoad", new Object[] {getDbID()});
                    if ( rs.next() ) {
			m_archivedDN = rs.getString(1);
                    }
                    m_hasArchivedDN = true;
                    return m_archivedDN;
		}
		catch (SQLException sqlException) {
                    throw new MetaException(sqlException);
		}
	}

        @Override
	public void loadExtendedInfo() throws MetaException
	{
		loadGroup();
		super.loadExtendedInfo();
	}

        @Override
	protected void invalidate()
	{
		// Clears only the group info; the archived URI stays cached.
		m_hasGroupInfo = false;
		super.invalidate();
	}

        @Override
        protected boolean checkOwnerType(IThingID ownerID)
	{
		// groups don't have owners
		return (ownerID == null);
	}
}
