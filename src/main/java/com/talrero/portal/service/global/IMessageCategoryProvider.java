/*
 * Declares integer codes for message categories, running from unknown at 0 through search at 14,
 * plus -1 for a category that has not been set.
 */
package com.talrero.portal.service.global;

import com.talrero.portal.system.IComponent;

public interface IMessageCategoryProvider extends IComponent {

    /**
     * This value sits outside the 0 to 14 range, so an unset category is distinct from every real
     * one, including UNKNOWN_MSG_CAT.
     */
    public final static int UNINIT_MSG_CAT    = -1;

    public final static int UNKNOWN_MSG_CAT   = 0;
    public final static int KERNEL_MSG_CAT    = 1;
    public final static int BIZPOLICY_MSG_CAT = 2;
    public final static int MECHANICS_MSG_CAT = 3;
    public final static int SERVICE_MSG_CAT   = 4;
    public final static int SYSTEM_MSG_CAT    = 5;
    public final static int TAGLIB_MSG_CAT    = 6;
    public final static int FRAMEWORK_MSG_CAT = 7;
    public final static int EVENT_MSG_CAT     = 8;
    public final static int WEBSERVICES_MSG_CAT  = 9;
    public final static int REGISTRY_MSG_CAT     = 10;
    public final static int RTL_MSG_CAT          = 11;
    public final static int PORTLET_MSG_CAT      = 12;
    public final static int UI_MSG_CAT      	 = 13;
    public final static int SEARCH_MSG_CAT      	 = 14;



}
