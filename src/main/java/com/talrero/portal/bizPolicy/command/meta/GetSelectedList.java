/*
 * Builds a selected-list view of a container for a command bean. handle unpacks the bean's root
 * ID, resource URI, depth and include-items flag, and getSelectedListView does the work: it looks
 * up container mechanics by the root ID, checks list-children access when the traits ask for it,
 * and delegates to execute. Each outcome (success, denied or failed) fires a view event with its
 * own status code when the context's traits enable events. Errors reach the caller as BizException
 * tagged with the command name.
 */
package com.talrero.portal.bizPolicy.command.meta;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.view.ISelectedListView;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * Registered in the public realm under the "container" category.
 */
@Component(
		service = ICommand.class,
		property = {"name:String=getSelectedList", "category:String=container", "securityRealm:String=securityrealm.command.public"},
		immediate = true
		)
public class GetSelectedList extends Command {
	// Passed to every BizException this class throws so the caller can tell which command failed.
	public static final String COMMAND_NAME = "getSelectedList";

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
	protected String getCommandBeanClassName() {
		// Names the bean class that handle casts its commandBean argument to.
		return GetSelectedBean.class.getName();
	}

	@Override
	public Class<?> getReturnType() {
		// Declares the type of the value handle returns, which is the view built by
		// getSelectedListView.
		return ISelectedListView.class;
	}

	@Override
	public Object handle(IContext context, ICommandBean commandBean)
			throws BizException {
		// The bean's fields are passed on unchanged, so an unset depth arrives as 0 and an unset
		// flag as true.
		GetSelectedBean getSelectedBean = (GetSelectedBean)commandBean;
		return getSelectedListView
			(context, 
			 getSelectedBean.getRootID(),
			 getSelectedBean.getResourceURI(),
			 getSelectedBean.getDepth(),
			 getSelectedBean.isIncludeItems());
	}

	// The four-argument form includes items by default.
	public ISelectedListView getSelectedListView(IContext context, IThingID rootID, IURI resourceURI, int depth) throws
			BizException {
		return getSelectedListView(context, rootID, resourceURI, depth, true);
	}
	
	public ISelectedListView getSelectedListView(IContext context, IThingID rootID, IURI resourceURI, int depth,
			boolean includeItems) throws
			BizException {
		// These are declared before both try blocks so the second block and the event calls can
		// still use the mechanics and IDs.
		ISelectedListView list = null;
		IContainerMechanics mechanics = null;
		IThingID resourceID = null;
		
		// Mechanics are looked up by rootID. A resourceURI that is not an IThingID throws
		// ClassCastException, which this catch does not handle.
		try {
			// Only a PortalException from the lookup is wrapped here, and no event is fired,
			// because there are no mechanics yet to fire one on.
			mechanics = (IContainerMechanics) getMechanics(rootID);
			resourceID = (IThingID) resourceURI;
		} catch (PortalException pe) {
			throw new BizException(pe, COMMAND_NAME);
		}

		// The PortalAccessException catch comes before the general catch, so a denial fires the
		// denied event and any other failure fires the failed event.
		try {
			checkAccess(context, rootID, mechanics);
			list = execute(context, mechanics, rootID, resourceID, depth, includeItems);
		} catch (PortalAccessException pae) {
			// The failure event is fired before the exception is rethrown; if firing the event
			// itself fails, that BizException replaces the original one.
			fireDeniedEvent(context, rootID, mechanics);
			throw new BizException(pae, COMMAND_NAME);
		} catch (Exception e) {
			// This also catches runtime exceptions from checkAccess or execute, so every such
			// failure is reported as failed and wrapped.
			fireFailedEvent(context, rootID, mechanics);
			throw new BizException(e, COMMAND_NAME);
		}

		// The success event fires only after the list has been built, and only if no exception
		// occurred.
		fireSuccessEvent(context, rootID, mechanics);
		return list;
	}

	protected ISelectedListView execute(IContext context, IContainerMechanics containerMechanics, IThingID rootID,
			IThingID resourceID, int depth, boolean includeItems) throws PortalException {
		
		// The caller's user ID is passed along with the depth and flag. Being protected, this
		// method lets a subclass change how the view is built.
		return containerMechanics.getSelectedListView(rootID, resourceID, context.getUserID(), depth, includeItems);
	}

	protected void checkAccess(IContext context, IThingID thingId, IContainerMechanics mechanics) throws PortalException {
		
		// When traits turn access checks off, the list is built with no check at all. The check is
		// made against the root, not the resource, and uses request-scope attributes.
		if (context.getTraits().hasAccess()) {
			mechanics.checkListChildren(thingId, context.getUserID(), context.getAttributes(IContext.SCOPE_REQUEST));
		}
	}

	protected void fireSuccessEvent(IContext context, IThingID thingId, IBasicMechanics mechanics) throws BizException { 
		// With events disabled this method does nothing. Otherwise a failure to fire the event
		// becomes a BizException even though the list was already built.
		if (context.getTraits().hasEvents()) {
			try {
				// 512 = success status
				mechanics.fireViewEvent(thingId, context.getUserID(), 512);
			} catch (PortalException pe) {
				throw new BizException(pe, COMMAND_NAME);
			}
		}
	}

	protected void fireFailedEvent(IContext context, IThingID thingId, IBasicMechanics mechanics) throws BizException { 
		if (context.getTraits().hasEvents()) {
			try {
				// 1280 = failed status
				mechanics.fireViewEvent(thingId, context.getUserID(), 1280);
			} catch (PortalException pe) {
				throw new BizException(pe, COMMAND_NAME);
			}
		}
	}

	protected void fireDeniedEvent(IContext context, IThingID thingId, IBasicMechanics mechanics) throws BizException { 
		if (context.getTraits().hasEvents()) {
			try {
				// 1024 = denied status
				mechanics.fireViewEvent(thingId, context.getUserID(), 1024);
			} catch (PortalException pe) {
				throw new BizException(pe, COMMAND_NAME);
			}
		}
	}

	// depth defaults to 0 and includeItems to true; release restores those defaults so a pooled
	// bean starts out the same as a new one.
	public static class GetSelectedBean extends CommandBean {

		private static final long serialVersionUID = 4304632078261938086L;
		
		protected IURI m_resourceURI;
		protected IThingID m_rootID;
		protected int m_depth;
		/**
		 * Starts as true, the same value release restores, so a new bean and a released one agree.
		 */
		protected boolean m_includeItems = true;
		
		/* (non-Javadoc)
		 * @see com.talrero.portal.bizPolicy.command.impl.CommandBean#release()
		 */
		public void release() {
			// The fields are cleared before super.release so that no URI or ID from an earlier
			// request stays in the bean.
			m_resourceURI = null;
			m_rootID = null;
			m_depth = 0;
			m_includeItems = true;
			super.release();
		}
		
		public IURI getResourceURI() {
			return m_resourceURI;
		}
		
		public void setResourceURI(IURI resourceURI) {
			m_resourceURI = resourceURI;
		}
	
		public IThingID getRootID() {
			return m_rootID;
		}
	
		public void setRootID(IThingID rootID) {
			m_rootID = rootID;
		}
	
		public int getDepth() {
			return m_depth;
		}
	
		public void setDepth(int depth) {
			m_depth = depth;
		}

		public boolean isIncludeItems() {
			return m_includeItems;
		}

		public void setIncludeItems(boolean includeItems) {
			m_includeItems = includeItems;
		}
	}
}
