package com.talrero.portal.framework.portletcontainer.portletapi;

import com.talrero.portal.framework.portletcontainer.IActionRequestData;

import java.util.Map;

/**
 * Action request data: the request parameters plus a flag for whether mode or window state changes
 * are allowed.
 */
public class ActionRequestData extends PortletRequestData implements IActionRequestData {
    private boolean m_stateChangeAuthorized;

    /**
     * @return true if the window state or portlet mode changes are authorized.
     */
    public boolean isStateChangeAuthorized() {                
        return m_stateChangeAuthorized;
    }

    /**
     * Sets whether window state or portlet mode changes are authorized.
     * @param stateChangeAuthorized indicates whether the window state or portlet mode changes are authorized.
     */
    public void setStateChangeAuthorized(boolean stateChangeAuthorized) {
        this.m_stateChangeAuthorized = stateChangeAuthorized;
    }


    /**
    * @return the action parameters
    */
    public Map<String, Object> getActionParameters(){
        // Action parameters and the inherited request parameters are the same map, not a separate
        // copy.
        return getParameters();
    }

    /**
     * Sets the action parameters for this request.
     * @param params -  Map of the action parameters for this request.
     */
    public void setActionParameters(Map<String, Object> params) {
        setParameters(params);
    }
    
    /**
     * Displays action request data.
     * @return data as a String
     */
    public String toString() {
        StringBuffer sb = new StringBuffer(super.toString());
        // Extends the superclass description, so the authorization flag appears after the
        // inherited fields.
        sb.append(" stateChangeAuthorized: ").append(m_stateChangeAuthorized);
        return sb.toString();
    }
}
