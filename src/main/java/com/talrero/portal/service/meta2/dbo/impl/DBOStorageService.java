/*
 * Keeps database tables that store extra properties of things whose xtype is defined by a portlet,
 * and moves property values between those tables and the things' bean properties. For each xtype,
 * a DBOStorageType holding a Table description and the portlet info is built from that portlet
 * info on first lookup and cached in a map keyed by xtype ID. loadDBOs fills the cache for
 * selected base thing types at postInit. saveExtendedInfo and loadExtendedInfo read and write rows
 * keyed by the thing's DB ID, and createTables and dropTables run the DDL that Table generates.
 * Activation registers this service with the bound meta context before init, and postShutdown
 * empties the cache.
 */
package com.talrero.portal.service.meta2.dbo.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.resources.Service;
import com.talrero.portal.service.meta2.IDBOStorageService;
import com.talrero.portal.service.meta2.IMetaComponent;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.impl.MetaComponent;
import com.talrero.portal.service.meta2.impl.MetaContext;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.type.IXType;
import com.talrero.portal.service.portlet.IPortletProvider;
import com.talrero.portal.service.portlet.IPortletType;
import com.talrero.portal.service.portlet.info.IPortletInfo;
import com.talrero.portal.service.portlet.info.IPortletPropertyInfo;
import com.talrero.portal.service.portlet.info.IPortletXTypeInfo;
import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.impl.BlobWrapper;
import com.talrero.portal.service.sql.impl.ClobWrapper;
import com.talrero.portal.service.sql.impl.DataManager;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.impl.BuildVersion;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.portal.system.osgi.OsgiServiceComponentData;
import com.talrero.rtl.util.ObjectUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(service = {IDBOStorageService.class, IMetaComponent.class}, property = {"name:String=DBO Storage Service", "metaContext:String=default"}, immediate = true)
public class DBOStorageService extends MetaComponent implements IDBOStorageService
{
	private Logger logger = LoggerFactory.getLogger(getClass());
	// The storage-type lookup obtains its provider through PortalSystem, not through this field.
	private IPortletProvider portletProvider = null;

	// With the annotation defaults this reference is mandatory, so the component activates only
	// after a provider is bound.
	@Reference
	protected void bindPortletProvider(IPortletProvider portletProvider)
	{
		if(logger.isTraceEnabled())
			logger.trace("Bound IPortletProvider");

		this.portletProvider = portletProvider;
	}
	protected void unbindPortletProvider(IPortletProvider portletProvider)
	{
		if(logger.isTraceEnabled())
			logger.trace("Unbound IPortletProvider");

		this.portletProvider = null;
	}

	// Only the meta context whose name property is "default" is bound; setMetaContext stores it,
	// so getMetaContext in activate returns it.
	@Reference(target = "(name=default)")
	protected void bindMetaContext(IMetaContext metaContext)
	{
		if(logger.isTraceEnabled())
			logger.trace("Bound IMetaContext(name=default)");

		setMetaContext(metaContext);
	}
	protected void unbindMetaContext(IMetaContext metaContext)
	{
		if(logger.isTraceEnabled())
			logger.trace("Unbound IMetaContext(name=default)");

		setMetaContext(null);
	}

	// The cast requires the bound context to be a MetaContext. Registration comes before init, so
	// the context can reach this service from then on.
	@Override
	@Activate
	protected void activate(Map<String, Object> config) throws InitializationException
	{
		if(logger.isInfoEnabled())
			logger.info("Activating service");

		((MetaContext)getMetaContext()).setDBOStorageService(this);

		OsgiServiceComponentData data = new OsgiServiceComponentData(config, null, this);
		init(data, "services");
	}

	// Deactivation runs in the reverse order of activation: the service is unregistered from the
	// context before shutdown.
	@Override
	@Deactivate
	protected void deactivate()
	{
		if(logger.isInfoEnabled())
			logger.info("Deactivating service");

		((MetaContext)getMetaContext()).setDBOStorageService(null);

		shutdown();
	}

	// A cached storage description for one xtype: the table layout, the portlet info it was built
	// from, and whether the table is managed by this service.
	static class DBOStorageType
	{
		Table table;
		IPortletInfo portletInfo;
		boolean isManaged;

