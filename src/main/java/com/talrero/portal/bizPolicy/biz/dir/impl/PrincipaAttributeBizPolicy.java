package com.talrero.portal.bizPolicy.biz.dir.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.IBizPolicy;
import com.talrero.portal.bizPolicy.biz.dir.IPrincipalAttributeBizPolicy;
import com.talrero.portal.bizPolicy.biz.view.impl.ViewablePolicy;
import com.talrero.portal.bizPolicy.command.dir.GetAllAttributes;
import com.talrero.portal.bizPolicy.command.dir.GetAttribute;
import com.talrero.portal.bizPolicy.command.dir.GetAttributeNames;
import com.talrero.portal.bizPolicy.command.dir.GetAttributeTitles;
import com.talrero.portal.bizPolicy.command.dir.GetAttributes;
import com.talrero.portal.bizPolicy.command.dir.GetTypedAttribute;
import com.talrero.portal.bizPolicy.command.dir.GetTypedAttributes;
import com.talrero.portal.bizPolicy.command.dir.ModifyPrincipal;
import com.talrero.portal.bizPolicy.command.dir.ModifyPrincipalEx;
import com.talrero.portal.bizPolicy.command.dir.ModifyRole;
import com.talrero.portal.service.dir.impl.typed.TypedAttribute;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.init.InitializationException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * Default Implementation of IPrincipalAttributeBizPolicy
 * @see IPrincipalAttributeBizPolicy
 */
@Component(service = {IPrincipalAttributeBizPolicy.class, IBizPolicy.class}, 
		property = {"name:String=principalAttribute", "category:String=dir",},
		immediate = true)
