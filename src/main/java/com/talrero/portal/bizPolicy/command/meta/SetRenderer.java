/*
 * Replaces a thing's "renderer" relation with a single renderer, or removes it when the requested
 * ID is null. handle passes the bean's thing and renderer IDs to setRenderer, which checks update
 * rights, calls execute to rewrite the relation, and then reports an update-properties event with
 * status 1024 after an access failure, 1280 after any other failure and 512 after a change.
 * execute yields a DifferenceMap of old and new renderer, or null when the renderer is already the
 * one requested. The nested bean holds the two IDs between request and handle.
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
 * Command to set the renderer for a portlet.
 */

@Component(
		name = "com.talrero.portal.bizPolicy.command.meta.SetRenderer",
	          service = { ICommand.class },
		immediate = true,
		property = {
			"name:String=setRenderer", 
			"category:String=page",
			"securityRealm:String=securityrealm.command.restricted",
			"axsrft:Boolean=true"
	}
) 

public class SetRenderer extends Command {
	// Per-instance logger keyed to the runtime class; it records only errors raised while
	// reporting a failed run.
	private Logger logger = LoggerFactory.getLogger(getClass());

	/** Command name. */
	public static final String COMMAND_NAME = "setRenderer";
	
	/** Relationship name. */
	public static final String RELATION = "renderer";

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
		return SetRendererBean.class.getName();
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
		// Assumes the bean type named by getCommandBeanClassName; any other bean causes a
		// ClassCastException.
		SetRendererBean bean = (SetRendererBean)commandBean;
		setRenderer(context, bean.getResourceURI(), bean.getRenderer());
		// Always null, in line with the Void return type.
		return null;
	}
	
	
	/**
	 * Executes command
	 * 
	 * @param ctx
	 * @param thingId
	 * @param rendererId
	 * 
	 * @throws BizException
	 */
	public void setRenderer(IContext ctx, IThingID thingId, IThingID rendererId) throws BizException {
		// Remains null in both catch blocks, since the assignment completes only when execute
		// returns, so failure events are fired with a null map.
		DifferenceMap diff = null;
		try {
			// Checked first so that a refused user never reaches the relation changes in execute.
			checkAccess(ctx, thingId, rendererId);
			diff= execute(ctx, thingId, rendererId);
		} catch ( PortalAccessException pae ) {
			try {
				// An error while firing is logged and dropped, keeping the access exception as the
				// one the caller sees.
				fireEvents(ctx, thingId, rendererId, diff, 1024);
			} catch ( Exception ee ) {
				logger.warn(ee.getMessage(), ee);
			}
			// Must stay above the Exception catch; after it, this catch would be unreachable and
			// fail to compile.
			throw new BizException(pae, COMMAND_NAME);
		} catch ( Exception exp ) {
			try {
				// Covers every other failure, for example a PortalException from the relation
				// calls, with status 1280.
				fireEvents(ctx, thingId, rendererId, diff, 1280);
			} catch ( Exception ee ) {
				logger.warn(ee.getMessage(), ee);
			}
			throw new BizException(exp, COMMAND_NAME);
		}
		try {
			// Any non-null map fires the success event; execute returns either null or a map it
			// has just filled, so null is the only no-change signal here.
			if ( diff!=null ) {		// execution executed
				fireEvents(ctx, thingId, rendererId, diff, 512);
			} 
		} catch ( Exception exp ) {
			// The relation is already rewritten at this point, but an event error still surfaces
			// as a BizException.
			throw new BizException(exp, COMMAND_NAME);
		}
	}
	
	
	/**
	 * @param ctx
	 * @param thingId
	 * @param rendererId
	 * @return the changed relation, or null if nothing changed
	 */
	protected DifferenceMap execute(IContext ctx, IThingID thingId, IThingID rendererId) throws PortalException {
		IBasicMechanics bm = (IBasicMechanics)getMechanics(thingId);
		// Only this primary child is compared with the request, so when it matches, other children
		// under "renderer" stay untouched.
		IThingID oldRenderer = bm.getPrimaryRelatedChild(thingId, RELATION);
		
		// Both null, or a non-null request equal to the current renderer, means no change.
		// Example: current R1 and request R1 returns null; current R1 and request R2 continues.
		if ( (rendererId==null && oldRenderer==null) || (rendererId!=null && rendererId.equals(oldRenderer)) ) {
			return null;
		}
		
		// Removes each child the list returns, so the thing ends with no renderer or exactly the
		// requested one.
		IThingIDList renderers = bm.listRelatedChildren(thingId, RELATION, 0, -1);
		for ( int i=0; i<renderers.size(); i++ ) {
			bm.removeRelation(thingId, renderers.getThingID(i), RELATION);
		}
		
		// A null request leaves the relation empty.
		if ( rendererId!=null ) {
			bm.addRelation(thingId, rendererId, RELATION);
		}
		
		DifferenceMap diff = new DifferenceMap();
		// Old to new under "renderer"; switching R1 to R2 records R1 to R2, and clearing records
		// R1 to null.
		diff.put(RELATION, oldRenderer, rendererId);
		return diff;
	}
	
	
	/**
	 * @param ctx
	 * @param thingId
	 * @param rendererId
	 * @throws PortalException
	 * @throws PortalAccessException
	 */
	protected void checkAccess(IContext ctx, IThingID thingId, IThingID rendererId) throws PortalException, PortalAccessException {
		IBasicMechanics bm = (IBasicMechanics)getMechanics(thingId);
		// Not gated by the context traits, and the renderer ID is not checked; the user needs the
		// right to update the thing's properties.
		bm.checkUpdateProperties(thingId, ctx.getUserID());
	}
	
	
	/**
	 * @param ctx
	 * @param thingId
	 * @param rendererId
	 * @param diff
	 * @param status
	 */
	protected void fireEvents(IContext ctx, IThingID thingId, IThingID rendererId, DifferenceMap diff, int status) throws PortalException {
		// When the traits disable events, nothing is reported for any outcome.
		if ( ctx.getTraits().hasEvents() ) {
			// Fetched again from the thing ID, so the call also works from the failure paths where
			// execute did not complete.
			IBasicMechanics bm = (IBasicMechanics)getMechanics(thingId);
			bm.fireUpdatePropertiesEvent(thingId, ctx.getUserID(), status, diff);
		}
	}

	//==========================================================================
	/** Java bean for command. */
	public static class SetRendererBean extends CommandBean {
		private static final long serialVersionUID = -616518676836507463L;

		/** Resource URI property. */
		protected IThingID m_resourceURI;

		/** Renderer id. */
		protected IThingID m_renderer;

		
		/* (non-javadoc)
		 * @see com.talrero.portal.bizPolicy.command.ICommandBean#release()
		 */
		public void release() {
			// Fields are cleared before the parent release, leaving no IDs on a released bean.
			m_resourceURI = null;
			m_renderer = null;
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
		 * @return Returns the renderer.
		 */
		public IThingID getRenderer() {
			return m_renderer;
		}
		/**
		 * @param renderer The renderer to set.
		 */
		public void setRenderer(IThingID renderer) {
			m_renderer = renderer;
		}
	}
}