		public DBOStorageType()
		{
		}

		public DBOStorageType(Table table, IPortletInfo portletInfo, boolean isManaged)
		{
			this.table = table;
			this.portletInfo = portletInfo;
			this.isManaged = isManaged;
		}
	}

	// Describes the base thing table only as the target of each DBO table's foreign key; this
	// class never creates it.
	Table m_tableThing = null;
	// Entries are added by getDBOStorageType(IPortletInfo), removed by createTables and
	// dropTables, and cleared by postShutdown.
	Map<IThingID, DBOStorageType> m_dboStorageTypes = new HashMap<IThingID, DBOStorageType>();
	// Set once loadDBOs has run, so later calls from createTables and dropTables return at once.
	boolean m_loaded = false;

	final static String MANAGED_DBO_TYPE = "managed";

	public DBOStorageService()
	{
		m_tableThing = new Table("TBLTHING");
		m_tableThing.setOptions(1);
		m_tableThing.addField("IDTHING", 0, 4, false, null);
	}

	// The MetaException that loadDBOs can throw is caught as PortalException and rethrown as an
	// InitializationException with code 2.
	public void postInit() throws InitializationException
	{
		try
		{
			loadDBOs();
		}
		catch(PortalException e)
		{
			throw new InitializationException(e, 2);
		}
	}

	// Resetting the flag and the cache makes the next init rebuild every storage type from current
	// portlet info.
	public void postShutdown()
	{
		m_loaded = false;
		if(m_dboStorageTypes != null)
		{
			m_dboStorageTypes.clear();
		}
	}

	// Only xtypes with one of four base thing types are preloaded. The returned storage type is
	// ignored, because getDBOStorageType caches it as a side effect.
	protected void loadDBOs() throws MetaException
	{
		if(m_loaded)
			return;

		Collection<IXType> xtypes = getMetaContext().getXTypeService().getXTypes();
		for(IXType xtype : xtypes)
		{
			int typeID = xtype.getBaseThingType();
			if(typeID == 2 || typeID == 10 || typeID == 52 || typeID == 4)
			{
				if(logger.isDebugEnabled())
					logger.debug("DBOStorageService: Loading DBO descriptor - " + xtype.getName());

				getDBOStorageType(xtype.getThingID());
			}
		}
		m_loaded = true;
	}

	// Writes the named properties as an upsert. It returns false without touching the database
	// when the thing has no valid ID or its type is not managed. Names with no matching column are
	// logged and skipped.
	public boolean saveExtendedInfo(IThing dbo, String[] properties) throws MetaException
	{
		if(dbo.getThingID() == null || !dbo.getThingID().isValid())
			return false;

		IThingID xtypeID = getMetaContext().getXTypeService().getXType(dbo.getXTypeID()).getThingID();
		DBOStorageType storageType = getDBOStorageType(xtypeID);
		if(storageType == null || !storageType.isManaged)
			return false;

		if(logger.isDebugEnabled())
		{}
		// fields and resolvedProperties grow together, so index i in both lists, and in params
		// below, refers to the same property.
		List<Table.Field> fields = new ArrayList<Table.Field>(properties.length);
		List<String> resolvedProperties = new ArrayList<String>();
		for(int i = 0; i < properties.length; i++)
		{
			Table.Field entry = storageType.table.getFieldByPropertyName(properties[i]);
			if(entry != null)
			{
				fields.add(entry);
				resolvedProperties.add(properties[i]);
			}
			else
			{
				logger.warn("No field : '" + properties[i] + "' in DBO: '" + storageType.table.getTableName() + "'");
			}
		}

		String updateQuery = storageType.table.generateUpdateByPKQuery(fields);
		try
		{
			try(ISqlWorker worker = DataManager.createWorker())
			{
				// The array holds one slot per resolved property plus a final slot for the thing's
				// DB ID.
				Object[] params = new Object[resolvedProperties.size() + 1];
				for(int i = 0; i < resolvedProperties.size(); i++)
				{
					// Each value is read from a getter with a "Value" suffix, so property "title"
					// is read from titleValue. Dates are stored as epoch milliseconds, which
					// getResultSetValue turns back into a Date.
					Object propValue = ObjectUtil.getProperty(dbo, resolvedProperties.get(i).concat("Value"));
					if(propValue instanceof Date)
						propValue = new Long(((Date)propValue).getTime());

					Table.Field field = fields.get(i);
					// The two column type codes that this code pairs with ClobWrapper and
					// BlobWrapper get their values wrapped accordingly.
					if(field.m_type == 2005)
						propValue = new ClobWrapper((String)propValue);
					if(field.m_type == 2004)
						propValue = new BlobWrapper((byte[])propValue);
					params[i] = propValue;
				}
				params[resolvedProperties.size()] = dbo.getThingID().getDbID();

				// Zero updated rows means the thing has no row yet. The insert reuses params
				// because the PK field is appended last, in the same place as the ID. For example,
				// properties {a, b} give params [a, b, id] and insert fields [A, B, PK].
				int rows = worker.executeUpdate(updateQuery, params, null);
				if(rows > 0)
					return true;

				fields.add(storageType.table.getPkField());
				String insertQuery = storageType.table.generateInsertQuery(fields);
				worker.executeUpdate(insertQuery, params, null);
				return true;
			}
		}
		catch(Exception e)
		{
			throw new MetaException(e);
		}
	}

