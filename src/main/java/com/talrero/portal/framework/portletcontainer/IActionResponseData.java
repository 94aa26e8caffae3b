package com.talrero.portal.framework.portletcontainer;

import java.util.Map;

import javax.portlet.PortletMode;
import javax.portlet.WindowState;

/**
 * IPortletSession <p/>
 * <p/>
 * This interface is an execution model for a portlet response.
 *
 */
public interface IActionResponseData extends IPortletResponseData
{
    /**
     * Returns the map of render parameters.
     * @return
     */
    public Map<String,Object> getRenderParameters();

    /**
     * Set the map of render parameters.
     *
     * @param parameters

     */
    public void setRenderParameters(Map<String,?> parameters);

    /**
     * Set a render parameter.
     * @param name
     * @param value
     */

    public void setRenderParameter(String name, String value);

    /**
     * Set a render parameter.
     * @param name
     * @param values
     */
    public void setRenderParameters(String name, String values[] );

    /**
     * Portlet mode requested for the next render; the value may be absent if the action asked for
     * none.
     */
    public PortletMode getNextMode();

    /**
     * Records the mode the action asked for, for the next render.
     */
    public void setNextMode(PortletMode nextMode);

    /**
     * Window state requested for the next render.
     */
    public WindowState getNextState();

    /**
     * Records the window state the action asked for, for the next render.
     */
    public void setNextState(WindowState nextState);

    /**
     * Serialized portlet state produced by the action.
     */
    public byte[] getPortletState();

    /**
     * Stores the state returned by the action; it pairs with IPortletRequestData's portlet state.
     */
    public void setPortletState(byte[] portletState);
}
