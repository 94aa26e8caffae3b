package com.talrero.portal.portlet.wm_xt_sysdirsvc.mechanics;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.alias.IAliasMechanics;
import com.talrero.portal.mech.dir.IDirServiceMechanics;
import com.talrero.portal.mech.dir.IDirSystemMechanics;
import com.talrero.portal.mech.dir.provider.DirProviderMechanics;
import com.talrero.portal.portlet.wm_xt_sysdirsvc.resources.Xt_sysdirsvcResources;
import com.talrero.portal.portlet.wm_xt_sysdirsvc.service.SystemDirConfig;
import com.talrero.portal.portlet.wm_xt_sysdirsvc.service.SystemDirectoryService;
import com.talrero.portal.resources.Mech;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirPrincipalList;
import com.talrero.portal.service.dir.IDirService;
import com.talrero.portal.service.dir.IDirUser;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.obj.DifferenceMap;
import com.talrero.rtl.util.obj.IPortalFileBean;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * Registered as both a directory-service mechanics and a generic mechanics under the name
 * "wm_xt_sysdirsvc"; immediate, so it activates without waiting for a consumer. It guards the
 * system directory service against deletion, destruction and renaming.
 */
@Component(
    service = {IDirServiceMechanics.class, IMechanics.class},
    property = {
        "name:String=wm_xt_sysdirsvc",
        "category:String=wm_xt_sysdirsvc"
    }
    ,immediate=true 
)
@SuppressWarnings("rawtypes")
public class SysdirsvcMechanics extends DirProviderMechanics { 

    @Activate
    protected void activate(Map<String, Object> config) throws InitializationException {
        super.activate(config);
    }
    
    @Deactivate
    protected void deactivate() {
        super.deactivate();
    }
    
    public static final String SYSTEM_NAME = "system";

    private ImportHelper m_importHelper = new ImportHelper();
    
    // Each directory thing of this type is backed by a SystemDirectoryService bound to that
    // thing's ID.
    protected IDirService newInstance(IThingID thingID) throws PortalException {
    	return new SystemDirectoryService(thingID);
    }
    
    /**
     * Directory services / providers may be system installed;
     * This method is overriden to prevent the system dir service from being
     * deleted.
     * @see IMechanics#canDelete(IThingID, IThingID)
     */
    public boolean canDelete(IThingID itemId, IThingID userId)
        throws PortalException {
    
        // The URI is looked up on every call rather than cached; when it is null, no item is
        // treated as the system service and the normal checks apply.
        IURI systemDirSvcUri = PortalSystem.getPortalSystem().acquireURI("system.directory.service");
        if (systemDirSvcUri != null && systemDirSvcUri.equals(itemId)) {
            return false;
        }
        
        return super.canDelete(itemId, userId);
    }
    
    /**
     * Prevents the system dir service from being destroyed.
     */
    public boolean canDestroy(IThingID thingID, IThingID userID)
        throws PortalException
    {
        // Same guard as canDelete, kept separately so that a destroy check cannot succeed where a
        // delete check fails.
        IURI systemDirSvcUri = PortalSystem.getPortalSystem().acquireURI("system.directory.service");
        if (systemDirSvcUri != null && systemDirSvcUri.equals(thingID))
        {
            return false;
        }

        return super.canDestroy(thingID, userID);
    }

    
    /**
     * Directory services / providers may be system installed;
     * This method is overriden to prevent the system dir service from being
     * deleted.
     * @see IMechanics#delete(IThingID)
     */
    public void delete(IThingID itemId) throws PortalException {
    
        // canDelete only reports; this check enforces the rule even for callers that skip
        // canDelete.
        IURI systemDirSvcUri = PortalSystem.getPortalSystem().acquireURI("system.directory.service");
        if (systemDirSvcUri != null && systemDirSvcUri.equals(itemId)) {
            // The context is acquired only to name the current user in the access exception.
            IContext mwsContext = ContextFactory.acquireContext(true);
            throw new PortalAccessException(Mech.class, "POP.003.0035", mwsContext.getUserID(),itemId);
        }
    
        super.delete(itemId);
    }