	// Unlike saveExtendedInfo, an unmanaged type raises POP.004.0211 here instead of returning
	// false. Unknown property names are skipped without a warning. The method returns false when
	// the thing has no row.
	public boolean loadExtendedInfo(IThing dbo, String[] properties) throws MetaException
	{
		if(dbo.getThingID() == null || !dbo.getThingID().isValid())
			return false;

		IThingID xtypeID = getMetaContext().getXTypeService().getXType(dbo.getXTypeID()).getThingID();
		DBOStorageType storageType = getDBOStorageType(xtypeID);
		if(storageType == null || !storageType.isManaged)
			throw new MetaException(Service.class, "POP.004.0211", new Object[] { xtypeID, dbo });

		if(logger.isDebugEnabled())
		{}
		List<Table.Field> fields = new ArrayList<Table.Field>(properties.length);
		for(int i = 0; i < properties.length; i++)
		{
			Table.Field field = storageType.table.getFieldByPropertyName(properties[i]);
			if(field != null)
			{
				fields.add(field);
			}
		}

		// Columns are selected in the order of fields, which is why field i is read from result
		// column i + 1.
		String query = storageType.table.generateSelectByPKQuery(fields);
		try
		{
			try(ISqlWorker worker = DataManager.createWorker())
			{
				ResultSet rs = worker.executeQuery(query, new Object[] { dbo.getThingID().getDbID() }, null);
				if(rs.next())
				{
					for(int i = 0; i < fields.size(); i++)
					{
						Table.Field field = fields.get(i);

						// Assuming properties are propXXXValue
						String propName = field.getMappedPropertyName().concat("Value");
						int propType = field.getMappedPropertyType();
						// Boolean and numeric getters return false or 0 for SQL NULL, so the
						// portlet's default value only replaces nulls from the clob and string
						// cases.
						Object propValue = getResultSetValue(worker, rs, i + 1, propType);
						if(propValue == null)
						{
							IPortletPropertyInfo propInfo = storageType.portletInfo.getPropertyInfo(field.getMappedPropertyName());
							if(propInfo != null)
							{
								propValue = propInfo.getDefaultValue();
							}
						}
						ObjectUtil.setProperty(dbo, propName, propValue);
					}
					return true;
				}
				return false;
			}
		}
		catch(Exception e)
		{
			throw new MetaException(e);
		}
	}

