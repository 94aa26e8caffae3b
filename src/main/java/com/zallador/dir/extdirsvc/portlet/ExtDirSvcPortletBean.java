/*
 * Empty subclass that reuses DirServicePortletBean unchanged under this package.
 */
package com.zallador.dir.extdirsvc.portlet;

import com.talrero.portal.service.dir.impl.DirServicePortletBean;

public class ExtDirSvcPortletBean
        extends DirServicePortletBean
{

}
