/*
 * Keeps an editable list of item beans for a portlet in memory and exposes it as a DataListView.
 * The items live in a map on the controller bean under "<logicalName>_ResultMap", keyed by item
 * key. The current item's key sits under "<logicalName>_CurrentItem", and an empty key means a new
 * item. Updates and deletes change the map first, then run the command "<logicalName>_updateitem"
 * or "<logicalName>_deleteitem"; on failure they discard the map through loadItems. Subclasses
 * supply item creation, column names and, through loadItems, the initial data.
 */
package com.talrero.portal.framework.portlet.beans.dataquery;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.ICommandManager;
import com.talrero.portal.resources.Service;
import com.talrero.portal.service.portlet.impl.BasePortletBean;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.util.obj.impl.SequencedHashMap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseListDetailsBean extends BaseQueryBean {

	/** the columns count */
	protected int m_columnsCount = 0;

	/**
	 * columnsCount fixes how many column indexes calcColumns requests from getColumnName.
	 */
	public BaseListDetailsBean(String logicalName, int columnsCount) {
		super(logicalName);
		m_columnsCount = columnsCount;
	}

	public String getResultKeyProperty() {
		return logicalName + "_ResultMap";
	}

	public String getItemKeyProperty() {
		return logicalName + "_CurrentItem";
	}

	/**
	 * With no current key a fresh item bean is returned instead of a lookup. Otherwise the lookup
	 * returns null when the key is not in the map.
	 */
	public BaseItemBean getItem(BasePortletBean portletBean)
			throws PortalException {
		if (isNewItem(portletBean))
			return createItemBean(portletBean.getURI());
		else
			return getItem(portletBean, getItemKey(portletBean));
	}

	public BaseItemBean getItem(BasePortletBean portletBean, String itemKey)
			throws PortalException {
		Map<String, IView> items = getItems(portletBean);
		return (BaseItemBean) items.get(itemKey);
	}

	public String getItemKey(BasePortletBean portletBean) {
		return portletBean.getPropertyAsString(getItemKeyProperty());
	}

	public void setItemKey(BasePortletBean portletBean, String itemKey)
			throws PortalException {
		portletBean.getControllerBean()
				.setProperty(getItemKeyProperty(), itemKey);
	}

	public boolean isNewItem(BasePortletBean portletBean) {
		return StringTools.isEmpty(getItemKey(portletBean));
	}

	/**
	 * Copies the current item's properties into the controller bean, for example to populate an
	 * edit form.
	 */
	public void editItem(BasePortletBean portletBean) throws PortalException {
		BaseItemBean itemBean = getItem(portletBean, getItemKey(portletBean));

		Map<String, Object> properties = itemBean.getProperties();
		portletBean.getControllerBean().setProperties(properties);
	}

	/**
	 * Fills the controller bean with a fresh bean's default properties and clears the current key,
	 * so isNewItem is true for the following updateItem.
	 */
	public void addItem(BasePortletBean portletBean) throws PortalException {
		BaseItemBean itemBean = createItemBean(portletBean.getURI());
		Map<String, Object> properties = itemBean.getProperties();
		portletBean.getControllerBean().setProperties(properties);
		setItemKey(portletBean, "");
	}

	protected abstract BaseItemBean createItemBean(IURI uri);

	/**
	 * Controller properties are assigned into the current or new item, and then the entry is
	 * re-keyed. The old key is removed and the item is stored under its recomputed key, which
	 * differs when key fields changed. For a new item the old key is empty.
	 */
	public void updateItem(BasePortletBean portletBean)
			throws PortalException {
		String oldItemKey = getItemKey(portletBean);
		BaseItemBean itemBean = getItem(portletBean);
		portletBean.getControllerBean().assignProperties(itemBean);
		try {
			Map<String, IView> items = getItems(portletBean);
			items.remove(oldItemKey);
			items.put(itemBean.getItemKey(), itemBean);
			executeCommand(portletBean, logicalName + "_updateitem");
		} catch (Exception e) {
			loadItems(portletBean);
			throw new PortalException(e);
		}
	}

	/**
	 * On failure the map is reloaded and the error message carries the item key and the cause's
	 * message.
	 */
	public void deleteItem(BasePortletBean portletBean)
			throws PortalException {
		BaseItemBean itemBean = getItem(portletBean);
		try {
			getItems(portletBean).remove(itemBean.getItemKey());
			executeCommand(portletBean, logicalName + "_deleteitem");
		} catch (Exception e) {
			loadItems(portletBean);
			throw new PortalException(Service.class, "POP.004.0192",
					new Object[] { itemBean.getItemKey(), e.getMessage() });
		}
	}

	/**
	 * The command receives a shallow copy of the portlet properties, so creating its bean works on
	 * a separate map.
	 */
	protected Object executeCommand(BasePortletBean portletBean, String commandName)
			throws PortalException {
		IContext context = portletBean.getPortletContext();
		ICommandManager commandManager = PortalSystem
				.getComponentProvider(ICommandManager.class);
		ICommand command = commandManager.getCommand(context, commandName,
				portletBean.getURI());
		Map<String, Object> properties = new HashMap<String, Object>(portletBean.getProperties());

		ICommandBean commandBean = command.createBean(context, properties);
		return command.handle(context, commandBean);
	}

	public abstract String getColumnName(BasePortletBean portletBean, int index) throws PortalException;

	/**
	 * For logicalName "orders" and namespace "ns1" this gives
	 * javascript:orders_editItemns1('{itemKey}'), with {itemKey} left literal in the string.
	 */
	public String getTargetLink(BasePortletBean portletBean, String columnName)
			throws PortalException {
		return "javascript:" + logicalName + "_editItem"
				+ portletBean.getNamespace() + "('{itemKey}')";
	}

	@Override
	public List<IView> execute(BasePortletBean portletBean) throws Exception {
		Map<String, IView> resultMap = getItems(portletBean);
		DataListView listView = new DataListView();

		listView.addAll(resultMap.values());
		
		calcColumns(portletBean);
		listView.setColumnsInfo(m_columnsInfoMap);

		return listView;
	}

	/**
	 * A missing or empty map triggers loadItems, so an empty list is reloaded on every call.
	 */
	@SuppressWarnings("unchecked")
	protected Map<String, IView> getItems(BasePortletBean portletBean)
			throws PortalException {
		Map<String, IView> resultMap = (Map<String, IView>) portletBean
				.getControllerBean().getProperty(getResultKeyProperty());
		if (resultMap == null || resultMap.isEmpty())
			resultMap = loadItems(portletBean);
		return resultMap;
	}

	/**
	 * The base version stores a new empty map, which subclasses can fill. It also serves to
	 * discard the map after a failed command.
	 */
	protected Map<String, IView> loadItems(BasePortletBean portletBean)
			throws PortalException {
		Map<String, IView> resultMap = new HashMap<String, IView>();
		portletBean.getControllerBean().setProperty(getResultKeyProperty(),
				resultMap);
		return resultMap;
	}

	/**
	 * Uses the same width scheme as the database variant, but indexes from 0 and shares 90 width
	 * units instead of 100. With 4 visible columns each gets 90/4 = 22, and the first gets 90 -
	 * 22*3 = 24.
	 */
	protected void calcColumns(BasePortletBean portletBean) throws PortalException  {
		m_columnsInfoMap = new SequencedHashMap<String, ColumnInfo>();
		int visibleColCount = 0;
		for (int i = 0; i < m_columnsCount; i++) {
			String columnName = getColumnName(portletBean, i);
			if (isColumnVisible(portletBean, columnName))
					visibleColCount++;
		}
		int nColWidth= 0;
		int nColWidthFirst = 0;
		if (visibleColCount > 0) {
			nColWidth = 90/ visibleColCount;
			nColWidthFirst = 90 - nColWidth * (visibleColCount-1);
		}
		for (int i = 0; i < m_columnsCount; i++) {
			String columnName = getColumnName(portletBean, i);
			m_columnsInfoMap.put(columnName, new ColumnInfo(i, columnName,
					getColumnLabel(portletBean, columnName),
					isColumnLinkable(portletBean, columnName),
					isColumnWireable(portletBean, columnName), isColumnVisible(portletBean, columnName), isColumnSortable(portletBean, columnName),
					(i == 0) ? nColWidthFirst : nColWidth));
		
		}
	}
	
	/**
	 * Returns the column name unchanged.
	 */
	protected String getColumnHeadingPropertyName(String columnName) {
		return columnName;
	}

}
