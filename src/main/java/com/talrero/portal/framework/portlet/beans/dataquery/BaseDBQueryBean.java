/*
 * Runs a configured SQL query or stored procedure for a portlet and turns each result row into a
 * SimpleItemView inside a DataListView, along with per-column display info. execute first checks
 * the current user's access to the named data source. It then either reuses a valid, unexpired
 * cached list or calls executeSql. executeSql runs the query with positional parameters read from
 * portlet properties and rebuilds m_columnsInfoMap through calcColumns. The data source name,
 * parameters and cache key all come from logicalName plus portlet properties, so subclasses only
 * supply the query text.
 */
package com.talrero.portal.framework.portlet.beans.dataquery;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.access.IAccessMechanics;
import com.talrero.portal.resources.Service;
import com.talrero.portal.resources.Ui;
import com.talrero.portal.service.cache.ICacheEntry;
import com.talrero.portal.service.cache.ICacheKey;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.access.RightSet;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.portlet.impl.BasePortletBean;
import com.talrero.portal.service.sql.IConnectionInfo;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.core.ConnectionManager;
import com.talrero.portal.service.sql.impl.DataManager;
import com.talrero.portal.service.sql.impl.SqlUtil;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.util.obj.impl.SequencedHashMap;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseDBQueryBean extends BaseQueryBean {
	private Logger logger = LoggerFactory.getLogger(getClass());
	public BaseDBQueryBean(String logicalName) {
		super(logicalName);
	}
	/**
	 * Called several times per execute (the emptiness check, the run itself and every getParams
	 * call), so it must return the same text each time within a request.
	 */
	public abstract String getSqlquery(BasePortletBean portletBean)
			throws PortalException;

	/**
	 * Subclasses return true to make executeSql send the query through executeQueryProcResult
	 * instead of executeQuery.
	 */
	public boolean isStoredProcedure() {
		return false;
	}

	/**
	 * Reads the portlet property named after logicalName: for logicalName "orders" it reads
	 * "orders_DataSource". The same name feeds the access check, the SQL worker and the cache key.
	 */
	protected String getDataSource(BasePortletBean portletBean) {
		return portletBean.getPropertyAsString(logicalName + "_DataSource");
	}

	
	public List<IView> execute(BasePortletBean portletBean) throws Exception {
		// Access is checked before the cache is consulted, so a cached list is only returned to a
		// user who passes the data source check.
		checkDataSourceAccess(portletBean);
		DataListView listView = null;

		if (isDataCacheEnabled(portletBean)) {
			// a moderate cheat , no concurrency check, no preloading
			ICacheKey cacheKey = getCacheKey(portletBean);
			ICacheEntry cacheEntry = getCache().getEntry(cacheKey);
			if (cacheEntry != null && cacheEntry.getIsValid()
					&& !cacheEntry.isExpired(System.currentTimeMillis())) {
				listView = (DataListView) cacheEntry.getValue();
				// Restores the column info saved with the cached list, so columns and rows stay
				// consistent without running a query.
				m_columnsInfoMap = listView.getColumnsInfo();
			}
		}

		if (listView == null) {
			ResultSet rs = executeSql(portletBean);

			listView = new DataListView();

			while (rs.next()) {
				SimpleItemView view = new SimpleItemView(portletBean.getURI());
				// Each row is tagged with its 1-based ResultSet row number, which is the same kind
				// of value the selected-row property holds.
				view.setProperty(getSelectedRowPropertyName(), String
						.valueOf(rs.getRow()));
				// The column set comes from getColumnsInfo, which here reflects the map that
				// calcColumns just built inside executeSql.
				Iterator<String> it = getColumnsInfo(portletBean)
						.keySet().iterator();
				while (it.hasNext()) {
					String colName = it.next();
					view.setProperty(colName, getColumnValue(colName, rs));
				}

				listView.add(view);
			}
			listView.setColumnsInfo(m_columnsInfoMap);

			if (isDataCacheEnabled(portletBean)) {
				getCache().put(getCacheKey(portletBean),
						getDataCacheAge(portletBean), listView);
			}
		}

		// When no row is selected yet and rows exist, row 1 becomes selected. The values of its
		// wireable columns are then published on the portlet bean under their selection property
		// names.
		if (getSelectedRow(portletBean) == -1 && listView.size() > 0) {
			portletBean.getControllerBean().setProperty(
					getSelectedRowPropertyName(), String.valueOf(1));
			IView selectedView = listView.get(0);
			Map<String, ColumnInfo> colMap = getColumnsInfo(portletBean);
			Iterator<ColumnInfo> colIterator = colMap.values().iterator();
			while (colIterator.hasNext()) {
				ColumnInfo colInfo = colIterator.next();
				if (colInfo.isWireable()) {
					Object dbValue = selectedView.getProperty(colInfo
							.getColumnName());
					portletBean.setProperty(getSelectionValuePropertyName(colInfo
							.getColumnName()), dbValue);

				}
			}

		}

		return listView;

	}

	/**
	 * Hook for subclasses to convert a column value; the default reads the column by name with
	 * getObject.
	 */
	protected Object getColumnValue(String colName, ResultSet currentResultSet)
			throws SQLException {
		return currentResultSet.getObject(colName);
	}

	/**
	 * The key is scoped by the portlet thing ID and named by concatenating logicalName, the data
	 * source and every parameter with no separators. For example, "orders" + "mainDB" + "42" gives
	 * "ordersmainDB42".
	 */
	protected ICacheKey getCacheKey(BasePortletBean portletBean)
			throws PortalException {
		ICacheKey cacheKey = getCache().createKey(portletBean.getPortletThingID());
		StringBuffer keyBuffer = new StringBuffer();

		keyBuffer.append(logicalName);
		keyBuffer.append(getDataSource(portletBean));

		Object[] params = getParams(portletBean);

		if (params != null) {
			for (int i = 0; i < params.length; ++i) {
				keyBuffer.append(params[i]);
			}
		}
		cacheKey.setKeyName(keyBuffer.toString());
		return cacheKey;
	}

	protected ResultSet executeSql(BasePortletBean portletBean)
			throws PortalException {
		String sqlQuery = getSqlquery(portletBean);
		// An empty query fails here, before any connection is opened.
		if (StringTools.isEmpty(sqlQuery))
			throw new PortalException(Service.class, "POP.004.0194");

		String dataSource = getDataSource(portletBean);

		ResultSet resultSet = null;

		try {
			// try-with-resources closes the worker before execute iterates the returned ResultSet,
			// so rows are read only from what SqlUtil.getCachedResultSet returned.
			try (ISqlWorker worker = DataManager.createWorker(dataSource)) {
				if (isStoredProcedure()) {
					resultSet = SqlUtil.getCachedResultSet(worker
							.executeQueryProcResult(getSqlquery(portletBean),
									getParams(portletBean), false));
				} else {
					resultSet = SqlUtil.getCachedResultSet(worker.executeQuery(
							getSqlquery(portletBean), getParams(portletBean),
							null));
				}
				// Column info is rebuilt from this result's metadata on every uncached run.
				calcColumns(portletBean, resultSet);
				return resultSet;
			}

		} catch (Exception e) {
			resultSet = null;

			// Any failure inside the worker block is logged and rethrown wrapped in a
			// PortalException.
			logger.error(e.getMessage(), e);
			throw new PortalException(e);
		}
	}

	protected void checkDataSourceAccess(BasePortletBean portletBean)
			throws PortalException {
		// A blank data source name and a name unknown to ConnectionManager each raise a
		// PortalException; the second carries the name.
		String dataSource = getDataSource(portletBean);
		if (StringTools.isEmpty(dataSource))
			throw new PortalException(Service.class, "POP.004.0195");

		IConnectionInfo conninfo = ConnectionManager.getConnInfo(dataSource);
		if (conninfo == null)
			throw new PortalException(Ui.class, "POP.013.0097", new Object[] { dataSource });

		IContext context = ContextFactory.acquireContext(false);

		IMetaManager metamgr = PortalSystem.getComponentProvider(IMetaManager.class);
		IThingID serviceID = conninfo.getServiceID(metamgr
				.getDefaultContext());

		// do a check access to the data source
		IMechanicsManager mgr = PortalSystem
				.getComponentProvider(IMechanicsManager.class);
		// The data source's service ID is resolved in the meta manager's default context. The
		// access mechanics registered for that ID then check the current context user against a
		// RightSet built from { 0 }.
		IAccessMechanics mc = (IAccessMechanics) mgr.getMechanics(serviceID);
		mc.checkAccessEx(serviceID, context.getUserID(), new RightSet(
				new int[] { 0 }));
	}

	/**
	 * Counts '?' placeholders in the query and reads one parameter per placeholder via getParam,
	 * stopping at the first missing one. With logicalName "orders" and two placeholders it reads
	 * orders_param0 and orders_param1. Returns null, not an empty array, when no parameter was
	 * found.
	 */
	protected Object[] getParams(BasePortletBean portletBean) throws PortalException {
		/*
		 * get the number of parameters
		 */
		String query = getSqlquery(portletBean);

		ArrayList<String> list = new ArrayList<String>();
		int i = 0, searchIndex = -1;
		while ((searchIndex = query.indexOf('?', searchIndex + 1)) > 0) {
			String param = getParam(portletBean, i);
			if (param != null) {
				list.add(param);
				i++;
			} else {
				break;
			}
		}

		return list.size() > 0 ? list.toArray() : null;

	}

	public String getParam(BasePortletBean portletBean, int index) {
		StringBuffer stringBuffer = new StringBuffer();
		return portletBean.getPropertyAsString(stringBuffer.append(logicalName).append("_param").append(
				index).toString(), null);
	}

	/**
	 * Builds m_columnsInfoMap in result-set column order with 1-based indexes, splitting 100 width
	 * units among the visible columns. With 3 visible columns each gets 100/3 = 33, and the first
	 * column gets 100 - 33*2 = 34, so the widths total 100. The first column receives the
	 * remainder whether or not it is visible.
	 */
	protected void calcColumns(BasePortletBean portletBean, ResultSet resultSet) throws PortalException {
		try {
			m_columnsInfoMap = new SequencedHashMap<String, ColumnInfo>();
			ResultSetMetaData metadata = resultSet.getMetaData();
			// count the visible columns
			int visibleColCount = 0;
			for (int i = 1; i <= metadata.getColumnCount(); i++) {
				String columnName = metadata.getColumnName(i);
				if (isColumnVisible(portletBean, columnName))
					visibleColCount++;
			}
			int nColWidth= 0;
			int nColWidthFirst = 0;
			if (visibleColCount > 0) {
				nColWidth = 100/ visibleColCount;
				nColWidthFirst = 100 - nColWidth * (visibleColCount-1);
			}	
			for (int i = 1; i <= metadata.getColumnCount(); i++) {
				String columnName = metadata.getColumnName(i);
				m_columnsInfoMap.put(columnName, new ColumnInfo(i, columnName,
						getColumnLabel(portletBean, columnName),
						isColumnLinkable(portletBean, columnName),
						isColumnWireable(portletBean, columnName), isColumnVisible(portletBean, columnName), isColumnSortable(portletBean, columnName),
						(i == 1) ? nColWidthFirst : nColWidth));
			}
		} catch (SQLException e) {
			// Clearing the map leaves no partial column info behind after a metadata failure.
			m_columnsInfoMap.clear();
			logger.error(e.getMessage(), e);
			throw new PortalException(e);
		}
	}


}
