/*
 * Marker type with no members, implemented by the folder Thing.
 */
package com.talrero.portal.portlet.impl.wm_xt_installcomponentfolder;

public interface IInstallComponentFolder
{
}