public class PrincipaAttributeBizPolicy 
	extends ViewablePolicy
	implements IPrincipalAttributeBizPolicy {

	// Declarative Services creates this component through the public no-argument constructor; it
	// has no state of its own to set up.
	public PrincipaAttributeBizPolicy()
	{
	}

	// Runs when the component is activated, with the component properties
	// (name=principalAttribute, category=dir) in config. It must call the superclass so the base
	// policy is initialized before any command is looked up.
	@Activate
	protected void activate(Map<String,Object> config) throws InitializationException
	{
		super.activate(config);
	}
	
	// Hands shutdown to the superclass so the base policy can release what it set up in activate.
	@Deactivate
	protected void deactivate()
	{
		super.deactivate();
	}
	
	/**
	 * Calls GetAllAttributes.getAllAttributes.
	 * @param context IContext
	 * @param principalURI user, group or role of the caller
	 * @return Map where key is the attribute name as a String, value is a String or a List (if multi-value)
	 * @throws BizException
	 */
	public Map<String, Object> getAllAttributes(IContext context, IURI principalURI )
		throws BizException
	{
		// Commands are looked up by string key. The cast only holds if the command registered
		// under that key is a GetAllAttributes, and a mismatch surfaces as a ClassCastException
		// here. Every method below follows this same look-up-then-cast pattern.
		GetAllAttributes getAllAttributes = (GetAllAttributes) getCommand(context, "getAllAttributes" );
		return getAllAttributes.getAllAttributes(context,principalURI);
	}

	/**
	 * Calls GetAttributes.getAttributes.
	 * @param context IContext
	 * @param principalURI user, group or role of the caller
	 * @param principalAttributeProviderID the provider ID for the attribute set
	 * @return Map where key is the attribute name as a String, value is a String or a List (if multi-value)
	 * @throws BizException
	 */
	
	public Map<String, Object> getAttributes(IContext context, IURI principalURI, IThingID principalAttributeProviderID )
		throws BizException
	{
		GetAttributes getAttributes = (GetAttributes) getCommand(context, "getAttributes" );
		return getAttributes.getAttributes(context,principalURI,principalAttributeProviderID);
	}

	/**
	 * Calls GetAttribute.getAttribute.
	 * @param context IContext
	 * @param principalURI user, group or role of the caller
	 * @param principalAttributeProviderID the attribute set provider ID
	 * @param attrName the name of the attribute
	 * @return the attribute value
	 * @throws PortalException
	 */
	public Object getAttribute(IContext context, IURI principalURI, IThingID principalAttributeProviderID, String attrName  )
		throws PortalException
	{
		GetAttribute getAttribute = (GetAttribute) getCommand(context, "getAttribute" );
		// Checked failures from the command propagate as PortalException, not BizException, unlike
		// the map-returning getters.
		return getAttribute.getAttribute(context,principalURI,principalAttributeProviderID,attrName);
	}
	
	/**
	 * Calls GetTypedAttributes.getTypedAttributes.
	 * @param context IContext
	 * @param principalURI user, group or role of the caller
	 * @param principalAttributeProviderID the attribute set provider ID
	 * @return Map where key is the attribute name, value is the typed attribute
	 * @throws BizException
	 */
	public Map<String, TypedAttribute> getTypedAttributes(IContext context, IURI principalURI, IThingID principalAttributeProviderID  )
		throws BizException
	{
		GetTypedAttributes getAttributes = (GetTypedAttributes) getCommand(context, "getTypedAttributes" );
		return getAttributes.getTypedAttributes(context,principalURI,principalAttributeProviderID);
	}

	/**
	 * Calls GetTypedAttribute.getTypedAttribute.
	 * @param context IContext
	 * @param principalURI user, group or role of the caller
	 * @param principalAttributeProviderID the attribute set provider ID
	 * @param attrName the name of the attribute
	 * @return the typed attribute
	 * @throws PortalException
	 */
	public TypedAttribute getTypedAttribute(IContext context, IURI principalURI, IThingID principalAttributeProviderID, String attrName  )
		throws PortalException
	{
		GetTypedAttribute getAttribute = (GetTypedAttribute) getCommand(context, "getTypedAttribute" );
		// The command's result is cast to TypedAttribute, so any other runtime type fails here
		// with a ClassCastException rather than inside the command.
		return (TypedAttribute) getAttribute.getTypedAttribute(context,principalURI,principalAttributeProviderID,attrName);
	}

	/**
	 * Calls ModifyPrincipal.modifyPrincipal.
	 * @param context IContext
	 * @param principalURI user or group to be modified
	 * @param principalAttributeProviderID the attribute set provider ID
	 * @param attrName the name of the attribute
	 * @param attrValue the new attribute value
	 * @throws PortalException
	 */
	public void modifyPrincipal(IContext context, IURI principalURI, IThingID principalAttributeProviderID, String attrName, Object attrValue )
		throws PortalException
	{
		ModifyPrincipal modifyPrincipal = (ModifyPrincipal) getCommand(context, "modifyPrincipal" );
		// Changes a single attribute. Use modifyPrincipalEx to pass several attributes in one
		// call.
		modifyPrincipal.modifyPrincipal(context,principalURI,principalAttributeProviderID,attrName,attrValue);
	}
	
	/**
	 * Calls ModifyPrincipalEx.modifyPrincipalEx.
	 * @param context IContext
	 * @param principalURI user or group to be modified
	 * @param principalAttributeProviderID the attribute set provider ID
	 * @param attrMap Map of attributes to modify
	 * @throws PortalException
	 */
	public void modifyPrincipalEx(IContext context, IURI principalURI, IThingID principalAttributeProviderID, Map<String,?> attrMap)
	   throws PortalException {
		ModifyPrincipalEx modifyPrincipal = (ModifyPrincipalEx) getCommand(context, "modifyPrincipalEx" );
		modifyPrincipal.modifyPrincipalEx(context,principalURI,principalAttributeProviderID,attrMap);
	}

	/**
	 * Calls ModifyRole.modifyRole.
	 * @param context IContext
	 * @param principalURI role to be modified
	 * @param roleProviderID the role provider ID
	 * @param roleProps Map of properties to change
	 * @throws BizException
	 */
	public void modifyRole(IContext context, IURI principalURI, IThingID roleProviderID, Map<String,?> roleProps )
		throws BizException
	{
		ModifyRole modifyRole = (ModifyRole) getCommand(context, "modifyRole" );
		// Roles go through their own command with a role provider ID. modifyPrincipal is
		// documented for users and groups only.
		modifyRole.modifyRole(context,principalURI,roleProviderID,roleProps);
	}

	/**
	 * Calls GetAttributeNames.getAttributeNames.
	 * @param context IContext
	 * @param principalURI user or group name of the caller
	 * @param principalAttributeProviderID the identity governing the set of attributes
	 * @return String collection of attribute names
	 * @throws PortalException
	 */
	public List<String> getAttributeNames(IContext context, IURI principalURI, IThingID principalAttributeProviderID)
		throws PortalException
	{
		GetAttributeNames getAttributeNames = (GetAttributeNames) getCommand(context, "getAttributeNames" );
		return getAttributeNames.getAttributeNames(context, principalURI, principalAttributeProviderID);
	}

	/**
	 * Calls GetAttributeTitles.getAttributeTitles.
	 * @param context IContext
	 * @param principalURI user or group name of the caller
	 * @param principalAttributeProviderID the identity governing the set of attributes
	 * @param locale the currently selected locale of the user
	 * @return String collection of attribute titles
	 * @throws PortalException
	 */
	public List<String> getAttributeTitles(IContext context, IURI principalURI, IThingID principalAttributeProviderID, Locale locale)
		throws PortalException
	{
		GetAttributeTitles getAttributeTitles = (GetAttributeTitles) getCommand(context, "getAttributeTitles" );
		// The locale is passed through unchanged, so the titles follow whatever locale the caller
		// supplies.
		return getAttributeTitles.getAttributeTitles(context, principalURI, principalAttributeProviderID, locale);
	}
	

	/**
	 * Overridden to provide web service commands added here.
	 * @param context IContext
	 * @return Collection of IService instances accessible via the web services API
	 * @throws PortalException a problem occurred
	 */
	public Collection getWebServiceCommands(IContext context)
			throws PortalException
	{
		// A new ArrayList is built on every call, so callers and subclasses can add or remove
		// entries without affecting later calls. The base "view" command always comes first.
		Collection commands = new ArrayList();
		// add commands from base class
		commands.add(getCommand(context,"view"));
		// add specializations on top of the base commands
		commands.add(getCommand(context,"getAllAttributes"));
		commands.add(getCommand(context,"getAttributes"));
		commands.add(getCommand(context,"getAttribute"));
		// The modify commands are exposed too, so the web services API can both read and write
		// attributes.
		commands.add(getCommand(context,"modifyPrincipal"));
		commands.add(getCommand(context,"modifyPrincipalEx"));
		commands.add(getCommand(context,"modifyRole"));
		commands.add(getCommand(context,"getAttributeNames"));
		commands.add(getCommand(context,"getAttributeTitles"));
		// Every key here must match a key used by the methods above. A method left off this list
		// is not reachable through the web services API.
		commands.add(getCommand(context,"getTypedAttribute"));
		commands.add(getCommand(context,"getTypedAttributes"));

		return commands;
	}
}
