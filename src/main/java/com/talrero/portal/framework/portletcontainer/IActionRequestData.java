package com.talrero.portal.framework.portletcontainer;

import java.util.Map;

/**
 * IPortletSession <p/>
 * <p/>
 * This interface is an execution model for a portlet request.
 */
public interface IActionRequestData extends IPortletRequestData
{

    /**
     * True when this action request may change portlet state.
     */
    public boolean isStateChangeAuthorized();

    /**
     * Must be set before the portlet processes the action, because it is read then.
     */
    public void setStateChangeAuthorized(boolean stateChangeAuthorized);

    /**
     * Get the parameters for this actionRequest.
     *
     * @return
     */
    public Map<String, Object> getActionParameters();

    /**
     * Set the parameters for this actionRequest.
     *
     * @param parameters
     */
    public void setActionParameters(Map<String, Object> parameters);
}
