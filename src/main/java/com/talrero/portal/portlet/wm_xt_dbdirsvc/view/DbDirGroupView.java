package com.talrero.portal.portlet.wm_xt_dbdirsvc.view;

import com.talrero.portal.PortalException;
import com.talrero.portal.portlet.wm_xt_dbdirsvc.service.DbDirConfig;
import com.talrero.portal.portlet.wm_xt_dbdirsvc.service.DbDirService;
import com.talrero.portal.service.dir.IDirGroup;

import java.sql.ResultSet;

/**
 * Directory view of a group row; the type code 1 passed to the base marks it as a group.
 */
public class DbDirGroupView extends DbDirPrincipalView implements IDirGroup {
	private static final long serialVersionUID = 416935508895306806L;
	String m_groupName = null;

	public DbDirGroupView(DbDirService dirService, ResultSet rs) throws PortalException {
		super(dirService, 1, rs);
	}

	@Override
	public Object getProperty(String name) throws PortalException {
		// "groupName" is served from the "name" property that load stores, bypassing the base
		// lookup, whose bean "name" is the group ID; init loads the row first.
		if ("groupName".equalsIgnoreCase(name)) {
			name = "name";
			init();
			return m_properties.get(name);
		} else {
			return super.getProperty(name);
		}
	}

	@Override
	public void load(ResultSet rs, boolean completeInfo) throws Exception {
		super.load(rs, completeInfo);
		// Group fields are read only when the base load accepted the row, which requires a DN
		// column.
		if (!m_infoLoaded)
			return;

		final DbDirConfig dirConfig = (DbDirConfig) m_dirService.getDirConfig();
		m_groupName = getValue(rs, dirConfig.getGroupName(), false);

		m_properties.put("name", m_groupName);
	}

	public String getGroupName() {
		return m_groupName;
	}
}
