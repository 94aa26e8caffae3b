package com.talrero.portal.portlet.impl.wm_xt_relativelink;

/**
 * Interface for the Relativelink thing. </p>
 */
public interface IRelativelink {

}
