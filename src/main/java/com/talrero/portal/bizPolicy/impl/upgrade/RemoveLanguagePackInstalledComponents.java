/*
 * Deletes language-pack install artifacts when run as an initializer. The children of two install
 * folders are all removed through removeAllChildren, while in the dccb install folder only
 * children matching the patterns in dccbToRemove are removed. Each folder is handled only when its
 * alias resolves to an IThingID and its mechanics is a container. Each item is deleted through its
 * own biz policy, and only when that policy is an IBasicPolicy. A PortalException stops the run as
 * an InitializationException; items deleted before it stay deleted.
 */
package com.talrero.portal.bizPolicy.impl.upgrade;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.IBizPolicy;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.meta.IBasicPolicy;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.service.meta2.access.RightSet;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.meta2.view.IThingListView;
import com.talrero.portal.service.meta2.view.IThingView;
import com.talrero.portal.service.view.impl.BasePagingCookie;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.IInitializable;
import com.talrero.portal.system.init.InitializationException;

import java.util.Locale;

public class RemoveLanguagePackInstalledComponents implements IInitializable {
	
	/**
	 * Passed to matchChildren as regular expressions, so "." matches any character:
	 * "wm_bootstrap_de.dccb" fits the second pattern.
	 */
	private String[] dccbToRemove = new String[] {
		"wm_basetypes_.*.dccb",
		"wm_bootstrap_.*.dccb"
	};
	
	@Override
	public void init(IComponentData data, String phase) throws InitializationException {
		try {
			IContext context = ContextFactory.acquireAdminContext();
		
			// remove *.lp
			IURI lpFolder = PortalSystem.getPortalSystem().acquireURI("folder.install.lp");
			// instanceof is false for null too, so an alias that resolves to nothing or to a
			// non-thing URI just skips this step.
			if (lpFolder instanceof IThingID) {
				removeAllChildren(context, lpFolder);
			}
			
			// remove war_lp
			IURI warLpFolder = PortalSystem.getPortalSystem().acquireURI("folder.install.war_lp");
			if (warLpFolder instanceof IThingID) {
				removeAllChildren(context, warLpFolder);
			}
			
			// remove dccbs
			IURI dccbFolder = PortalSystem.getPortalSystem().acquireURI("folder.install.dccb");
			if (dccbFolder instanceof IThingID) {
				IBizPolicyManager manager = PortalSystem.getComponentProvider(IBizPolicyManager.class);
		        IMechanicsManager mechMgr = PortalSystem.getComponentProvider(IMechanicsManager.class);
		        IGlobalProvider globalProvider = PortalSystem.getComponentProvider(IGlobalProvider.class);
		        // The system locale is handed to matchChildren for matching the names.
		        Locale systemLocale = globalProvider.getPortalSystemLocale();
		        
		        IMechanics mechanics = mechMgr.getMechanics(dccbFolder);
		        // If the dccb folder is not a container, no dccb is removed and no error is
		        // raised.
		        if (mechanics instanceof IContainerMechanics) {
		        	IContainerMechanics containerMech = (IContainerMechanics)mechanics;
		        	
		        	for (String regex : dccbToRemove) {
		        		IThingIDList matchChildren = containerMech.matchChildren((IThingID)dccbFolder, regex, systemLocale);
			        	// A null match list means nothing to delete for that pattern.
			        	if (matchChildren != null) {
			        		for (int i = 0; i < matchChildren.size(); i++) {
			        			IThingID thingID = matchChildren.getThingID(i);
			        			IBizPolicy bizPolicy = manager.getBizPolicy(thingID);
			        			// Items whose policy is not an IBasicPolicy are left in place.
			        			if (bizPolicy instanceof IBasicPolicy) {
			        				((IBasicPolicy)bizPolicy).delete(context, thingID);
			        			}
			        		}
			        	}
		        	}
		        	 
		        }
		        
			}
		} catch (PortalException e) {
			throw new InitializationException(e);
		}
	}

	protected void removeAllChildren(IContext context, IURI lpFolder) throws PortalException {
		IBizPolicyManager manager = PortalSystem.getComponentProvider(IBizPolicyManager.class);
        IMechanicsManager mechanicsManager = PortalSystem.getComponentProvider(IMechanicsManager.class);
        IMechanics mech = mechanicsManager.getMechanics(lpFolder);
        if (mech instanceof IContainerMechanics) {
        	IContainerMechanics containerMech = (IContainerMechanics)mech;
        	
        	// Start 1 with end and page size at Integer.MAX_VALUE asks for every child in a single
        	// page, so no further paging calls are made.
        	BasePagingCookie cookie = new BasePagingCookie();
        	cookie.setStart(1);
        	cookie.setEnd(Integer.MAX_VALUE);
        	cookie.setPageSize(Integer.MAX_VALUE);
        	cookie.setOrder("ascending");
        	
        	// Children are listed as the admin context's user, with the argument values passed
        	// unchanged.
        	IThingListView listChildren = ((IThingListView) containerMech.listChildren((IThingID)lpFolder,context.getUserID(), cookie, 3, new RightSet(new int[]{ 0 })));
        	// Deletion runs over the view already fetched, so removing items does not change what
        	// the loop visits.
        	for (int i = 0; i < listChildren.size(); i++) {
        		IThingView view = listChildren.getThingView(i);
        		IThingID thingID = view.getThingID();
        		IBizPolicy bizPolicy = manager.getBizPolicy(thingID);
        		if (bizPolicy instanceof IBasicPolicy) {
        			((IBasicPolicy)bizPolicy).delete(context, thingID);
        		}
        	}
        }
	}

	@Override
	public void shutdown() {
		//nothing
	}

}
