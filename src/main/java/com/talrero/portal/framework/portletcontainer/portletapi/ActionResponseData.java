package com.talrero.portal.framework.portletcontainer.portletapi;

import com.talrero.portal.framework.portletcontainer.IActionResponseData;

import java.util.HashMap;
import java.util.Map;

import javax.portlet.PortletMode;
import javax.portlet.WindowState;

/**
 * Holds the results of processAction that the following render request needs: render parameters,
 * next mode and state, and portlet state.
 */
public class ActionResponseData extends PortletResponseData implements IActionResponseData {
	/**
	 * Values are either String[] from the single-key setters or whatever the bulk setter copies
	 * in.
	 */
	private Map<String,Object>   m_renderParameters = new HashMap<String,Object>();
    private PortletMode m_nextMode;
    private WindowState m_nextState;  
    private byte[]      m_portletState;
    
    
    public ActionResponseData(){
        super();
    }
    
        
    /**
    * Returns a map of the render parameters for this response.
    * @return render parameters
    */
    public Map<String,Object> getRenderParameters(){
        return m_renderParameters;
    }

    /**
     * Sets the render parameters that are to be used for the subsequent RenderRequest.
     * @param  renderParams The request's render parameters after the processAction request.
     */
    public void setRenderParameters(Map<String,?> renderParams){
        // The map is replaced, not merged; a null argument leaves it empty.
        m_renderParameters.clear();
		if (renderParams != null)
	        m_renderParameters.putAll(renderParams);

    }

    /**
     * Sets a render parameter to be passed to the subsequent render
     * request. This element overrides and replaces any previously
     * set parameter.
     * @param renderParameterKey the render parameter key
     * @param renderParameterValue the render parameter value
     */
    public void setRenderParameter(String renderParameterKey, String renderParameterValue) {
        // A single value is wrapped in a one-element array, so readers always see String[] for
        // keys set this way.
        m_renderParameters.put(renderParameterKey, new String[]{renderParameterValue});
    }
    
    /**
     * Sets the render parameters for this request.  This
     * element overrides and replaces any previously set parameters.
     * 
     * @param renderParameterKey the render parameter key
     * @param renderParameterValue the render parameters
     */
    public void setRenderParameters(String renderParameterKey, String[] renderParameterValue) {
        m_renderParameters.put(renderParameterKey, renderParameterValue);
    }
    
    
    /**
     * @return The next portlet mode.
     */
    public PortletMode getNextMode(){
        return this.m_nextMode;
    }

    /**
     * @param next_mode The next portlet mode set during processAction.
     */
    public void setNextMode(PortletMode next_mode){
        this.m_nextMode = next_mode;
    }
    
    /**
     * @return The next window state.
     */
    public WindowState getNextState(){
        return this.m_nextState;
    }

    /**
     * @param next_state The next window state set during processAction.
     */
    public void setNextState(WindowState next_state){
         this.m_nextState = next_state;
    }

 
    /**
     * Returns the array as stored, without a copy.
     */
    public byte[] getPortletState() {
        return this.m_portletState;
    }


    /**
     * @param portletState the m_portletState to set
     */
    public void setPortletState(byte[] portletState) {
        this.m_portletState = portletState;
    }
    

}
