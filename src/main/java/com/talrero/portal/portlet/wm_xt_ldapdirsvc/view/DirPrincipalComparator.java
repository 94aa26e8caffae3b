package com.talrero.portal.portlet.wm_xt_ldapdirsvc.view;

import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.portal.PortalException;
import com.talrero.portal.service.dir.IDirPrincipal;

import java.util.Comparator;

import org.slf4j.Logger;

/**
 * A Comparator class for object implementing IDirPrincipal.
 */
final class DirPrincipalComparator implements Comparator<IDirPrincipal> {

	private Logger logger = LoggingUtils.getLogger(getClass(), new String[]{"directory", "ldapdirsvc"});

	/**
	 * Compare two IDirPrincipal objects using their 'name' property.
	 * Principals with a <code>null</code> name sort last; equal names
	 * compare as equal.
	 *
	 * @param p1 The first IDirPrincipal.
	 * @param p2 The second IDirPrincipal.
	 *
	 * @return An integer describing which of the two is less where:
	 * <p><pre>
	 * positive - p1 is greater than p2
	 * 0 - the names are equal or could not be read
	 * negative - p1 is less than p2
	 * </pre>
	 */
	public int compare(IDirPrincipal p1, IDirPrincipal p2) {

		try {

			String p1Name = p1.getName();
			String p2Name = p2.getName();

			// Null names sort after all non-null names.
			if (p1Name == null && p2Name == null) {
				return 0;
			}

			if (p1Name == null && p2Name != null) {
				return 1;
			}

			if (p1Name != null && p2Name == null) {
				return -1;
			}

			return p1Name.compareTo(p2Name);

		} catch (PortalException e) {
			logger.warn(e.getMessage(), e);
			// A name that cannot be read is logged and treated as equal.
			return 0;
		}

	}
}
