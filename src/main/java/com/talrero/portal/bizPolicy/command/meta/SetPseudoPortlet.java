/*
 * Replaces a thing's "portlet.pseudo" relation with one target, or clears it when the target is
 * null. handle unpacks the bean and calls setPseudoPortlet, which runs the access check, then
 * execute to rewrite the relation, and then reports an update-properties event whose status shows
 * how the run ended: 1024 after an access failure, 1280 after any other failure, 512 after a
 * change. execute returns a DifferenceMap of old and new target, or null when nothing changed, and
 * that result decides whether the success event fires. The nested bean carries the thing and
 * target IDs from the request to handle.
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
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.obj.DifferenceMap;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Command to set the pseudo-portlet for a page.
 */

@Component(
		name = "com.talrero.portal.bizPolicy.command.meta.SetPseudoPortlet",
	          service = { ICommand.class },
		immediate = true,
		property = {
			"name:String=setPseudoPortlet", 
			"category:String=page",
			"securityRealm:String=securityrealm.command.restricted",
			"axsrft:Boolean=true"
	}
) 

public class SetPseudoPortlet extends Command {
	// Built per instance from getClass(), so a subclass logs under its own class name; it is used
	// only when reporting a failed run itself fails.
	private Logger logger = LoggerFactory.getLogger(getClass());

	/** Command name. */
	public static final String COMMAND_NAME = "setPseudoPortlet";
	
	/** Relationship name. */
	public static final String RELATION = "portlet.pseudo";

	/**
	 *  This activate is invoked by declarative services.
	 */
	@Override
    @Activate
	protected void activate(Map<String,Object> config) throws InitializationException{
	    super.activate(config);
	}

	/**
	 *  This deact is invoked by declarative services.
	 */
	@Override
    @Deactivate
	protected void deactivate(){
	    super.deactivate();
	}

