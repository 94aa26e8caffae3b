/*
 * Shortcut mechanics contract; declares no members beyond ILinkMechanics.
 */
package com.talrero.portal.portlet.impl.wm_xt_shortcut.mechanics;

import com.talrero.portal.mech.storage.ILinkMechanics;

public interface IShortcutMechanics extends ILinkMechanics {
	
}
