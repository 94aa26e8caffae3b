package com.talrero.portal.framework.portletcontainer.mech;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.framework.IPortletContainer;
import com.talrero.portal.framework.IWebApplication;
import com.talrero.portal.framework.portlet.IPortletController;
import com.talrero.portal.framework.portletcontainer.IPortletApplication;
import com.talrero.portal.framework.portletcontainer.beans.PortletBean;
import com.talrero.portal.framework.portletcontainer.beans.PortletControllerBean;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.portlet.IPortletMechanics;
import com.talrero.portal.mech.portlet.impl.PortletMechanics;
import com.talrero.portal.resources.Mech;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.portlet.IPortletBean;
import com.talrero.portal.service.portlet.info.IPortletInfo;
import com.talrero.portal.system.IComponent;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.obj.DifferenceMap;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * Mechanics for portlets that belong to a portlet application. Their type
 * names combine the portlet application name and the portlet name, separated
 * by a delimiter.
 */
@Component(service = {IPortletMechanics.class, IMechanics.class},
           property = {"name:String=portletapp_portlet",
                       "category:String=portlet"},
           immediate = true)
public class PortletApplicationMechanics extends PortletMechanics {
    /*
     * CONSTANTS
     */
    private static final String COMPOSITE_PORTLET_TYPE_NAME_DELIMITER = "___";

    // Resolved lazily on first use by getPortletContainer and then reused for the life of this
    // component.
    private IPortletContainer m_portletContainer = null;           
    
    @Override
    @Activate
    protected void activate(Map<String, Object> config) throws InitializationException {
        super.activate(config);
    }
    
    @Override
    @Deactivate
    protected void deactivate() {
        super.deactivate();
    } 
    
    //
    // PortletMechanics
    //

    /**
     * @see com.talrero.portal.mech.portlet.impl.PortletMechanics#getPortletApplicationName(com.talrero.portal.system.IURI)
     */
    public String getPortletApplicationName(IURI portletUri) throws PortalException {
        IPortletInfo portletInfo = getPortletInfo(portletUri);
        if (portletInfo == null)
            return null;
        
        String typeName = portletInfo.getTypeName();
        // A type name is composite only when the delimiter appears after at least one character; a
        // name that starts with the delimiter, or lacks it, falls through to the superclass.
        int delimiterIndex = typeName.indexOf(COMPOSITE_PORTLET_TYPE_NAME_DELIMITER);
        if (delimiterIndex > 0) {
            String portletApp = typeName.substring(0, delimiterIndex);
            // The application name is prefixed with "/" so fixClientSideURI treats it as a path,
            // then the added leading character is stripped again.
            portletApp = PortalSystem.fixClientSideURI("/" + portletApp).substring(1);
            
            return portletApp;
        }
        
        // otherwise, we are a true portlet
        return super.getPortletApplicationName(portletUri);
    }
    
    /**
     * @see com.talrero.portal.mech.portlet.impl.PortletMechanics#getPortletName(com.talrero.portal.system.IURI)
     */
    public String getPortletName(IURI portletUri) throws PortalException {
        IPortletInfo portletInfo = getPortletInfo(portletUri);
        if (portletInfo == null)
            return null;
        
        String typeName = portletInfo.getTypeName();
        int delimiterIndex = typeName.indexOf(COMPOSITE_PORTLET_TYPE_NAME_DELIMITER);
        // Same rule as getPortletApplicationName: index 0 or -1 means this is not a composite type
        // name.
        if (delimiterIndex > 0) {
            int delimiterLength = COMPOSITE_PORTLET_TYPE_NAME_DELIMITER.length();
            // Everything after the first delimiter is the portlet name, so "app___my___portlet"
            // yields "my___portlet".
            return typeName.substring(delimiterIndex + delimiterLength);
        }
        
        // otherwise, we are a true portlet
        return super.getPortletName(portletUri);
    }
    
