/*
 * Base for mechanics components that finds their manager: the bound component provider if it is a
 * mechanics manager, otherwise the one the portal system supplies.
 */
package com.talrero.portal.mech.impl;

import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.system.BaseComponent;
import com.talrero.portal.system.PortalSystem;

public abstract class Mechanics extends BaseComponent implements IMechanics
{
	protected IMechanicsManager getManager()
	{
		if (null != m_componentProvider
			&& m_componentProvider instanceof IMechanicsManager)
			return (IMechanicsManager)m_componentProvider;
		else
			return PortalSystem.getComponentProvider(IMechanicsManager.class);
	}
}