	// Builds or upgrades the table for an xtype. An upgrade takes the cached entry as the old
	// layout. When portletInfo is given, a layout built from it replaces the old one, and its
	// cache entry is removed so that the lookup below rebuilds the new layout from the current
	// provider. Unmanaged new types need no DDL.
	@Override
	public void createTables(IPortletInfo portletInfo, IThingID xtypeID, boolean isUpgrade) throws MetaException
	{
		loadDBOs();

		DBOStorageType oldStorageType = null;

		if(isUpgrade)
		{
			oldStorageType = m_dboStorageTypes.remove(xtypeID);
			if(oldStorageType == null)
			{
				IXType xtype = (IXType) xtypeID.getThing();
				int typeID = xtype.getBaseThingType();
				if(typeID == 2 || typeID == 10 || typeID == 52 || typeID == 4)
				{
					logger.debug("Unable to locate DBO storage type for: " + xtypeID);
				}
			}
		}

		if(portletInfo != null)
		{
			oldStorageType = getDBOStorageType(portletInfo);
			m_dboStorageTypes.remove(portletInfo.getXTypeID());
		}

		DBOStorageType newStorageType = getDBOStorageType(xtypeID);
		if(newStorageType == null || !newStorageType.isManaged)
			return;

		try
		{
			// Source and target field lists are kept pairwise, PK first. A property is carried
			// over only when the new definition has it with bit 2 set and both layouts have a
			// column for it.
			if(oldStorageType != null) // Do upgrade
			{
				List<Table.Field> sourceFields = new ArrayList<Table.Field>();
				List<Table.Field> targetFields = new ArrayList<Table.Field>();
				sourceFields.add(oldStorageType.table.getPkField());
				targetFields.add(newStorageType.table.getPkField());

				IPortletInfo oldPortletInfo = portletInfo != null ? portletInfo : oldStorageType.portletInfo;

				Iterator<IPortletPropertyInfo> it = oldPortletInfo.getPropertyInfos();
				while(it.hasNext())
				{
					IPortletPropertyInfo propInfo = it.next();
					IPortletPropertyInfo newPropInfo = newStorageType.portletInfo.getPropertyInfo(propInfo.getName());
					if((newPropInfo == null) || (newPropInfo.getType() & 2) == 0)
						continue;
					Table.Field sourceField = oldStorageType.table.getFieldByPropertyName(propInfo.getName());
					Table.Field targetField = newStorageType.table.getFieldByPropertyName(propInfo.getName());
					if(sourceField == null || targetField == null)
						continue;
					sourceFields.add(sourceField);
					targetFields.add(targetField);
				}

				// For a formerly unmanaged type, the old table is renamed to the xtypeTablename
				// attribute so that the upgrade DDL reads from that table.
				if(!oldStorageType.isManaged)
				{
					String tableName = newStorageType.portletInfo.getAttrValue("xtypeTablename");
					if(StringTools.notEmpty(tableName))
					{
						oldStorageType.table.setTableName(tableName);
						SQLStatement upgradeStatement = newStorageType.table.generateUpgradeTableDDL(oldStorageType.table, sourceFields, targetFields);
						executeUpdate(upgradeStatement);
					}
					else
					{
						// No table name given: create the table from scratch
						executeUpdate(newStorageType.table.generateCreateTableDDL());
						executeUpdate(newStorageType.table.generateCreatePKDDL());
						executeUpdate(newStorageType.table.generateCreateIndexesDDL());
						executeUpdate(newStorageType.table.generateCreateFKsDDL());
						executeUpdate(newStorageType.table.generateCreateFKTriggersDDL());
					}
				}
				else
				{
					SQLStatement upgradeStatement = newStorageType.table.generateUpgradeTableDDL(oldStorageType.table, sourceFields, targetFields);
					executeUpdate(upgradeStatement);
				}
			}
			else // Do install
			{
				// When BuildVersion is initialized, any leftover table and triggers are dropped
				// first. Errors are ignored and stack traces suppressed, since the objects may not
				// exist.
				if(BuildVersion.isInitialized())
				{
					try
					{
						executeUpdate(newStorageType.table.generateDropTableDDL(), false);
						executeUpdate(newStorageType.table.generateDropFKTriggersDDL(), false);
					}
					catch(Exception e)
					{
						// silently try to remove table
					}
				}
				executeUpdate(newStorageType.table.generateCreateTableDDL());
				executeUpdate(newStorageType.table.generateCreatePKDDL());
				executeUpdate(newStorageType.table.generateCreateIndexesDDL());
				executeUpdate(newStorageType.table.generateCreateFKsDDL());
				executeUpdate(newStorageType.table.generateCreateFKTriggersDDL());
			}
		}
		catch(Exception e)
		{
			if(oldStorageType != null)
			{
				m_dboStorageTypes.put(xtypeID, oldStorageType);
			}
			else
			{
				m_dboStorageTypes.remove(xtypeID);
			}
			throw new MetaException(e);
		}
	}

