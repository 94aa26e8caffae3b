/*
 * Extends the principal view for users (type 0). After the base load has read the DN and column
 * map, it reads first, last and full name columns and a disabled flag, as named by the directory
 * config. When no full name value is found, it builds one from the first and last names. The
 * global provider's surname-first setting sets the order, and the "full.name" resource message
 * does the formatting. The getters return fields without calling init, so they stay null until
 * load has run.
 */
package com.talrero.portal.portlet.wm_xt_dbdirsvc.view;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.portlet.wm_xt_dbdirsvc.resources.DbdirsvcResources;
import com.talrero.portal.portlet.wm_xt_dbdirsvc.service.DbDirConfig;
import com.talrero.portal.portlet.wm_xt_dbdirsvc.service.DbDirService;
import com.talrero.portal.service.dir.IDirUser;
import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.system.PortalSystem;

import java.sql.ResultSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DbDirUserView extends DbDirPrincipalView implements IDirUser {
	private static final long serialVersionUID = -7476011036863551311L;
	String m_firstName = null;
	String m_lastName = null;
	String m_fullName = null;
	boolean m_disabled = false;

	public DbDirUserView(DbDirService dirService, ResultSet rs) throws PortalException {
		super(dirService, 0, rs);
	}

	@Override
	public void load(ResultSet rs, boolean completeInfo) throws Exception {
		super.load(rs, completeInfo);
		// If the base load skipped the row because it had no DN column, every user field keeps its
		// default.
		if (!m_infoLoaded)
			return;

		final DbDirConfig dirConfig = (DbDirConfig) m_dirService.getDirConfig();
		// The first name is required, and getValue throws when it is empty; the last and full name
		// columns are optional and give "" when not configured.
		m_firstName = getValue(rs, dirConfig.getFirstName(), true);

		if (StringTools.notEmpty(dirConfig.getLastName()))
			m_lastName = getValue(rs, dirConfig.getLastName(), false);
		else
			m_lastName = "";

		if (StringTools.notEmpty(dirConfig.getFullName()))
			m_fullName = getValue(rs, dirConfig.getFullName(), false);
		else
			m_fullName = "";

		Pattern userDisabledValueRegex = dirConfig.getUserDisabledValueRegex();
		// The disabled flag is checked only when both a regex and a column are configured, and the
		// whole value must match: with regex "Y|1", the value "1" disables the user but "10" does
		// not.
		if (userDisabledValueRegex != null && StringTools.notEmpty(dirConfig.getUserDisabled())) {
			String value = getValue(rs, dirConfig.getUserDisabled(), false);
			// a NULL column value means the user is not disabled
			if (value != null) {
				Matcher matcher = userDisabledValueRegex.matcher(value);
				if (matcher.matches())
					m_disabled = true;
			}
		}

		if (StringTools.isEmpty(m_fullName)) {
			IGlobalProvider gp = PortalSystem.getComponentProvider(IGlobalProvider.class);
			Object[] fullName = null;

			// With first "Ann" and no last name the full name is "Ann"; with both names present
			// they go to the message in surname-first or given-name-first order.
			if (StringTools.isEmpty(m_lastName))
				m_fullName = m_firstName;
			else if (StringTools.isEmpty(m_firstName))
				m_fullName = m_lastName;
			else {
				if (gp.isSirNameFirst())
					fullName = new Object[] { m_lastName, m_firstName };
				else
					fullName = new Object[] { m_firstName, m_lastName };

				m_fullName = gp.getMessageInfo(DbdirsvcResources.class, "full.name", fullName)
						.getLocalizedMessage(false);
			}
		}
	}

	public String getFirstName() {
		return m_firstName;
	}

	public String getLastName() {
		return m_lastName;
	}

	public String getFullName() {
		return m_fullName;
	}

	public boolean isDisabled() {
		return m_disabled;
	}
}
