/*
 * Backs the edit form for a rule-based role provider: it exposes the property names a role of this
 * kind carries and pushes edited values back through the portal command framework. updateRule
 * takes the bean's current properties, drops the name, runs an updateProperties command against
 * the role's implementation ID and then points the controller at the finish URL.
 */
package com.talrero.portal.portlet.wm_ruleroleprovider;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.ICommandManager;
import com.talrero.portal.bizPolicy.command.meta.UpdatePropertiesBean;
import com.talrero.portal.service.dir.impl.role.RoleProviderPortletBean;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.PortalSystem;

import java.util.HashMap;
import java.util.Map;

public class Ruleroleprovider extends RoleProviderPortletBean 
{
	public static final String PROPERTY_NAME 							= "name";
	public static final String PROPERTY_DESCRIPTION 					= "description";
	public static final String PROPERTY_PARENTID 						= "parentID";
	public static final String PROPERTY_TARGETURI 						= "targetURI";
	public static final String PROPERTY_DOANDQUERY 						= "doAndQuery";
	public static final String PROPERTY_USERDNEXPRESSION 				= "userDnExpression";
	public static final String PROPERTY_DOMAINNAMEEXPRESSION 			= "domainNameExpression";
	public static final String PROPERTY_GROUPDNEXPRESSION 				= "groupDnExpression";
	public static final String PROPERTY_USERATTRIBUTEEXPRESSIONS 		= "userAttributeExpressions";
	public static final String PROPERTY_REQUESTHEADEREXPRESSIONS 		= "requestHeaderExpressions";
	public static final String PROPERTY_PARENTRESOURCEID 				= "parentResourceID";
	public static final String PROPERTY_RESOURCETYPE 					= "resourceType";
	public static final String PROPERTY_RESOURCEPROPERTY 				= "resourceProperty";

	/**
	 * Property names handed out by getRolePropertyNames; name, description and parentID are not
	 * among them, so those three are left out of this role type's property list.
	 */
	public static final String[] ALL_PROPS = new String[] {
		PROPERTY_TARGETURI, 						
		PROPERTY_DOANDQUERY, 						
		PROPERTY_USERDNEXPRESSION, 				
		PROPERTY_DOMAINNAMEEXPRESSION, 			
		PROPERTY_GROUPDNEXPRESSION, 				
		PROPERTY_USERATTRIBUTEEXPRESSIONS, 		
		PROPERTY_REQUESTHEADEREXPRESSIONS, 		
		PROPERTY_PARENTRESOURCEID, 				
		PROPERTY_RESOURCETYPE, 					
		PROPERTY_RESOURCEPROPERTY, 				
	};

  
	public void updateRule()
	throws PortalException
	{
		IThingID		implementationID	= this.getImplementationID();

		// Get manager & create command
		ICommandManager	manager				= PortalSystem.getComponentProvider(ICommandManager.class);
		// The command is looked up by name for the implementation ID, so it acts on that resource
		// rather than on the portlet; the bean it creates is later cast to UpdatePropertiesBean,
		// which this command must produce.
		ICommand		command				= manager.getCommand(getPortletContext(), "updateProperties", implementationID);
		
		// Remove name property before creating the command bean
		Map<String,Object>	properties			= new HashMap<String,Object>(this.getProperties());
		// The map is a copy, so removing name leaves the bean's own properties untouched, and the
		// update never writes the name.
		properties.remove(PROPERTY_NAME);

		// set context and properties in command bean
		ICommandBean	commandBean		= command.createBean(getPortletContext(), properties);
		
		// Set URI for resource being modified
		((UpdatePropertiesBean)commandBean).setResourceURI(implementationID);

		// Perform command
		command.handle(getPortletContext(), commandBean);
		
		// redirect
		this.getControllerBean().setReturnUrl(this.getFinishUrl());
	}

	
	/**
	 * Supplies ALL_PROPS, the ten property names, whenever the base class asks for this role
	 * type's property names.
	 */
	protected String[] getRolePropertyNames()
	{
		return ALL_PROPS;
	}
}
