/*
 * Wraps a meta-storage thing, reached through its stored ID, as a versioned object with a name,
 * description, modification time and string variables. Name, description and time are read from or
 * written to the thing on each call. Variables such as the comment live in a Properties block kept
 * in the thing's info text: every read reloads that text into one shared Properties map, and every
 * write reloads, changes one key and writes the whole map back. init must run first, since it
 * fixes the session, meta context and service that subclasses and getRelatedObject use.
 */
package com.talrero.portal.service.version.impl.dcvs;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.IRelationService;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.version.VersionException;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.sql.Time;
import java.util.List;
import java.util.Properties;

/**
 * <P>
 * Abstract base class for all DCVS objects
 *
 */
public abstract class DCVersionBaseObject
{
	/**
	 * Header comment that Properties.store writes at the top of the serialized variables in the
	 * info text.
	 */
	protected static String VAR_CUSTOM_VARS = "custom variables";
	//vars
	protected static String VARN_COMMENT = "comment";
	/**
	 * Id from ITHING table
	 */
	protected IThingID		m_thingID = null;

	/**
	 * meta context.
	 */
	protected IMetaContext  m_metaContext = null;

	/**
	 * version service
	 */
	protected DCVersionService m_service = null;

	/**
	 * session instance through which object was created
	 */
	protected DCVersionSession	m_session = null;

	//container for custom properties
	private Properties		m_props = new Properties();


	/**
	 * public constructor for brand new object
	 */
	public DCVersionBaseObject(DCVersionSession session)
	{
		// Only session state is set here; m_thingID stays null, so the getters and variable
		// methods need it assigned before they run.
		init(session);
	}

	/**
	 * public constructor for brand new object
	 */
	public DCVersionBaseObject(DCVersionSession session, IThingID thingID) throws VersionException
	{
		init(session);
		m_thingID	= thingID;
	}

	/**
	 * public constructor for brand new object
	 */
	public DCVersionBaseObject(DCVersionSession session, IThing thing) throws VersionException
	{
		init(session);
		// Only the ID is kept; every later getter fetches the thing again through it.
		m_thingID	= thing.getThingID();
	}

	/**
	 * obtain ID of object
	 */
	public String getId() throws VersionException
	{
		// Returns the numeric database ID as text, e.g. a dbID of 42 yields "42".
		return String.valueOf(m_thingID.getDbID());
	}

	/**
	 * get name of object
	 */
	public String getName() throws VersionException
	{
		try
		{
			return m_thingID.getThing().getName();
		}
		catch(MetaException e)
		{
			// Meta-layer failures are rethrown wrapped, so callers deal only with
			// VersionException.
			throw new VersionException(e);
		}
	}

	/**
	 * get description
	 */
	public String getDescription() throws VersionException
	{
		try
		{
			return m_thingID.getThing().getDescription();
		}
		catch(MetaException e)
		{
			throw new VersionException(e);
		}
	}

	/**
	 * get associated time
	 */
	public Time getTime() throws VersionException
	{
		try
		{
			return m_thingID.getThing().getLastModifiedDate();
		}
		catch(MetaException e)
		{
			throw new VersionException(e);
		}
	}

	/**
	 * set name
	 */
	public void setName(String name) throws VersionException
	{
		try
		{
			m_thingID.getThing().setName(name);
		}
		catch(MetaException e)
		{
			throw new VersionException(e);
		}
	}

	/**
	 * set comment
	 */
	public void setComment(String name) throws VersionException
	{
		if (name != null)
		{
			setVarByName(VARN_COMMENT, name);
		}
		else
		{
			// A null comment is stored as a single space, because Properties.setProperty does not
			// accept a null value.
			setVarByName(VARN_COMMENT, " ");
		}
	}

	/**
	 * get comment
	 */
	public String getComment() throws VersionException
	{
		return getVarByName(VARN_COMMENT);
	}

	/**
	 * get var by name
	 */
	protected String getVarByName(String name) throws VersionException
	{
		// Reloads from the info text first, so a value saved through another object on the same
		// thing is seen; returns null when the key is absent.
		return loadProps().getProperty(name);
	}

	/**
	 * set attribute by name
	 */
	protected void setVarByName(String name, String value) throws VersionException
	{
		// Reloading before the change keeps the other keys already stored in the info text, since
		// saveProps rewrites the whole block.
		loadProps();
		m_props.setProperty(name, value);
		saveProps();
	}

	/**
	 * get related object
	 */
	protected IThing getRelatedObject(IThingID fromThing, int nRelType) throws MetaException
    {
        IRelationService relationService = m_metaContext.getRelationService();

        // Only the first related thing is used; null comes back when the relation service gives no
        // list or an empty one.
        IThingIDList thingIDList = relationService.getRelatedIDs(fromThing, nRelType, 0, -1);
        List<IThingID> list = thingIDList.getList();

        IThing thing = null;
        if(list != null)
        {
            if(list.size() > 0)
            {
                thing = list.get(0).getThing();
            }
        }

        return thing;
	}
	/**
	 * load individual props
	 */
	private Properties loadProps() throws VersionException
	{
		try
		{
			String info = m_thingID.getThing().getInfo();

			// An empty info text loads nothing; Properties.load adds to the existing m_props, so
			// keys already in the map that the text lacks stay in it.
			if(!StringTools.isEmpty(info))
			{
				m_props.load(new StringReader(info));
			}
		}
		catch (Exception e)
		{
			throw new VersionException(e);
		}
		return m_props;
	}

	/**
	 * save individual props
	 */
	private void saveProps() throws VersionException
	{
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// store writes the header comment, a timestamp comment line and every entry of m_props
			// in Properties format; the result replaces the thing's whole info text.
			m_props.store(out, VAR_CUSTOM_VARS);
			m_thingID.getThing().setInfo(out.toString());
		}
		catch (Exception e)
		{
			throw new VersionException(e);
		}
	}

	/**
	 * initialize base object
	 */
	protected void init(DCVersionSession session)
	{
		m_session = session;
		m_metaContext = session.getMetaContext();
		// The cast requires the session's version service to be a DCVersionService; any other type
		// fails with ClassCastException.
		m_service = (DCVersionService)m_session.getVersionService();
	}

	/**
	 * get thing instance
	 */
	public IThing getThing()
	{
		return m_thingID.getThing();
	}
}
