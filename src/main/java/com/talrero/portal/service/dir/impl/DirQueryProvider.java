package com.talrero.portal.service.dir.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.dir.DirectoryTools;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirQueryProvider;
import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.util.PerfUtil;

/**
 * This is an abstract base class for all query providers. Parts of the
 * lookup() method must be abstracted out for the various directory types.
 * Here we hold a reference to the base DirectoryService.
 *
 */
public abstract class DirQueryProvider implements IDirQueryProvider
{
	/** This is the parent abstract directory service. */
	protected DirService m_dirService;

	/**
	 * Creates a new instance of DirQueryProvider.
	 * 
	 * @param dirService
	 *            is the parent abstract directory service
	 */
	public DirQueryProvider(DirService dirService)
	{
		m_dirService = dirService;
	}

	/**
	 * @see com.talrero.portal.service.dir.IDirQueryProvider#lookup(IURI)
	 */
	public IDirPrincipal lookup(IURI principalURI)
			throws PortalException
	{
		// Both the principal type and the DN come from the URI; the subclass resolves them in
		// lookupByDN.
		int type = DirectoryTools.getType(principalURI);
		String dn = DirectoryTools.getDN(principalURI);
		// Starts as null so the finally block still ends timing when setup fails before actionInit
		// returns.
		Object token = null;
		try
		{
			IGlobalProvider gp = PortalSystem.getComponentProvider(IGlobalProvider.class);
			// Timing action name is the directory service name, in the portal system language,
			// plus "_lookupByDN".
			token = PerfUtil.actionInit("Directory", m_dirService.getDirectoryServiceThing().getName(gp.getPortalSystemLocale().getLanguage())+"_lookupByDN");
			PerfUtil.actionStart(token);
			
			return lookupByDN(type, dn);
		}
		finally
		{
			PerfUtil.actionEnd(token);
		}
	}


}