	// The cache entry is removed in finally, so it is discarded even when the drop fails.
	@Override
	public void dropTables(IThingID xtypeID) throws MetaException
	{
		loadDBOs();

		DBOStorageType storageType = getDBOStorageType(xtypeID);
		if(storageType == null || !storageType.isManaged)
			return;

		try
		{
			SQLStatement dropStatement = storageType.table.generateDropTableDDL();
			executeUpdate(dropStatement);
		}
		catch(SQLException e)
		{
			throw new MetaException(e);
		}
		finally
		{
			m_dboStorageTypes.remove(xtypeID);
		}
	}

	// The storage type is built if it is not cached. The method returns null for unmanaged or
	// unknown xtypes.
	@Override
	public String getDeleteSql(IThingID xtypeID) throws MetaException
	{
		DBOStorageType storageType = getDBOStorageType(xtypeID);
		if(storageType == null || !storageType.isManaged)
			return null;

		return storageType.table.generateDeleteByPKQuery();
	}

	// Does nothing for unmanaged or unknown xtypes; otherwise it runs the generated delete-all
	// statement in its own worker.
	@Override
	public void deleteAllRecords(IThingID xtypeID) throws MetaException
	{
		DBOStorageType storageType = getDBOStorageType(xtypeID);
		if (storageType == null || !storageType.isManaged)
			return;

		String deleteAllQuery = storageType.table.generateDeleteAllQuery();
		try (ISqlWorker worker = DataManager.createWorker()) {
			worker.executeUpdate(deleteAllQuery);
		}
		catch(SQLException e)
		{
			throw new MetaException(e);
		}
	}

	// Maps the mapped property type code of a column to a typed JDBC getter. Code 5 rebuilds a
	// Date from the milliseconds written by saveExtendedInfo. Other codes are read as strings.
	private Object getResultSetValue(ISqlWorker worker, ResultSet rs, int index, int type) throws SQLException
	{
		Object result = null;
		switch(type)
		{
			case 1:
				result = rs.getBoolean(index) ? Boolean.TRUE : Boolean.FALSE;
				break;
			case 2:
				result = new Integer(rs.getInt(index));
				break;
			case 3:
				result = new Long(rs.getLong(index));
				break;
			case 4:
				result = new Double(rs.getDouble(index));
				break;
			case 5:
				result = new Date(rs.getLong(index));
				break;
			case 6:
				result = worker.getClob(rs, index);
				break;
			default:
				String val = rs.getString(index);
				if(" ".equals(val)) // a single blank stands for an empty string
					val = "";
				result = val;
		}
		return result;
	}

	private void executeUpdate(SQLStatement statement) throws SQLException, DeadlockException, ServerBusyException
	{
		executeUpdate(statement, true);
	}
	// A null statement does nothing, so generator results can be passed in directly. Each
	// statement runs in its own worker, which try-with-resources closes.
	private void executeUpdate(SQLStatement statement, boolean logStackTrace) throws SQLException, DeadlockException, ServerBusyException
	{
		if(statement == null)
			return;

		try (ISqlWorker worker = DataManager.createWorker() ) {
			statement.execute(worker, logStackTrace);
		}
	}

