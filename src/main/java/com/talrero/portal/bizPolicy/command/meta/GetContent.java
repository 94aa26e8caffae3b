/*
 * Returns a thing's content store for a requested MIME type, registered as the OSGi command
 * getContent in the public security realm. handle passes the bean's URI and MIME type to the
 * public getContent, which requires an IThingID and resolves the thing's IBasicMechanics. It then
 * runs, in order, a view check, a workflow gate, the content lookup and an event step. The
 * resulting IContentStore is the command's return value, and any PortalException is rethrown as a
 * BizException tagged with the command name.
 */
package com.talrero.portal.bizPolicy.command.meta;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.ITraits;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.resources.BizPolicy;
import com.talrero.portal.service.content.IContentStore;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

@Component(
		service = ICommand.class,
		property = {"name:String=getContent", "category:String=basic", "securityRealm:String=securityrealm.command.public"},
		immediate = true
		)
public class GetContent extends Command {
	public static final String GETCONTENT_COMMAND = "getContent";
	
	@Override
	@Activate
	protected void activate(Map<String, Object> config) throws InitializationException 
	{ 
		super.activate(config);
	}
	
	@Override
	@Deactivate
	protected void deactivate() { 
		super.deactivate();
	}
	
	@Override
	public boolean isWebServiceEnabled() throws PortalException {
		return false;
	}
	
	@Override
	protected String getCommandBeanClassName() {
		return GetContentBean.class.getName();
	}
	
	@Override
	public Class<?> getReturnType() {
		return IContentStore.class;
	}
	
	@Override
	public Object handle(IContext context, ICommandBean commandBean)
			throws BizException {
		GetContentBean bean = (GetContentBean)commandBean;
		return getContent(context, bean.getResourceURI(), bean.getMimeType());
	}

	public IContentStore getContent(IContext context, IURI uri, String mimeType) throws BizException
	{
		if (!(uri instanceof IThingID)) {
			throw new BizException(BizPolicy.class,
					"POP.002.0046", new Object[] {uri}, GETCONTENT_COMMAND);
		}
		IThingID thingID = (IThingID)uri;
		try {
			IBasicMechanics basicMechanics = (IBasicMechanics)getMechanics(thingID);
			checkAccess(context, thingID, basicMechanics);
			// A false workflow result makes the command return null instead of content; the base
			// checkWorkflow returns true.
			if (!checkWorkflow(context, thingID, basicMechanics)) {
				return null;
			}
			IContentStore contentStore = getContent(context, thingID, mimeType, basicMechanics);
			fireEvents(context, thingID, contentStore, basicMechanics);
			return contentStore;
		} catch (PortalException pe) {
			throw new BizException(pe, GETCONTENT_COMMAND);
		}
		
	}
	
	protected void checkAccess(IContext context, 
			IThingID thingID, IBasicMechanics basicMechanics) throws PortalException, PortalAccessException {
		
		ITraits traits = context.getTraits();
		if (traits.hasAccess()) {
			// Unlike the other checks among these commands, the view check also receives the
			// context's request-scope attributes.
			basicMechanics.checkView(thingID, context.getUserID(), context.getAttributes(IContext.SCOPE_REQUEST));
		}
	}
	
	protected boolean checkWorkflow(IContext context, 
			IThingID thingID, IBasicMechanics basicMechanics) throws PortalException {
		
		ITraits traits = context.getTraits();
		if (traits.hasWorkflow()) {
		}
		return true;
	}
	
	protected IContentStore getContent(IContext context, 
			IThingID thingID, String mimeType, IBasicMechanics basicMechanics) throws PortalException {
		
		// The MIME type is passed through unchanged, including null when the bean has none set.
		return basicMechanics.getContentStore(thingID, mimeType);
	}
	
	protected void fireEvents(IContext context, IThingID thingID, 
			IContentStore contentStore, IBasicMechanics basicMechanics) throws PortalException {
		
		ITraits traits = context.getTraits();
		// fireEvents receives the store just obtained, so an override can report what was served;
		// it runs only after a lookup that did not throw.
		if (traits.hasEvents()) {
		}
	}
	
}
