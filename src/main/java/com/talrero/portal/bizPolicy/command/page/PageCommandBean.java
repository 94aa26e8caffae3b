/*
 * Holds the data for a page-layout command: a target resource ID, a grid of column layouts,
 * portlet placements, portlets to create and IDs to delete. setSpecialProperties fills the four
 * array fields by parsing string-encoded request properties. assignProperties hides those raw
 * strings from the inherited generic property assignment so that it fills only the plainly typed
 * fields.
 */
package com.talrero.portal.bizPolicy.command.page;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.mech.storage.page.ColumnLocation;
import com.talrero.portal.mech.storage.page.NewPortletData;
import com.talrero.portal.mech.storage.page.PortletLocation;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class PageCommandBean extends CommandBean {
	private static final long serialVersionUID = -5754323041425833076L;

	/**
	 * Keys of the four properties that setSpecialProperties parses from strings instead of leaving
	 * them to generic assignment.
	 */
	protected static final String COLUMNS = "columns";
	protected static final String LOCATIONS = "locations";
	protected static final String CREATE = "create";
	protected static final String DELETE = "delete";
	
	protected IThingID m_resourceURI = null;
	protected ColumnLocation[][] m_columns = null;
	protected PortletLocation[] m_locations = null;
	protected NewPortletData[] m_create = null;
	protected IThingID[] m_delete = null;
	

	/**
	 * Nulls every field before delegating, so the bean holds none of this request's data
	 * afterwards.
	 */
	@Override
    public void release() {
		m_resourceURI = null;
		m_columns = null;
		m_locations = null;
		m_create = null;
		m_delete = null;
		super.release();
    }

	public IThingID getResourceURI() {
		return m_resourceURI;
	}

	public void setResourceURI(IThingID resourceURI) {
		m_resourceURI = resourceURI;
	}

	public ColumnLocation[][] getColumns() {
		return m_columns;
	}

	public void setColumns(ColumnLocation[][] columns) {
		m_columns = columns;
	}

	public PortletLocation[] getLocations() {
		return m_locations;
	}

	public void setLocations(PortletLocation[] locations) {
		m_locations = locations;
	}

	public NewPortletData[] getCreate() {
		return m_create;
	}

	public void setCreate(NewPortletData[] create) {
		m_create = create;
	}


	public IThingID[] getDelete() {
		return m_delete;
	}

	public void setDelete(IThingID[] delete) {
		m_delete = delete;
	}

	@Override
    public void assignProperties(Object bean) throws PortalException {
	    Object columns = m_props.remove(COLUMNS);
	    Object create = m_props.remove(CREATE);
	    Object delete = m_props.remove(DELETE);
	    Object locations = m_props.remove(LOCATIONS);
	    super.assignProperties(bean);
	    m_props.put(COLUMNS, columns);
	    m_props.put(CREATE, create);
	    m_props.put(DELETE, delete);
	    m_props.put(LOCATIONS, locations);
    }
	
	public void setSpecialProperties(Map<String, ?> properties) throws PortalException {
		if (properties != null) {
			Object columns = properties.get(COLUMNS);
			// Rows are split on "|", columns within a row on ";", and each column on ","; the
			// first part is the width and the rest are attributes. For example, "50%,a;50%|100%"
			// gives row 0 with columns (50%, [a]) and (50%, []), and row 1 with (100%, []).
			// StringTokenizer skips empty tokens, so "a||b" yields only two rows.
			if (columns instanceof String) {
				StringTokenizer rowtokens = new StringTokenizer((String) columns, "|");
				m_columns = new ColumnLocation[rowtokens.countTokens()][];
				for (int i=0; i<m_columns.length; i++) {
					String row = rowtokens.nextToken();
					StringTokenizer tokens = new StringTokenizer(row, ";");
					m_columns[i] = new ColumnLocation[tokens.countTokens()];
					for (int j=0; j<m_columns[i].length; j++) {
						StringTokenizer subtokens = new StringTokenizer(tokens.nextToken(), ",");
						List<String> attrs = new ArrayList<String>(tokens.countTokens());
						// A column token made only of commas, such as ",", has no subtokens and
						// keeps this default width.
						String width = "33%";	// assign sensible value
						if (subtokens.hasMoreTokens()) {
							width = subtokens.nextToken();
						}
						while (subtokens.hasMoreTokens()) {
							attrs.add(subtokens.nextToken());
						}
						m_columns[i][j] = new ColumnLocation(width, attrs);
					}
				}
			}
			Object locations = properties.get(LOCATIONS);
			// Each ";"-separated entry must be "id,row,column,cell". For example, "p1,0,1,2"
			// becomes PortletLocation("p1", 0, 1, 2). A missing part throws NoSuchElementException
			// and a non-integer throws NumberFormatException; neither is caught here.
			if (locations instanceof String) {
				StringTokenizer tokens = new StringTokenizer((String) locations, ";");
				m_locations = new PortletLocation[tokens.countTokens()];
				for (int i=0; i<m_locations.length; i++) {
					StringTokenizer subtokens = new StringTokenizer(tokens.nextToken(), ",");
					String id = subtokens.nextToken();
					int row = Integer.parseInt(subtokens.nextToken());
					int column = Integer.parseInt(subtokens.nextToken());
					int cell = Integer.parseInt(subtokens.nextToken());
					m_locations[i] = new PortletLocation(id, row, column, cell); 
				}
			}
			Object create = properties.get(CREATE);
			// Each entry is "id,xtype,name" followed by optional "n=v" pairs. For example,
			// "n1,t,Home,color=red,flag" gives the map {color=red, flag=null}. The map is null
			// when there are no pairs.
			if (create instanceof String) {
				StringTokenizer tokens = new StringTokenizer((String) create, ";");
				m_create = new NewPortletData[tokens.countTokens()];
				for (int i=0; i<m_create.length; i++) {
					StringTokenizer subtokens = new StringTokenizer(tokens.nextToken(), ",");
					String id = subtokens.nextToken();
					String xtype = subtokens.nextToken();
					String name = subtokens.nextToken();
				    Map<String, Object> p = subtokens.hasMoreTokens() ? new HashMap<String, Object>(16) : null; 
				    while (subtokens.hasMoreTokens()) {
				    	String n = subtokens.nextToken();
				    	String v = null;
				    	int equals = n.indexOf('=');
				    	if (equals != -1) {
				    		v = n.substring(equals+1);
				    		n = n.substring(0, equals);
				    	}
				    	p.put(n, v);
				    }
					m_create[i] = new NewPortletData(id, xtype, name, p);	
				}
			}
			Object delete = properties.get(DELETE);
			if (delete instanceof String) {
				// Comma-separated URIs are resolved through acquireURI and cast to IThingID.
				StringTokenizer tokens = new StringTokenizer((String) delete, ",");
				m_delete = new IThingID[tokens.countTokens()];
				for (int i=0; i<m_delete.length; i++) {
					IURI uri = PortalSystem.getPortalSystem().acquireURI(tokens.nextToken());
					m_delete[i] = (IThingID) uri;
				}
			}
		}
	}
}
