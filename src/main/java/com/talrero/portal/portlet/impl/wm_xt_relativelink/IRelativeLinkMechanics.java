package com.talrero.portal.portlet.impl.wm_xt_relativelink;

import com.talrero.portal.mech.storage.ILinkMechanics;

/**
 * Interface for the relative link mechanics. </p>
 * 
 */
public interface IRelativeLinkMechanics extends ILinkMechanics {

}
