/*
 * Keeps in-memory caches of XTypes, keyed both by database ID and by name, plus a factory instance
 * per XType ID and a default XType ID per base thing type, all filled from stored procedures
 * through SQL workers. init first resolves the XType-of-XType ID and its factory name and seeds
 * the ID map with that entry. It then optionally reads an init properties file that limits which
 * names load under an OSGi runtime, and finally runs loadXtypes and loadDefaultMap. Lookups that
 * miss the cache call invalidate to reload everything before returning null. Register, unregister
 * and convert write to the database, then refresh caches or fire refresh events.
 */
package com.talrero.portal.service.meta2.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.portal.resources.Service;
import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.service.meta2.IThingService;
import com.talrero.portal.service.meta2.IXTypeService;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.query.IThingContainerQuery;
import com.talrero.portal.service.meta2.storage.IFolder;
import com.talrero.portal.service.meta2.system.impl.UnknownXTypeFactory;
import com.talrero.portal.service.meta2.thing.IThingFactory;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.meta2.thing.impl.ThingID;
import com.talrero.portal.service.meta2.type.IThingType;
import com.talrero.portal.service.meta2.type.IXType;
import com.talrero.portal.service.meta2.type.impl.XType;
import com.talrero.portal.service.meta2.util.Atomic;
import com.talrero.portal.service.meta2.util.ResultSetUtil;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.FileUtil;
import com.talrero.rtl.util.ObjectUtil;
import com.talrero.rtl.util.runtime.RuntimeUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;

/**
 * Loads and caches XTypes and their factories.
 * Also handles NLS of XType names
 * @see com.talrero.portal.service.meta2.IXTypeService
 */