	// A managed table is always named "T_" plus the upper-cased type name. An unmanaged table uses
	// the xtype table name and falls back to that form, so type "news" gives T_NEWS. The PK column
	// is ID or IDTHING, with a foreign key named like FK_IDTHING_T_NEWS to TBLTHING.IDTHING.
	private Table defineTable(IPortletInfo portletInfo, boolean isManaged) throws MetaException
	{
		String tableName = isManaged ? null : portletInfo.getXTypeInfo().getTableName();
		if(StringTools.isEmpty(tableName))
		{
			tableName = "T_" + portletInfo.getTypeName().toUpperCase(Locale.US);
		}
		Table table = new Table(tableName);
		if(!isManaged)
		{
			table.setOptions(1);
		}

		String pkFieldName = isManaged ? "ID" : "IDTHING";
		Table.Field pkField = table.addField(pkFieldName, 0, 4, false, null);
		table.definePrimaryKey(pkField);
		table.addForeignKey("FK_IDTHING_" + tableName, pkField, m_tableThing, m_tableThing.getField("IDTHING"), true);

		// Define metamapped fields from property list
		Iterator<IPortletPropertyInfo> it = portletInfo.getPropertyInfos();
		while(it.hasNext())
		{
			IPortletPropertyInfo propInfo = it.next();
			int dboType = propInfo.getDBODataType();

			// A negative DBO data type drops the property from a managed table but becomes type 0
			// in an unmanaged one.
			if(dboType <= -1 && isManaged) // If property (type | TYPE_DBO) for managed portlet, skip it
				continue;
			if(dboType <= -1) // If 'not managed' portlet, use the default type
				dboType = 0;

			// The column name is the upper-cased property name for managed tables and "xt_" plus
			// the name otherwise, so "title" gives TITLE or xt_title. The field stays keyed by the
			// property name for getFieldByPropertyName.
			String fieldName = isManaged ? propInfo.getName().toUpperCase(Locale.US) : "xt_" + propInfo.getName();
			int fieldSize = propInfo.getDBODataLength();
			// A type-0 column with no positive length gets 255.
			if(fieldSize <= 0 && dboType == 0)
			{
				fieldSize = 255;
			}
			table.addField(propInfo.getName(), fieldSize, dboType, fieldName, 0, 0, true, propInfo.getDefaultValue());
		}

		// Index definitions name their columns, and each name is resolved through table.getField.
		List<IPortletXTypeInfo.IXTypeTableIndex> indexes = portletInfo.getXTypeInfo().getTableIndexes();
		if(indexes != null)
		{
			for(int i = 0; i < indexes.size(); i++)
			{
				IPortletXTypeInfo.IXTypeTableIndex index = indexes.get(i);
				List<String> indexFieldNames = index.getFields();
				List<Table.Field> indexFields = new ArrayList<Table.Field>();
				for(int k = 0; k < indexFieldNames.size(); k++)
				{
					String fieldName = indexFieldNames.get(k);
					Table.Field field = table.getField(fieldName);
					indexFields.add(field);
				}
				table.addIndex(index.getName(), indexFields, index.isUnique());
			}
		}

		// The layout reads database metadata over a live connection before it is returned.
		try (ISqlWorker worker = DataManager.createWorker()) {
			table.initializeDatabaseMetadata(worker.getConnection());
		}
		catch(SQLException e)
		{
			throw new MetaException(e);
		}
		return table;
	}

	// Rebuilds the layout on every call and overwrites any cached entry. The type is managed only
	// when the xtypeType attribute equals "managed".
	private DBOStorageType getDBOStorageType(IPortletInfo portletInfo) throws MetaException
	{
		try
		{
			String xtypeType = portletInfo.getAttrValue("xtypeType");
			boolean isManaged = MANAGED_DBO_TYPE.equals(xtypeType);
			Table table = defineTable(portletInfo, isManaged);
			DBOStorageType storageType = new DBOStorageType(table, portletInfo, isManaged);
			m_dboStorageTypes.put(portletInfo.getXTypeID(), storageType);
			return storageType;
		}
		catch(PortalException e)
		{
			throw new MetaException(e);
		}
	}

	// Returns the cached entry or builds one. It returns null when the provider has no portlet
	// type or info for the ID, and that null is not cached.
	private DBOStorageType getDBOStorageType(IThingID xtypeID) throws MetaException
	{
		DBOStorageType storageType = m_dboStorageTypes.get(xtypeID);
		if(storageType != null)
			return storageType;

		try
		{
			IPortletProvider provider = PortalSystem.getComponentProvider(IPortletProvider.class);
			IPortletType portletType = provider.getPortletType(xtypeID);
			if(portletType == null)
				return null;
			IPortletInfo portletInfo = portletType.getPortletInfo();
			if(portletInfo == null)
				return null;
			return getDBOStorageType(portletInfo);
		}
		catch(PortalException e)
		{
			throw new MetaException(e);
		}
	}
}
