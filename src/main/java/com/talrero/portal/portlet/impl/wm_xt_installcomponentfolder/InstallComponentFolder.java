/*
 * Portlet bean for folders, adding only the folder constants to the base DBO bean.
 */
package com.talrero.portal.portlet.impl.wm_xt_installcomponentfolder;

import com.talrero.portal.framework.portlet.beans.DBOPortletBean;

/**
 * Portlet bean for install component folders.
 */
public class InstallComponentFolder extends DBOPortletBean implements IInstallComponentFolderConstants
{
	public InstallComponentFolder()
	{
	}
}