    /**
     * Convenience method for making a lower-case portlet type name from a
     * portlet application name and a portlet name. 
     * 
     * @param portletAppName
     * @param portletName
     * @return the composite portlet type name
     */
    public String makePortletTypeName(String portletAppName, String portletName) {
        // Both parts are lower-cased, so "MyApp" and "Clock" give "myapp___clock"; a null argument
        // throws NullPointerException.
        return new StringBuffer(portletAppName.toLowerCase()).append(COMPOSITE_PORTLET_TYPE_NAME_DELIMITER).append(portletName.toLowerCase()).toString();
    }
    
    /**
     * @see com.talrero.portal.mech.portlet.impl.PortletMechanics#updatePortletProperties(com.talrero.portal.service.meta2.thing.IThingID, com.talrero.portal.service.meta2.thing.IThingID, java.util.Map)
     */
    protected DifferenceMap updatePortletProperties(IThingID itemId, IThingID userId, Map<String, Object> properties) throws PortalException {
        return super.updatePortletProperties(itemId, userId, properties);
    }

    /**
     * Retrieves a link URI of the given type for the item.
     * 
     * @param itemId the item where the link is requested for.
     * @param type the link type.
     * @return the link URI for the requested type.
     * @throws PortalException
     * 
     */
    public String getLink(IURI itemId, String type) throws PortalException {
        return super.getLink(itemId, type);       
    }
    
    /**
     * @param uri the item where the icon is requested for.
     * @param type the type of the icon to return.
     * @return always null.
     * @throws PortalException
     * 
     */
    protected String getXTypeIcon(IURI uri, String type) throws PortalException {      
        // Portlets handled here never supply a type icon.
        return null;
    }  
   

    /**
     * Convenience method for testing whether or not the given portlet itemId is "visible" 
     * or not.
     * 
     * @param itemId
     *          the portlet uri to verify
     * @return
     *          True if the portlet can be seen/used; false otherwise. 
     * @throws PortalException
     */
    public boolean canView(IURI itemId, IThingID userId, Map<?, ?> capabilities) throws PortalException {
        // permission test #1 (via PortletMechanics superclass)
        if (!super.canView(itemId, userId, capabilities))
            return false;
        
        // permission test #2; determine whether the portlet still exists
        String portletApp = getPortletApplicationName(itemId);
        // For a non-composite type name both names come from the superclass, so the lookup below
        // uses whatever it returns.
        String portletName = getPortletName(itemId);
        // Second check: the portlet must still be deployed in the container, not only permitted by
        // the superclass.
        IPortletApplication portletApplication = getPortletContainer().getPortletApplication(portletApp);
        if (portletApplication != null) {
            IComponent component = portletApplication.getComponent(portletName);
            if (component != null)
                return true;
        }
        
        // the portlet no longer exists
        IPortletInfo portletInfo = getPortletInfo(itemId);
        // The title falls back to the URI text when the portlet info is missing, so the detail
        // message always names something.
        String title = portletInfo != null ? portletInfo.getTitle() : itemId.toString();
        // Records a detail message for the caller before reporting the portlet as not viewable.
        PortalException.addDetailsMesasge(getGlobalProvider().getMessageInfo(Mech.class, "POP.003.0024", new Object[] {title}));
        return false;
    }
    
    // Container-managed PortletBean instances run the action directly and return null; other beans
    // use the superclass path.
    public Object executePortletMethod(IPortletBean portletBean, IContext context, String exeMethod) throws PortalException {
        if (portletBean instanceof PortletBean) {
            ((PortletBean)portletBean).invokeAction(exeMethod);
            return null;
        } else
            return super.executePortletMethod(portletBean, context, exeMethod);
    }

    /**
     * Creates the portlet controller for the portlet; always returns a
     * PortletControllerBean.
     */
    protected IPortletController createPortletController(IContext context, IURI portletUri) throws PortalException {
        // The context and URI are ignored; a new controller is created on every call.
        return new PortletControllerBean();
    }
    
    //
    // Internal Interface
    //
    
    /**
     * 
     * @return the container interface from the web application
     */
    private IPortletContainer getPortletContainer() {
        // Unsynchronized lazy lookup; concurrent first calls may each fetch the container, with
        // the last write kept.
        if (m_portletContainer == null) {
            IWebApplication webApplication = PortalSystem.getComponentProvider(IWebApplication.class);
            m_portletContainer = webApplication.getPortletContainer();
        }
        return m_portletContainer;
    }
}
