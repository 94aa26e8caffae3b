/*
 * Drives a multi-page wizard whose state lives in the base bean's string properties: principal
 * type, directory, role name and provider, created role ID and the auto-role CSV lists. start
 * picks the first page from the principal type, and onNext maps each page to the one after it.
 * onNext also calls createRole when leaving the role type page, and createRole stores the new
 * role's ID for getCurrentRole, finish and cancelCreateRole to read back. finish or cancel clears
 * the flow path and sets a return URL. updateUser and updateGroup finish first, then add the
 * principal named by the "newPrincipalURI" property to its configured auto roles.
 */
package com.talrero.portal.portlet.wm_dircreateprincipal;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.dir.IDirServiceBizPolicy;
import com.talrero.portal.framework.portlet.beans.JspWizardPortletBean;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirRole;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.dir.IRoleProvider;
import com.talrero.portal.service.dir.IRoleSystem;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.util.DynamicExpressionTools;

import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

/*
Wizard for creating a user, group or role.

Users and groups go through the directory selection (skipped when only one
directory service is available) and then to their properties page.
Roles go through the role type selection; the role is created when leaving
that page and its properties page follows, unless it is a static role.
*/
public class Dircreateprincipal extends JspWizardPortletBean
{
    /* (non-Javadoc)
     * @see com.talrero.portal.framework.portlet.beans.JspWizardPortletBean#start()
     */
    @Override
    public void start() throws PortalException
    {
    	super.start();
    	
    	// A missing or empty principal type skips the branch below and leaves whatever layout the
    	// base start produced.
    	String pt = getPrincipalType();
    	if (!StringTools.isEmpty(pt))
    	{
            if ("user".equals(pt) || "group".equals(pt)) 
                getControllerBean().setLayout(LAYOUT_DIRECTORY);
            else if ("role".equals(pt)) 
                getControllerBean().setLayout(LAYOUT_ROLE_TYPE);
    	}
    	
    	// The layout is read after the branch above, so a principal type of "user" or "group"
    	// reaches the single-directory check below in the same call.
    	String layout = super.getLayout();

        if (LAYOUT_DIRECTORY.equals(layout))
        {
            IContext ctx = this.getPortletContext();
            IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
            // With a null list or more than one directory, the directory page stays current so the
            // user chooses one.
            IThingIDList directoryIDs = dirSystem.getDirectoryServices(ctx.getUserID(), true);
            // with a single directory service there is nothing to choose
            if (directoryIDs != null && directoryIDs.size() == 1)
            {
            	// The directory's ID is stored as a string property, which getDirServiceID later
            	// turns back into a thing ID; for example, one directory and type "user" lands
            	// directly on the user properties page.
            	setDirectory(directoryIDs.getThingID(0).toString());
                
                if ("user".equals(pt))
                    getControllerBean().setLayout(LAYOUT_USER_PROPS);
                else if ("group".equals(pt))
                    getControllerBean().setLayout(LAYOUT_GROUP_PROPS);
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see com.talrero.portal.framework.portlet.beans.JspWizardPortletBean#next()
     */
    @Override
    public void next() throws PortalException
    {
        super.next();
        
        // m_skipRoleProps is set only by createRole, and only for a static role; when it is TRUE
        // the flow finishes right after the base step instead of showing the role properties page.
        if (m_skipRoleProps != null && m_skipRoleProps.booleanValue())
            finish();
    }
    
    /**
     * Returns the name of the next layout from the current layout and principal type; for example,
     * layout "directory" with type "group" returns "groupProps". Any combination not matched
     * below, including an unknown principal type, returns the principal type page.
     */
    protected String onNext() throws PortalException
    {
        String layout = getLayout();
        
        if (LAYOUT_PRINCIPAL_TYPE.equals(layout))
        {
            String pt = getPrincipalType();
            if ("user".equals(pt) || "group".equals(pt)) // if a user or group, prompt for directory
                return LAYOUT_DIRECTORY;
            else if ("role".equals(pt)) // if a role, display screen for choosing the role type
                return LAYOUT_ROLE_TYPE;
        }
        
        if (LAYOUT_DIRECTORY.equals(layout))
        {
            String pt = getPrincipalType();
            if ("user".equals(pt))
                return LAYOUT_USER_PROPS;
            else if ("group".equals(pt))
                return LAYOUT_GROUP_PROPS;
        }

        if (LAYOUT_ROLE_TYPE.equals(layout))
        {
            // The role is created in the directory before its properties page is shown, which is
            // why cancelCreateRole must delete it; an exception from createRole propagates and no
            // next layout is returned.
            createRole();
            return LAYOUT_ROLE_PROPS;
        }

        return LAYOUT_PRINCIPAL_TYPE;
    }
    
    /* (non-Javadoc)
     * @see com.talrero.portal.framework.portlet.beans.JspWizardPortletBean#hasCancel()
     */
    @Override
    public boolean hasCancel() throws PortalException
    {
        // The first page offers no cancel, whatever the base class would allow.
        if (LAYOUT_PRINCIPAL_TYPE.equals(getLayout()))
            return false;

        return super.hasCancel();
    }
    
    /**
     * Entire flow completed and principal has been created, so just return.
     * @throws PortalException
     */
    public void finish() throws PortalException
    {
        // With a finish URL, the role from createRole is preferred as the expression context, else
        // the principal named by "newPrincipalURI"; without one, the layout is reset to null
        // instead of redirecting.
        setFlowPath(null); // clear the controller
        String finishURL = getFinishUrl();
        if (!StringTools.isEmpty(finishURL))
        {
        	IDirPrincipal dirPrincipal = getCurrentRole();
        	if (dirPrincipal == null)
        		dirPrincipal = getNewPrincipal();
            // Placeholders in the finish URL are expanded against the chosen principal, so the
            // return address can point at the object just created.
            finishURL = evalDynamicExpression(finishURL, dirPrincipal);
        	getControllerBean().setReturnUrl(finishURL);
        }
        else
            getControllerBean().setLayout(null);
    }
    
    /**
     * Flow cancelled - just return
     * @throws PortalException
     */
    public void cancel() throws PortalException
    {
        setFlowPath(null); //  clear the controller
        // Cancel does not undo anything already created; cancelCreateRole deletes the role before
        // calling this.
        getControllerBean().setReturnUrl(getCancelUrl());
    }
    
    @Override
    public void release()
    {
        // Both fields are cleared so the next use of the bean starts without the previous flow's
        // cached directory ID or static-role flag.
        super.release();
        m_dirServiceID = null;
        m_skipRoleProps = null;
    }
    
    public void setPrincipalType(String value) { setProperty(PROPERTY_PRINCIPALTYPE, value); }
    /**
     * A missing property and an empty string both come back as null, so callers test only for
     * null; each property getter below follows the same pattern.
     */
    public String getPrincipalType()
    	throws PortalException
    {
    	String strValue = getPropertyAsString(PROPERTY_PRINCIPALTYPE, null);
    	if (StringTools.isEmpty(strValue))
            return null;

        return strValue;
    }
    
    public void setDirectory(String value) { setProperty(PROPERTY_DIRECTORY, value); }
    public String getDirectory()
    	throws PortalException
    {
    	String strValue = getPropertyAsString(PROPERTY_DIRECTORY, null);
    	if (StringTools.isEmpty(strValue))
            return null;

        return strValue;
    }
    
    public void setRoleName(String value) { setProperty(PROPERTY_ROLENAME, value); }
    public String getRoleName()
    	throws PortalException
    {
    	String strValue = getPropertyAsString(PROPERTY_ROLENAME, null);
    	if (StringTools.isEmpty(strValue))
            return null;

        return strValue;
    }

    public void setRoleProvider(String value) { setProperty(PROPERTY_ROLEPROVIDER, value); }
    public String getRoleProvider()
    	throws PortalException
    {
    	String strValue = getPropertyAsString(PROPERTY_ROLEPROVIDER, null);
    	if (StringTools.isEmpty(strValue))
            return null;

        return strValue;
    }

    public void setRoleID(String value) { setProperty(PROPERTY_ROLEID, value); }
    public String getRoleID()
    	throws PortalException
    {
    	String strValue = getPropertyAsString(PROPERTY_ROLEID, null);
    	if (StringTools.isEmpty(strValue))
            return null;

        return strValue;
    }

    public void setAutoRolesForUser(String value) { setProperty(PROPERTY_AUTOROLESFORUSER, value); }
    public String getAutoRolesForUser()
    	throws PortalException
    {
    	String strValue = getPropertyAsString(PROPERTY_AUTOROLESFORUSER, null);
    	if (StringTools.isEmpty(strValue))
            return null;

        return strValue;
    }
    
    public void setAutoRolesForGroup(String value) { setProperty(PROPERTY_AUTOROLESFORGROUP, value); }
    public String getAutoRolesForGroup()
    	throws PortalException
    {
    	String strValue = getPropertyAsString(PROPERTY_AUTOROLESFORGROUP, null);
    	if (StringTools.isEmpty(strValue))
            return null;

        return strValue;
    }
    
    public void setAutoRolesForRole(String value) { setProperty(PROPERTY_AUTOROLESFORROLE, value); }
    public String getAutoRolesForRole()
    	throws PortalException
    {
    	String strValue = getPropertyAsString(PROPERTY_AUTOROLESFORROLE, null);
    	if (StringTools.isEmpty(strValue))
            return null;

        return strValue;
    }

        
    public void createRole()
        throws PortalException
    {
        // The role name is validated before anything is resolved or created, so an invalid name
        // leaves the directory unchanged.
        super.validateProperty(PROPERTY_ROLENAME);

        String roleName = getRoleName();
        String roleProviderURI = getRoleProvider();
        IThingID roleProviderID = (IThingID)PortalSystem.getPortalSystem().acquireURI(roleProviderURI);

        // Only the name is passed as an attribute; other role settings are left for the role
        // properties page.
        Map<String, Object> attrMap = new HashMap<String, Object>();
        attrMap.put("name",    roleName);

        IContext context = this.getPortletContext();
        IBizPolicyManager bizPolicyManager = PortalSystem.getComponentProvider(IBizPolicyManager.class);
        IDirServiceBizPolicy dirServiceBizPolicy = (IDirServiceBizPolicy)bizPolicyManager.getBizPolicy("directoryservice");
        // 2 is the principal type for roles
        IDirRole dirRole = (IDirRole)dirServiceBizPolicy.createPrincipal(context, roleProviderID, 2, roleName, attrMap);

        // The role ID is kept as a string property; getCurrentRole converts it back to a thing ID
        // when finish or cancelCreateRole needs the role.
        setRoleID(dirRole.getThingID().toString());
        
        String rolesForRole = getAutoRolesForRole();
        // Roles get their auto roles as soon as they are created, whereas users and groups get
        // theirs in updateUser or updateGroup after finish.
        this.addAutoRoles(rolesForRole, dirRole);
        
        // static roles skip the role properties page
        String xType = dirRole.getThingID().getMetaContext().getXTypeService().getXTypeName(dirRole.getDirectoryServiceThingID().getXTypeID());
        if ("wm_xt_staticrole".equals(xType))
        	m_skipRoleProps = Boolean.TRUE;
    }
    
    /**
     * Finishes the flow and adds the new user to its automatic roles.
     * 
     * @throws PortalException
     */
    public void updateUser() throws PortalException
    {
    	// finish runs first, so the flow path is cleared and the return URL set before roles are
    	// added; an exception while adding roles is raised after that.
    	finish();
        addAutoRolesForUserGroup(true);
    }

    /**
     * Deletes the role created in createRole() and cancels the flow.
     * 
     * @throws PortalException
     */
    public void cancelCreateRole() throws PortalException
    {
    	// Depends on the role ID stored by createRole; the deletion goes through the same
    	// "directoryservice" policy, by the role's URI, before the flow is cancelled.
    	IDirRole dirRole = this.getCurrentRole();

        IBizPolicyManager bizPolicyManager = PortalSystem.getComponentProvider(IBizPolicyManager.class);
        IDirServiceBizPolicy dirServiceBizPolicy = (IDirServiceBizPolicy)bizPolicyManager.getBizPolicy("directoryservice");
        dirServiceBizPolicy.deletePrincipal(this.getPortletContext(), dirRole.getURI());
    	
    	cancel();
    }
    
    public void updateGroup() throws PortalException
    {
    	finish();
        addAutoRolesForUserGroup(false);
    }

    public IDirRole getCurrentRole()
        throws PortalException
    {
        String roleID = getRoleID();
        // Turns the stored role ID string back into a thing ID, which the role system maps to the
        // role object.
        IThingID thingID = (IThingID)PortalSystem.getPortalSystem().acquireURI(roleID);

        IRoleSystem roleSystem = getRoleSystem();
        IDirRole dirRole = roleSystem.getRoleFromThing(thingID);
        
        return dirRole;
    }

    public IRoleProvider getRoleProvider(IDirRole dirRole)
        throws PortalException
    {
        IRoleSystem roleSystem = getRoleSystem();
        // Resolves the role's provider through the role system from the provider ID the role
        // carries.
        IRoleProvider roleProvider = roleSystem.getRoleProviderFromThing(dirRole.getRoleProviderID());
        
        return roleProvider;
    }

    public IThingID getDirServiceID()
        throws PortalException
    {
        // Resolved lazily and cached; if the directory property does not resolve to an IThingID
        // the field stays null and each later call tries again.
        if (m_dirServiceID == null)
        {
            String id = getPropertyAsString(PROPERTY_DIRECTORY);
            IURI uri = PortalSystem.getPortalSystem().acquireURI(id);
            
            if (uri instanceof IThingID)
                m_dirServiceID = (IThingID)uri;
        }
        
        return m_dirServiceID;
    }
    
    private void addAutoRolesForUserGroup(boolean isUserFlow) throws PortalException
    {
        // If "newPrincipalURI" does not resolve to a URI, no auto roles are added and nothing is
        // reported.
        IDirPrincipal dirPrincipal = getNewPrincipal();
        if (dirPrincipal != null)
        {
            String rolesCSV = isUserFlow ? getAutoRolesForUser() : getAutoRolesForGroup();
			addAutoRoles(rolesCSV, dirPrincipal);
        }
    }

    private IDirPrincipal getNewPrincipal()
        throws PortalException
    {
    	// Read by its literal name rather than through one of the PROPERTY constants below.
    	String uri = this.getPropertyAsString("newPrincipalURI");
    	IURI u = PortalSystem.getPortalSystem().acquireURI(uri);
    	if (u != null)
    	{
            IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
            return (IDirPrincipal)dirSystem.lookup(u);
    	}
    	else
    		return null;
    }

    
	private void addAutoRoles(String rolesCSV, IDirPrincipal dirPrincipal) throws PortalException 
	{
		// A null or empty CSV returns before any component or policy lookup.
		if (StringTools.isEmpty(rolesCSV))
		    return;
    
        IBizPolicyManager bizPolicyManager = PortalSystem.getComponentProvider(IBizPolicyManager.class);
        IDirServiceBizPolicy dirServiceBizPolicy = (IDirServiceBizPolicy)bizPolicyManager.getBizPolicy("directoryservice");
        
	    // Each CSV entry is handled on its own; for example "r1,r2" yields two entries, each
	    // acquired as a URI, looked up as a role and then joined by the principal.
	    String[] roleArray = StringTools.getArrayFromCsvString(rolesCSV);
	    for (int i = 0; i < roleArray.length; i++)
	    {
	        String roleURI = roleArray[i];
	        IURI autoRoleURI = PortalSystem.getPortalSystem().acquireURI(roleURI);
	       
	        // look up the role to get its directory URI
	        IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
	        IDirRole autoRole = (IDirRole)dirSystem.lookup(autoRoleURI);

	    	// Membership is recorded between directory URIs of the principal and the role, not
	    	// between their thing IDs.
	    	dirServiceBizPolicy.addPrincipalToRole(this.getPortletContext(), dirPrincipal.getDirectoryURI(), autoRole.getDirectoryURI());
	    }		
	}

	private IRoleSystem getRoleSystem()
    {
        IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
        return dirSystem.getRoleSystem();
    }
	
    private String evalDynamicExpression(String value, IDirPrincipal dirPrincipal)
        throws PortalException
    {
    	try
    	{
	        // The writer collects the evaluated text; 256 is only its starting capacity and it
	        // grows as needed.
	        StringWriter writer = new StringWriter(256);
	        DynamicExpressionTools.evaluate(value, writer, dirPrincipal,
	        		this.getPortletThingID(), this.getPortletContext(), this.getRequest());
	        return writer.toString();
    	}
    	catch (IOException ioe)
    	{
    		// IOException is wrapped so callers of finish deal only with PortalException.
    		throw new PortalException(ioe);
    	}
    }

    /**
     * Keys of the bean properties read and written through setProperty and getPropertyAsString.
     */
    public static final String PROPERTY_PRINCIPALTYPE = "principalType";
    public static final String PROPERTY_DIRECTORY = "directory";
    public static final String PROPERTY_ROLENAME = "roleName";
    public static final String PROPERTY_ROLEPROVIDER = "roleProvider";
    public static final String PROPERTY_ROLEID = "roleID";
    
    /**
     * Layout names returned by onNext and passed to setLayout; "principalType" and "directory"
     * share their strings with the property keys above but are used as page names.
     */
    protected static final String LAYOUT_PRINCIPAL_TYPE = "principalType";
    protected static final String LAYOUT_DIRECTORY     = "directory";
    protected static final String LAYOUT_GROUP_PROPS   = "groupProps";
    protected static final String LAYOUT_USER_PROPS    = "userProps";
    protected static final String LAYOUT_ROLE_TYPE     = "roleType";
    protected static final String LAYOUT_ROLE_PROPS    = "roleProps";
    
    public static final String PROPERTY_AUTOROLESFORUSER  = "autoRolesForUser";   // CSV of role URIs to add each new user to.
    public static final String PROPERTY_AUTOROLESFORGROUP = "autoRolesForGroup";  // CSV of role URIs to add each new group to.
    public static final String PROPERTY_AUTOROLESFORROLE  = "autoRolesForRole";   // CSV of role URIs to add each new role to.

    private static final long serialVersionUID = 9179590586042592900L;

    /**
     * Cache filled by getDirServiceID and cleared by release.
     */
    protected IThingID m_dirServiceID = null;
    
    /**
     * Null and FALSE both mean the role properties page is shown; only createRole sets TRUE, and
     * release resets it.
     */
    protected Boolean m_skipRoleProps = null;
    
}
