/*
 * Holds the destination container ID for pasteShortcutFromClipboard. Despite the field name,
 * handle treats it as the target container.
 */
package com.talrero.portal.portlet.impl.wm_xt_shortcut.commands;

import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.service.meta2.thing.IThingID;

public class PasteShortcutFromClipboardCommandBean extends CommandBean {

	private static final long serialVersionUID = -7469250331542045174L;
	protected IThingID m_resourceURI;
	
    public IThingID getResourceURI() {
        return m_resourceURI;
    }

    public void setResourceURI(IThingID resourceURI) {
        m_resourceURI = resourceURI;
    }

}