    /**
     * Prevents the system dir service from being destroyed.
     */
    public void destroy(IThingID itemID)
        throws PortalException
    {
        // Same enforcement for destroy, using its own message key so the error tells destroy apart
        // from delete.
        IURI systemDirSvcUri = PortalSystem.getPortalSystem().acquireURI("system.directory.service");
        if (systemDirSvcUri != null && systemDirSvcUri.equals(itemID))
        {
            IContext mwsContext = ContextFactory.acquireContext(true);
            throw new PortalAccessException(Mech.class, "POP.003.0037", mwsContext.getUserID(), itemID);
        }

        super.destroy(itemID);
    }


    
    /**
     * Returns boolean value as to whether supplied principal can be deleted.
     * The system guest and admin users cannot be removed
     */
    public boolean canDeletePrincipal(IThingID userID, IURI principalURI)
        throws PortalException {
        
        // The principal is resolved through the directory-system mechanics so that the guest and
        // admin users are recognised no matter which URI form names them.
        IDirSystemMechanics dsm = (IDirSystemMechanics)getManager().getMechanics("directorysystem");
        IDirPrincipal dirPrinc = dsm.lookupPrincipalByURI(principalURI);

        // An unknown principal skips the guest/admin test and goes straight to the superclass
        // rule.
        if (dirPrinc != null) {
            IDirUser guestUser = dsm.getGuestUser();
            IDirUser adminUser = dsm.getAdminUser();
            if (guestUser.equals(dirPrinc))
                return false;
            if (adminUser.equals(dirPrinc))
                return false;
        }
        
        return super.canDeletePrincipal(userID, principalURI);
    }
    

    /**
     * Validate Password Complexity class in the properties, if defined, exists in system.
     * @param properties
     *   Properties for which the password complexity class is to be validated
     * @throws PortalException
     *   In case validation fails
     */
    private void validatePasswordComplexityClass(Map properties) throws PortalException {
        // A missing key or an empty value means no policy is set and passes; only a non-empty name
        // that resolves to no policy fails.
        if (properties.containsKey("passwordComplexity")) {
            String policyClass = (String) properties.get("passwordComplexity");
            if ((StringTools.notEmpty(policyClass))
                    && (SystemDirConfig.getPasswordComplexityPolicy((String) properties
                    .get("passwordComplexity")) == null)) {
                throw new PortalException(Xt_sysdirsvcResources.class, "POP.012.0006.wm_sysdirsvc",
                        new Object[] { policyClass });
            }
        }
    }
    
    // For the system service, any rename away from "system" is quietly dropped instead of
    // rejected, so the other properties in the same update still apply.
    public DifferenceMap updateProperties(IThingID itemId, IThingID userId, Map properties, Locale locale) throws PortalException {
        IURI systemDirSvcUri = PortalSystem.getPortalSystem().acquireURI("system.directory.service");
        
        if (systemDirSvcUri != null && systemDirSvcUri.equals(itemId)) {
            String name = (String) properties.get("name");
            
            if (name != null && !name.equals(SYSTEM_NAME)) {
                // The map is copied before the key is removed so the caller's map is left
                // unmodified.
                properties = new HashMap(properties);
                properties.remove("name");
            }
        }
        //before updating properties, check to see if Password Complexity class exists in the system. Throw exception if not
        validatePasswordComplexityClass(properties);
        return super.updateProperties(itemId, userId, properties, locale);
    }

    
    /**
     * imports legacy the copy of legacy installation's users.xml
     * @param thingID the thingID of the system directory to modify
     * @param userThingID principal performing the modification
     * @param xmlFile the copy of users.xml
     * @return IDirPrincipalList a list of modified IDirPrincipal (IDirUser and IDirGroup) objects
     * @throws PortalException
     */
    public IDirPrincipalList importLegacySystemDirXML(IThingID thingID,
            IThingID userThingID, IPortalFileBean xmlFile)
            throws PortalException {
        return m_importHelper.importLegacySystemDirXML(thingID, userThingID,
                xmlFile);
    }
    
    /**
     * imports ldif datafile into directory
     * @param thingID the thingID of the system directory to modify
     * @param userThingID principal performing the modification
     * @param ldifFile the datafile to import
     * @param userObjectClass the ldif objectClass defining a user
     * @param groupObjectClass the ldif objectClass defining a group
     * @param userID the ldif field containing the userID
     * @param groupID the ldif field containing the groupID (may be prefixed)
     * @param firstName the ldif field containing the first name
     * @param lastName the ldif field containing the lastName
     * @param email the ldif field containing the email address
     * @param password the ldif field containing the password
     * @return IDirPrincipalList a list of modified IDirPrincipal (IDirUser and IDirGroup) objects
     * @throws PortalException
     */
    public IDirPrincipalList importLDIF(IThingID thingID, IThingID userThingID,
            IPortalFileBean ldifFile, String userObjectClass, String groupObjectClass,
            String userID, String groupID, String firstName, String lastName,
            String email, String password) throws PortalException {
        return m_importHelper.importLDIF(thingID, userThingID, ldifFile, 
                userObjectClass, groupObjectClass, userID, groupID, firstName, 
                lastName, email, password);
    }
    
    // The superclass uninstall steps run first, then the portlet's alias is removed.
    public void doBeforeUninstall(IThingID itemID) throws PortalException {
        
        super.doBeforeUninstall(itemID);
        
        //
        //  Remove associated alias
        //
        IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
        IAliasMechanics am = (IAliasMechanics)mm.getMechanics("alias");
        am.removeAlias("/portlet/wm_xt_sysdirsvc");
    }
    
}
