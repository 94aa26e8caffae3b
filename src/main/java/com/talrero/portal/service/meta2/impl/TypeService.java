/*
 * Loads every thing type from the database once at init and serves lookups by numeric ID and by
 * name from two in-memory maps. Each row from the type-load procedure becomes an IThingType built
 * by a factory whose class name comes from the component properties. The factory is created lazily
 * on first use and reused on later reloads. invalidateTypes rebuilds both maps and shutdown
 * empties them, so lookups only work between init and shutdown.
 */
package com.talrero.portal.service.meta2.impl;

import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.portal.PortalException;
import com.talrero.portal.resources.Service;
import com.talrero.portal.service.meta2.ITypeService;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.type.IThingType;
import com.talrero.portal.service.meta2.type.ITypeFactory;
import com.talrero.portal.service.meta2.type.impl.TypeFactory;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.ObjectUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;

public class TypeService extends MetaComponent
	implements ITypeService
{
	private Logger logger = LoggingUtils.getLogger("dataAccess", getClass());

	/**
	 * @see ITypeService#getTypeFromID(int)
	 */
	public IThingType getTypeFromID(int typeID)
	{
		// The int is boxed to match the Integer keys, and an ID with no loaded type gives null
		// rather than an exception.
		return m_types.get(new Integer(typeID));
	}

	/**
	 * @see ITypeService#getTypeFromName(String)
	 */
	public IThingType getTypeFromName(String name)
		throws MetaException
	{
		if (name != null && m_typeNames.containsKey(name) ||
			name != null && m_typeNames.containsKey(name))
		{
			return m_typeNames.get(name);
		}
		// An unknown or null name raises a MetaException carrying the name as its message
		// argument, unlike getTypeFromID, which returns null.
		throw new MetaException(Service.class, "POP.004.0038", new Object[] { name });
	}

	/**
	 * @see ITypeService#getTypeName(int)
	 */
	public String getTypeName(int typeID)
		throws MetaException
	{
		IThingType type = getTypeFromID(typeID);
		// A missing ID is passed on as null so callers can test for it without catching
		// MetaException.
		if (type == null)
		{
			return null;
		}
		return type.getName();
	}

	public int registerThingType(int typeID, String name, String factoryClassName)
        throws MetaException
	{
		return 0;
	}

	public void unregisterThingType(int typeID)
        throws MetaException
	{
	}

	/**
	 * Both maps are replaced as a whole by loadTypes and are filled from the same rows, so an ID
	 * and its name resolve to the same object.
	 */
	protected Map<Integer, IThingType> m_types = null;
	protected Map<String, IThingType> m_typeNames = null;

	/**
	 * Method init
	 *
	 * @param componentData
	 * @throws InitializationException
	 *
	 */
	public void init(IComponentData componentData, String phase)
		throws InitializationException
	{
		super.init(componentData, phase);
		
		// Get the class name of the type factory
		try
		{
			// The factory class name is read from the component properties, and if reading them
			// throws, the default TypeFactory is used.
			typeFactoryClass = (String)componentData.getProperties().get(TYPECLASS);
		}
		catch (PortalException e)
		{
			logger.warn("No type factory class defined, using default.");
			typeFactoryClass = TypeFactory.class.getName();
		}
		// Load the types
		try
		{
			// loadTypes needs typeFactoryClass, so it must run after the lookup above, and a load
			// failure stops initialization.
			loadTypes();
		}
		catch (MetaException e)
		{
			throw new InitializationException(e, 2);
		}
	}

	/**
	 * Method shutdown
	 */
	public void shutdown()
	{
		// Clear type maps
		if (m_types != null)
		{
			m_types.clear();
			m_types = null;
		}
		if (m_typeNames != null)
		{
			m_typeNames.clear();
			m_typeNames = null;
		}
		// After shutdown the maps are null, so any lookup needs a new init first.
		typeFactoryClass = null;
		super.shutdown();
	}

	protected String typeFactoryClass = null;
	static final int PORTLETTYPE_MAPSIZE = 1009;
	static final String TYPECLASS = "typeclass";

	/**
	 * Method loadTypes
	 *
	 * @throws MetaException
	 *
	 */
    @SuppressWarnings("try")
	private void loadTypes()
		throws MetaException
	{
		// Rows go into local maps, and the fields are set only once the whole result set is read.
		// A failure partway through keeps the previous maps in use, which matters when
		// invalidateTypes reloads.
		Map<Integer, IThingType> mapType = new HashMap<Integer, IThingType>(20);
		Map<String, IThingType> mapName = new HashMap<String, IThingType>(20);

		// try-with-resources closes the worker on both the normal and the exception path.
		try(ISqlWorker worker = mc.createWorker())
		{
			// Columns are read by position: 1 is the type ID, 2 is the name and 3 is the default
			// xtype ID.
			ResultSet rs = worker.executeQueryProcResult("spTypeLoad", null);
			while (rs.next())
			{
				// Get type records
				int id = rs.getInt(1);
				String s = rs.getString(2);
				int xtypeID = rs.getInt(3);
				// Create IThingType object using newType()
				IThingType tt = newType(id, s);
				
				// All IType objects need an xtypeID in some cases
				tt.putDefaultXType(xtypeID);
				// A repeated ID or name overwrites the earlier row's entry, so the last row wins.
				mapType.put(new Integer(id), tt);
				mapName.put(s, tt);
			}
			// push hashmaps
			m_types = mapType;
			m_typeNames = mapName;
		}	
		// Leave with error
		catch (SQLException e)
		{
            logger.warn(e.getMessage(), e);
			throw new MetaException(e);
		}
	}

	private ITypeFactory m_typeFactory = null;

	/**
	 * Method newType
	 *
	 * This method creates a new instance of IThingType implementation using the
	 * defined factory class.
	 *
	 * @param id
	 * @return          new IThingType, or null if the factory cannot be created
	 */
	@SuppressWarnings("unchecked")
	private IThingType newType(int id, String name)
	{
		// The factory is resolved from its class name and instantiated once, then shared by every
		// later call, including reloads.
		if (m_typeFactory == null)
		{
            try
            {
                Class<ITypeFactory> factoryClass = (Class<ITypeFactory>) ObjectUtil.getClass(typeFactoryClass);
                m_typeFactory = factoryClass.newInstance();
            }
            catch (Exception e)
            {
                logger.warn(e.getMessage(), e);
                // If the class cannot be loaded or instantiated, the error is logged and null is
                // returned instead of a type.
                return null;
            }
		}
		return m_typeFactory.instantiate(id, name, this.getMetaContext());
	}

    public void invalidateTypes()
    {
        try
        {
            // Reload errors are logged and not propagated, and the maps loaded before stay in
            // place.
            loadTypes();
        }
        catch (MetaException e)
        {
            logger.warn("Unable to reload types", e);
        }
    }

    public Map<Integer, IThingType> getTypes()
    {
        // This returns the field itself, so a caller that keeps this reference still sees the old
        // map after a reload replaces it.
        return m_types;
    }
}