public class XTypeService
	extends MetaComponent
	implements IXTypeService
{
    private Logger logger = LoggingUtils.getLogger("dataAccess", this.getClass());

	/**
	 * Replaced as a whole by loadXtypes rather than edited in place, so a reader holding the old
	 * map keeps seeing the old contents.
	 */
	protected Map<Integer, IXType> m_xtypeMap = null;
	protected Map<Integer, IThingFactory> m_xtypeFactoryMap = null;
	protected Map<String, IXType> m_xtypeNameMap = null;
	/**
	 * Maps a base thing type ID to its default XType ID. It is built once while null, and
	 * afterwards changed only by unregisterXType.
	 */
	protected Map<Integer, Integer> m_typeDefault = null;
	/**
	 * Only a positive value is treated as cached by getXTypextypeID; shutdown sets -1, so the next
	 * call queries the database again.
	 */
	protected int m_xtypextypeID; /* 0 means non-existent */
	protected IThingID xtypextype;
	protected IThingID xtypeFolderID;
	/**
	 * Names read from the init file, compared case-insensitively; when non-null under an OSGi
	 * runtime, loadXtypes skips every row whose name is absent here.
	 */
	protected Map<String, String> m_initComponents;

	/**
	 * Factory class name returned together with the XType-of-XType ID; it is set only by
	 * getXTypextypeID.
	 */
	protected String m_xtypefactory;
	/**
	 * Holds one UnknownXTypeFactory placeholder per factory class name that failed to load, so
	 * repeated failures reuse one instance and log only once.
	 */
	protected Map<String, IThingFactory> m_missingFactories = new HashMap<String, IThingFactory>();

	@SuppressWarnings("unchecked")
    @Override
	public void init(IComponentData componentData, String phase) throws InitializationException
	{
		super.init(componentData, phase);

		/* use this call to cache the XType ID of XType */
		getXTypextypeID();
		xtypextype = new ThingID(getMetaContext(), new Integer(m_xtypextypeID), m_xtypextypeID, 50);
		m_xtypeMap = new HashMap<Integer, IXType>(30);
		m_xtypeNameMap = new HashMap<String, IXType>(30);
		m_xtypeFactoryMap = new HashMap<Integer, IThingFactory>(30);

		// loadXtypes later replaces the whole map on success, so this seed entry survives only if
		// that load fails or the loaded rows include the same ID.
		XType xtype = new XType(xtypextype);
		xtype.putXTypeInfo(50, m_xtypefactory, null);
		m_xtypeMap.put(new Integer(m_xtypextypeID), xtype);
		
		try
        {
			String initFileName = (String) componentData.getProperties().get("initFile");
			if(initFileName != null)
			{
				Properties p = new Properties();
	            p.load(FileUtil.getInputStream(initFileName));
				// Case-insensitive, so a key "Foo" in the file matches a row named "foo".
				m_initComponents = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
				for(Object key : p.stringPropertyNames())
				{
					String strKey = (String)key;
					m_initComponents.put(strKey, p.getProperty(strKey));
				}
			}
        }
        catch(Exception e)
        {
            // Any failure reading the file, including a missing file, aborts init.
            throw new InitializationException(e);
        }

		loadXtypes();
		loadDefaultMap();
	}

	@Override
	public void shutdown()
	{
		if(m_xtypeMap!=null) { m_xtypeMap.clear(); m_xtypeMap = null; }
		if(m_xtypeFactoryMap!=null) { m_xtypeFactoryMap.clear(); m_xtypeFactoryMap = null; }
		if(m_xtypeNameMap!=null) { m_xtypeNameMap.clear(); m_xtypeNameMap = null; }
		if(m_typeDefault!=null) { m_typeDefault.clear(); m_typeDefault = null; }
		m_xtypextypeID=-1;
		xtypextype=null;
		xtypeFolderID=null;
		if(m_initComponents != null)
		{
			m_initComponents.clear();
			m_initComponents = null;
		}
		m_xtypefactory = null;
		super.shutdown();
	}

	/* XTypes cache
	XTypeMap		<int xtypeID, XType>
	XTypeNameMap	<String xtypeName, XType>
	XTypeFactoryMap	<int xtypeID, IThingFactory factory>
	*/
	private void loadXtypes()
	{
	    // Rows go into fresh local maps first, so a failed query leaves the current caches
	    // untouched.
	    Map<Integer, IXType> typeMap = new HashMap<Integer, IXType>(30);
	    Map<String, IXType> nameMap = new HashMap<String, IXType>(30);
	    Map<Integer, IThingFactory> factoryMap = new HashMap<Integer, IThingFactory>(30);
	    ResultSet rs = null;
	    try(ISqlWorker worker = getMetaContext().createWorker())
	    {
			String currLang = getGlobalProvider().getPortalSystemLocale().getLanguage();
	        rs = worker.executeQueryProcResult("spXTypeLoad", null);
	        while(rs.next())
	        {
	            int dbID = rs.getInt(1);
	            String factoryClass = rs.getString(2);
	            int type = rs.getInt(3);
	            String name = rs.getString(4);
	            // A skipped row is absent from all three maps, so lookups by its ID or name
	            // trigger a reload and still end with null.
	            if (RuntimeUtil.isInOsgiRuntime() && m_initComponents != null && !m_initComponents.containsKey(name)) continue;
	            IThingID id = new ThingID(mc, new Integer(dbID), m_xtypextypeID, 50);
	            XType xt = new XType(id);
	            xt.putXTypeInfo(type, factoryClass, null);
	            typeMap.put(new Integer(dbID), xt);
	            nameMap.put(name, xt);
				// The row name is stored as the display name for the portal system language only.
				xt.putNameDesc(name, null, currLang);
	            // Never null, because getFactory falls back to a placeholder factory.
	            IThingFactory factory = getFactory(factoryClass);
	            factoryMap.put(new Integer(dbID), factory);
	        }
            // The maps are swapped in only after every row has been read. On an SQL or meta error,
            // the previous maps stay in place and the error is logged as a warning.
            m_xtypeMap = typeMap;
            m_xtypeNameMap = nameMap;
            m_xtypeFactoryMap = factoryMap;
	    }
	    catch(SQLException|MetaException e)
	    {
            logger.warn(e.getMessage(), e);
	    }
	}

	/**
	 * Instantiates the class through its no-arg constructor. On any failure it returns the cached
	 * placeholder for that name, or creates one. A successful load drops the placeholder, so a
	 * later failure creates a new one.
	 */
	private IThingFactory getFactory(String factoryClass)
	{
		IThingFactory factory = null;
        try
        {
        	factory = (IThingFactory)ObjectUtil.getClass(factoryClass).newInstance();
            m_missingFactories.remove(factoryClass);
        }
        catch (Exception e)
        {
        	factory = m_missingFactories.get(factoryClass);
        	if (factory == null)
        	{
        		factory = new UnknownXTypeFactory(factoryClass);
				m_missingFactories.put(factoryClass, factory);
				logger.info("Added UnknownXTypeFactory for requested " + factoryClass);
        	}
        }
		return factory;
	}

	private void loadDefaultMap()
	{
		// Built only on the first call; later calls through invalidate leave it as is, even after
		// XTypes reload.
		if (m_typeDefault == null)
		{
			Map<Integer, IThingType> types = getMetaContext().getTypeService().getTypes();
			// Example: a type 5 whose getDefaultXType returns 12 gives the entry 5 → 12.
			m_typeDefault = types.keySet().stream().collect(Collectors.toMap(Function.identity(), typeID -> types.get(typeID).getDefaultXType()));
		}
	}

	@Override
	public Collection<IXType> getXTypes()
	{
		// A live view of the current map; after a reload swaps the map, this view still shows the
		// old values.
		return m_xtypeMap.values();
	}

	/**
	 * @see com.talrero.portal.service.meta2.IXTypeService#unregisterXType(int)
	 */
	@Override
	public void unregisterXType(int xtype) throws MetaException
	{
		IXType xt = getXType(xtype);
		IGlobalProvider globalProvider = PortalSystem.getComponentProvider(IGlobalProvider.class);
		String xtypeName = xt.getName(globalProvider.getPortalSystemLocale().getLanguage());
		logger.info("Unregistering XType:" + xtypeName);
		/* make sure we are no longer a default */
		int type = xt.getBaseThingType();
		IThingType tt = mc.getTypeService().getTypeFromID(type);
		if (tt.getDefaultXType() == xt.getDbID())
		{
			tt.setDefaultXType(0);
			m_typeDefault.put(type, 0);
		}

		try (ISqlWorker worker = mc.createWorker())
		{
			Object[] args = new Object[]{xt.getDbID(), new Integer(50)};
			worker.executeUpdateProc("spThingDestroy", args);

			// The reload drops the destroyed row from the maps. The thing caches are then flushed
			// locally and remotely, and the XType folder is refreshed.
			invalidate(); //force reload
			IThingService thingService = mc.getThingService();
			thingService.flushCache(xt.getThingID());
			thingService.flushRemoteCaches(xt.getThingID());
			thingService.refreshThing(getXTypesFolderID(),true);
			mc.getMetaEventService().fireRefreshEvent(3);
		}
		catch (Exception e)
		{
	        logger.warn("Unable to unregister XType: " + xtypeName, e);
			// Any failure in the destroy or refresh steps becomes a MetaException carrying the
			// name; the default cleared above is not restored.
			throw new MetaException(Service.class, "POP.004.0039", new Object[]{xtypeName});
		}
	}

	public void convertXType(int xtypeOld, int xtypeNew) throws MetaException
	{
		// Conversion is allowed only between XTypes that share the same base thing type.
		if (getXTypeTypeID(xtypeOld) != getXTypeTypeID(xtypeNew))
			throw new MetaException(Service.class, "POP.004.0040");

		try(ISqlWorker worker = mc.createWorker())
		{
			worker.executeUpdateProc("spXTypeConvert", new Object[]{new Integer(xtypeOld), new Integer(xtypeNew)});
		}
		catch (SQLException e)
		{
			throw new MetaException(e);
		}
	}

	/**
	 * @see com.talrero.portal.service.meta2.IXTypeService#getDefaultXTypeIDForTypeID(int)
	 */
	@Override
	public int getDefaultXTypeIDForTypeID(int typeID)
	{
		// An unknown type ID gives 0.
		Object o = m_typeDefault.get(new Integer(typeID));
		if (o == null)
			return 0;
		return (Integer)o;
	}

	/**
	 * @see com.talrero.portal.service.meta2.IXTypeService#getXType(int)
	 */
	@Override
	public IXType getXType(int xtypeID)
	{
		return getXTypeSafe(xtypeID);
	}

	@Override
	public IXType getXType(String xtypeName)
	{
		return getXTypeSafe(xtypeName);
	}

	@Override
	public String getXTypeName(int xtypeID)
	{
		try
		{
			IGlobalProvider globalProvider = PortalSystem.getComponentProvider(IGlobalProvider.class);			
			// An unknown ID makes getXTypeSafe return null; the call on it throws, which is caught
			// below and turned into a null result with an info log.
			return getXTypeSafe(xtypeID).getName(globalProvider.getPortalSystemLocale().getLanguage());
		}
		catch (Exception e)
		{
			logger.info("XTypeID " + xtypeID + " not found");
			return null;
		}
    }

	/**
	 * Set after the first reload triggered by a null factory entry and never reset, so that path
	 * reloads at most once per instance.
	 */
	private boolean isReloaded = false;
	/**
	 * @see com.talrero.portal.service.meta2.IXTypeService#getXTypeFactory(int)
	 */
	@Override
	public IThingFactory getXTypeFactory(int xtypeID)
	{
		Integer key = new Integer(xtypeID);
		IThingFactory factory = null;
		// Only a key present with a null value triggers the reload; a key that is missing goes
		// straight to the warning and a null result.
		if (m_xtypeFactoryMap.containsKey(key))
		{
			factory = m_xtypeFactoryMap.get(key);
			if (factory == null) {
				if (!isReloaded) {
					logger.debug("Reloading XTypes");
					loadXtypes();
					isReloaded = true;
				}
				factory = m_xtypeFactoryMap.get(key);
			}
		}
		if (factory == null) {
        	// The exception is created only so the warning log carries a stack trace.
        	Exception e = new Exception("xType not found: " + xtypeID);
        	logger.warn("xType not found: " + xtypeID, e);
		}
		return factory;
	}

	/**
	 * @see com.talrero.portal.service.meta2.IXTypeService#getXTypeID(java.lang.String)
	 */
	@Override
	public int getXTypeID(String xtypeName)
	{
		try
		{
			// The name "xtype" falls back to the XType-of-XType ID when the name map lacks it. A
			// null name throws here and is caught below, returning 0.
			if(m_xtypeNameMap.containsKey(xtypeName) == false && xtypeName.equals("xtype"))
				return getXTypextypeID();

			IXType xtype = getXTypeSafe(xtypeName);
			if (xtype == null) {
				logger.warn("getXTypeID Failed on " + xtypeName);
				return 0;
			}
			return xtype.getDbID();
		}
		catch (Exception e)
		{
			if (xtypeName == null) {
				logger.warn("getXTypeID Failed, null xtypeName", e);
			} else {
				logger.warn("getXTypeID Failed on:" + xtypeName, e);
			}
			return 0;
		}
	}

	/**
	 * @see com.talrero.portal.service.meta2.IXTypeService#getXTypesFolderID()
	 */
	@Override
	public IThingID getXTypesFolderID()
	{
		// Cached after the first successful lookup; after a failure it stays null, so the next
		// call searches again.
		if (xtypeFolderID != null)
			return xtypeFolderID;
	    try
	    {
	        IFolder folder = mc.getThingService().getRootFolder();
	        IThingContainerQuery containerQuery = mc.getQueryService().getContainerQuery();
	        IThingIDList list = containerQuery.getChildrenByName(folder.getThingID(),"XType Folder",0,0,0,-1);
			xtypeFolderID = list.getThingID(0);
	    }
	    catch (MetaException e)
	    {
	        logger.debug(e.getMessage(), e);
	    }
		return xtypeFolderID;
	}

	public IThingIDList getXTypesForType(int type) throws MetaException
	{
		return ResultSetUtil.basicPagedThingList(0, -1, new Object[]{new Integer(type)}, "spTypeListXTypes", mc);
	}

	/**
	 * @see com.talrero.portal.service.meta2.IXTypeService#getXTypeTypeID(int)
	 */
	@Override
	public int getXTypeTypeID(int xtypeID)
	{
		// 0 returns at once, without the full reload that getXTypeSafe would run on a miss.
		if(xtypeID == 0)
			return 0;

		IXType xtype = getXTypeSafe(xtypeID);
		try
		{
			// Thrown only to be caught below, so an unknown ID yields 0 with a debug log.
			if(xtype == null)
				throw new MetaException(Service.class, "POP.004.0132", new Object[]{String.valueOf(xtypeID)});

			return xtype.getBaseThingType();
		}
		catch (Exception e)
		{
	        logger.debug(e.getMessage());
			return 0;
		}
	}

	/**
	 * @see com.talrero.portal.service.meta2.IXTypeService#getXTypextypeID()
	 */
	@Override
	public int getXTypextypeID()
	{
		// Zero or negative values are not cached, so each such call queries the database again.
		if(m_xtypextypeID > 0)
			return m_xtypextypeID;

		try (ISqlWorker worker = mc.createWorker())
		{
			int[] outTypes = new int[]{Types.INTEGER, Types.VARCHAR};
			Object[] args = worker.executeQueryProcOut("spXtypeXtype", null, outTypes);
			// The output parameters come in order: the ID first, then the factory class name.
			m_xtypextypeID = Atomic.getInt(args[0]);
			m_xtypefactory = Atomic.getString(args[1]);
			return m_xtypextypeID;
		}
		catch (SQLException | MetaException e)
		{
	        logger.debug(e.getMessage(), e);
			return 0;
		}
	}

	@Override
	public synchronized void invalidate()
	{
		loadXtypes();
		loadDefaultMap();
	}

	@Override
	public void invalidateClasses(String[] classes)
	{
		Iterator<IXType> iter;
		String fact;
		IThingFactory factory;
		IXType xtype;

		try
		{
			// An empty array returns at once. Otherwise, every cached XType whose factory name
			// equals a listed class gets a newly created factory. This way, an XType holding an
			// UnknownXTypeFactory receives a real instance once its class can be loaded.
			if (classes != null && classes.length <= 0)
            {
                return;
            }

			iter = m_xtypeMap.values().iterator();

			while (iter.hasNext())
			{
				xtype = iter.next();
				fact = xtype.getFactoryName();

				for (int i = 0; i < classes.length; i++)
				{
					if (fact.equals(classes[i]))
					{
						factory = getFactory(fact);
						m_xtypeFactoryMap.put(xtype.getDbID(), factory);
					}
				}
			}
		}
	    catch (MetaException e)
	    {
	        logger.debug(e.getMessage(), e);
	    }
	}

	/**
	 * @see com.talrero.portal.service.meta2.IXTypeService#isValidXType(int)
	 */
	@Override
	public boolean isValidXType(int xtypeID)
	{
		// Checks the cache only, without the reload that getXType performs on a miss.
		return (m_xtypeMap.containsKey(xtypeID));
	}

	/**
	 * @see com.talrero.portal.service.meta2.IXTypeService#isValidXType(java.lang.String)
	 */
	@Override
	public boolean isValidXType(String xtypeName)
	{
		return (m_xtypeNameMap.containsKey(xtypeName));
	}

	@Override
	public IThingIDList listXTypeThingIDs(int xtypeID, int startIndex, int endIndex) throws MetaException
	{
		return ResultSetUtil.basicPagedThingList(startIndex, endIndex, new Object[] { new Integer(xtypeID) }, "spXTypeListIDs", mc);
	}

	/**
	 * @see com.talrero.portal.service.meta2.IXTypeService#registerXType(int, java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public void registerXType(int basetype, String name, String factory, String spDestroy) throws MetaException
	{
		// The duplicate-name check looks only at the cached name map.
		if (isValidXType(name)) {
			throw new MetaException(Service.class, "POP.004.0133", new Object[] {name});
		}
		logger.debug("Register xType ["+name+"] of baseType ["+mc.getTypeService().getTypeFromID(basetype).getName()+"] factory ["+factory+"]");

		// Creates the backing thing in the XTypes folder as the admin user; its ID becomes the
		// XType's database ID.
		IThingID id = mc.getThingService().createThing(getXTypextypeID(), getXTypesFolderID(), mc.getUserService().getAdminUserID());
		XType xt = new XType(id);
		xt.putXTypeInfo(basetype, factory, spDestroy);
		// The name is not yet in the name map here, so setXTypeInfo finds no cached entry to
		// update and only writes the database row.
		setXTypeInfo(basetype, name, factory, id, spDestroy);
		// The new XType goes into the name and factory maps but not the ID map; getXType by ID
		// then misses and reloads from the database, which now holds the row.
		m_xtypeNameMap.put(name, xt);

		// With an empty factory, no factory entry is added, and getXTypeFactory warns and returns
		// null for this ID until a reload.
		if (!StringTools.isEmpty(factory))
		{
			m_xtypeFactoryMap.put(xt.getDbID(), getFactory(factory));
		}
	}

	private void setXTypeInfo(int basetype, String name, String factory, IThingID id, String spDestroy) throws MetaException
	{
		XType xtype = (XType)m_xtypeNameMap.get(name);
		if (xtype != null) {
			xtype.putXTypeInfo(basetype, factory, spDestroy);
		}

		try (ISqlWorker worker = mc.createWorker())
		{
			final IGlobalProvider globalProvider = PortalSystem.getComponentProvider(IGlobalProvider.class);
			// The arguments are, in order: database ID, base type, name, portal locale with
			// country, factory class and destroy procedure.
			Object[] args = new Object[] {id.getDbID(), new Integer(basetype), name, globalProvider.getLocaleLanguageWithCountry(globalProvider.getPortalSystemLocale()), factory, spDestroy};
			worker.executeUpdateProc("spXTypeSetInfo", args);
		}
		catch(SQLException e)
		{
			throw new MetaException(e);
		}

		// The refresh event fires only after the database update succeeded.
		mc.getMetaEventService().fireRefreshEvent(3);
	}

	private IXType getXTypeSafe(int xtypeID)
	{
		// A miss reloads every map under the lock. Misses are not remembered, so each lookup of an
		// unknown ID reloads again.
		IXType xtype = m_xtypeMap.get(xtypeID);
		if(xtype == null)
			synchronized(this)
			{
				invalidate(); // reload
				xtype = m_xtypeMap.get(xtypeID);
			}

		return xtype;
	}

	private IXType getXTypeSafe(String xtypeName)
	{
		// Same rule as the ID lookup: a name miss runs a full reload and then returns whatever the
		// reloaded name map holds, possibly null.
		IXType xtype = m_xtypeNameMap.get(xtypeName);
		if (xtype == null) {
			synchronized(this) {
				invalidate();
				xtype = m_xtypeNameMap.get(xtypeName);
			}
		}
		return xtype;
	}
}
