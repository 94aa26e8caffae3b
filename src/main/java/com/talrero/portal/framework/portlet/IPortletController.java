package com.talrero.portal.framework.portlet;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.portlet.IPortletControllerBean;
import com.talrero.portal.service.portlet.info.IPortletControllerInfo;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * The portlet controller interface
 *
 */
public interface IPortletController extends IPortletControllerBean
{

    /**
     * Links this controller to its portlet controller metadata.
     */
    public void setControllerInfo(IPortletControllerInfo controllerInfo);

    /**
     * Portlet state kept between requests, keyed by name.
     */
    public Map<String,Object> getNavigationalState();

    /**
     * Replaces the whole navigational state map with the given one.
     */
    public void setNavigationalState(Map<String, Object> navigationalState);

    /**
     * True when the controller is serving an action request, false when it is rendering. This
     * decides whether the preAction/postAction pair or the preRender/postRender pair applies.
     */
    public boolean isAction();

    /**
     * Set before the pre call so the matching pre/post pair is used.
     */
    public void setAction(boolean action);

    /**
     * Set the controller namespaces #pageFlowJSF#  to #pageFlowJSF-end To current HTTP servlet request so
     * they will be easily accessed from the JSP pages.
     *
     * @param requestIn
     * @throws PortalException
     */
    public void preRender( HttpServletRequest requestIn ) throws PortalException;

    /**
     * Remove the controller namespace objects that were added to the servlet
     * reqeust.
     *
     * @param requestIn
     * @throws PortalException
     */
    public void postRender( HttpServletRequest requestIn ) throws PortalException;

    /**
     * Set the controller namespaces #pageFlowJSF#  to #pageFlowJSF-end To current HTTP servlet request so
     * they will be easily accessed from the JSP pages.
     *
     * @param requestIn
     * @throws PortalException
     */
    public void preAction( HttpServletRequest requestIn ) throws PortalException;

    /**
     * Remove the controller namespace objects that were added to the servlet
     * reqeust.
     *
     * @param requestIn
     * @param success false indicates when un normal error going on in rendering the portlet
     * @param throwable
     * @throws PortalException
     */
    public void postAction( HttpServletRequest requestIn, boolean success, Throwable throwable ) throws PortalException;

    /**
     * Name of JSF context for failed state.
     *
     * @return
     */
    public String getErrorLayout();

    /**
     * Name of JSF context for success  state.
     *
     * @return
     */
    public String getSuccessLayout();
}