	/* (non-javadoc)
	 * @see com.talrero.portal.bizPolicy.command.impl.Command#getCommandBeanClassName()
	 */
	@Override
	protected String getCommandBeanClassName() {
		return SetPseudoPortletBean.class.getName();
	}
	
	
	/* (non-javadoc)
	 * @see com.talrero.portal.bizPolicy.command.ICommand#getReturnType()
	 */
	@Override
	public Class<?> getReturnType() {
		return Void.TYPE;
	}
	
		
	/* (non-javadoc)
	 * @see com.talrero.portal.bizPolicy.command.ICommand#handle(com.talrero.portal.bizPolicy.IContext, com.talrero.portal.bizPolicy.command.ICommandBean)
	 */
	@Override
	public Object handle(IContext context, ICommandBean commandBean) throws BizException {
		// The cast relies on the bean having been built from getCommandBeanClassName; any other
		// bean type fails here with a ClassCastException.
		SetPseudoPortletBean bean = (SetPseudoPortletBean)commandBean;
		setPseudoPortlet(context, bean.getResourceURI(), bean.getPseudoPortlet());
		// Always null, matching the Void return type.
		return null;
	}
	
	
	/**
	 * Executes command
	 * 
	 * @param ctx
	 * @param thingId
	 * @param portletId
	 * 
	 * @throws BizException
	 */
	public void setPseudoPortlet(IContext ctx, IThingID thingId, IThingID portletId) throws BizException {
		// Still null inside both catch blocks, because the assignment happens only after execute
		// returns; failure events therefore carry a null difference map.
		DifferenceMap diff = null;
		try {
			// Access is checked before execute, so a refused user leaves the relation untouched.
			checkAccess(ctx, thingId, portletId);
			diff= execute(ctx, thingId, portletId);
		} catch ( PortalAccessException pae ) {
			try {
				// Event errors are only logged, so the access exception, not the event error, is
				// what reaches the caller.
				fireEvents(ctx, thingId, portletId, diff, 1024);
			} catch ( Exception ee ) {
				logger.warn(ee.getMessage(), ee);
			}
			// This catch must stay ahead of the Exception catch; placed after it, it would be
			// unreachable and the class would not compile.
			throw new BizException(pae, COMMAND_NAME);
		} catch ( Exception exp ) {
			try {
				// Any other failure, such as a PortalException from getMechanics or a relation
				// call, is reported the same way with status 1280.
				fireEvents(ctx, thingId, portletId, diff, 1280);
			} catch ( Exception ee ) {
				logger.warn(ee.getMessage(), ee);
			}
			throw new BizException(exp, COMMAND_NAME);
		}
		try {
			// A null or empty map means execute found the target already in place, so no success
			// event is sent.
			if ( diff!=null 
					&& diff.size()>0 ) {		// execution executed
				fireEvents(ctx, thingId, portletId, diff, 512);
			} 
		} catch ( Exception exp ) {
			// Unlike the failure paths, an event error here is not swallowed: the relation has
			// already changed, yet the caller still gets a BizException.
			throw new BizException(exp, COMMAND_NAME);
		}
	}
	
	
	/**
	 * @param ctx
	 * @param thingId
	 * @param portletId
	 * @return the changed relation, or null if nothing changed
	 */
	protected DifferenceMap execute(IContext ctx, IThingID thingId, IThingID portletId) throws PortalException {
		IBasicMechanics bm = (IBasicMechanics)getMechanics(thingId);
		// Only the primary child is compared with the request; when it already matches, any other
		// children under the relation are left as they are.
		IThingID oldPortlet = bm.getPrimaryRelatedChild(thingId, RELATION);
		
		// Null-safe equality: both null, or a non-null request equal to the current child, counts
		// as no change. Example: current P1 and request P1 returns null; current P1 and request
		// null goes on to clear.
		if ( (portletId==null && oldPortlet==null) || (portletId!=null && portletId.equals(oldPortlet)) ) {
			return null;
		}
		
		// Each child the list returns is removed, not just the primary one, so afterwards at most
		// the new target remains.
		IThingIDList renderers = bm.listRelatedChildren(thingId, RELATION, 0, -1);
		for ( int i=0; i<renderers.size(); i++ ) {
			bm.removeRelation(thingId, renderers.getThingID(i), RELATION);
		}
		
		// With a null request the relation is only cleared.
		if ( portletId!=null ) {
			bm.addRelation(thingId, portletId, RELATION);
		}
		
		DifferenceMap diff = new DifferenceMap();
		// Records old to new under the relation name; replacing P1 with P2 gives one entry
		// "portlet.pseudo": P1 to P2, and a clear gives P1 to null.
		diff.put(RELATION, oldPortlet, portletId);
		return diff;
	}
	
	
	/**
	 * @param ctx
	 * @param thingId
	 * @param portletId
	 * @throws PortalException
	 * @throws PortalAccessException
	 */
	protected void checkAccess(IContext ctx, IThingID thingId, IThingID portletId) throws PortalException, PortalAccessException {
		IBasicMechanics bm = (IBasicMechanics)getMechanics(thingId);
		// Runs without consulting the context traits, and the portlet ID plays no part; the right
		// to update the thing's properties is what gates this command.
		bm.checkUpdateProperties(thingId, ctx.getUserID());
	}
	
	
	/**
	 * @param ctx
	 * @param thingId
	 * @param portletId
	 * @param diff
	 * @param status
	 */
	protected void fireEvents(IContext ctx, IThingID thingId, IThingID portletId, DifferenceMap diff, int status) throws PortalException {
		// With events turned off in the traits, no status is reported on success or on failure.
		if ( ctx.getTraits().hasEvents() ) {
			// Mechanics are looked up again from the thing ID, so this works from the catch blocks
			// too, where execute never returned a map.
			IBasicMechanics bm = (IBasicMechanics)getMechanics(thingId);
			bm.fireUpdatePropertiesEvent(thingId, ctx.getUserID(), status, diff);
		}
	}

	//==========================================================================
	/** Java bean for command. */
	public static class SetPseudoPortletBean extends CommandBean {
		private static final long serialVersionUID = -222515249124694400L;

		/** Resource URI property. */
		protected IThingID m_resourceURI;

		/** Pseudo portlet id. */
		protected IThingID m_pseudoPortlet;

		
		/* (non-javadoc)
		 * @see com.talrero.portal.bizPolicy.command.ICommandBean#release()
		 */
		public void release() {
			// Both IDs are cleared before super.release(), so a released bean keeps no thing IDs.
			m_resourceURI = null;
			m_pseudoPortlet = null;
			super.release();
		}

		/**
		 * @return Returns the resourceURI.
		 */
		public IThingID getResourceURI() {
			return m_resourceURI;
		}
		/**
		 * @param resourceURI The resourceURI to set.
		 */
		public void setResourceURI(IThingID resourceURI) {
			m_resourceURI = resourceURI;
		}
		/**
		 * @return Returns the pseudoPortlet.
		 */
		public IThingID getPseudoPortlet() {
			return m_pseudoPortlet;
		}
		/**
		 * @param pseudoPortlet The pseudoPortlet to set.
		 */
		public void setPseudoPortlet(IThingID pseudoPortlet) {
			m_pseudoPortlet = pseudoPortlet;
		}
	}
}
