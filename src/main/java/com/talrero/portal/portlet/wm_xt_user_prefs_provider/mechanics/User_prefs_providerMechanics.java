/*
 * Creates per-principal attribute providers that serve preferences, and builds views of things,
 * with or without one user's access rights. The base mechanics calls newInstance with a thing ID
 * to get a new PreferencesAttributeProvider for it. Both view methods wrap the URI in a ThingView
 * only when it is an IThingID and return null otherwise. The two-argument form also asks the
 * "access" mechanics for the user's rights on that thing and stores them in the view.
 * allowSelfModification returns true for every principal.
 */
package com.talrero.portal.portlet.wm_xt_user_prefs_provider.mechanics;

import com.talrero.portal.PortalException;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.access.IAccessMechanics;
import com.talrero.portal.mech.dir.IPrincipalAttributeMechanics;
import com.talrero.portal.mech.dir.provider.PrincipalAttrProviderMechanics;
import com.talrero.portal.portlet.wm_xt_user_prefs_provider.provider.PreferencesAttributeProvider;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IPrincipalAttributeProvider;
import com.talrero.portal.service.meta2.access.IRightSet;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.view.impl.ThingView;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * Principal attribute provider mechanics that creates a <code>PreferencesAttributeProvider</code>
 * for the <code>Preferences</code> of a Principal.
 * 
 * @see PreferencesAttributeProvider
 * @see IPrincipalAttributeMechanics
 * @see IPrincipalAttributeProvider
 */
@Component(
	service={IPrincipalAttributeMechanics.class,IMechanics.class},
	property={"name:String=wm_xt_user_prefs_provider","category:String=wm_xt_user_prefs_provider"},
	immediate = true
)
public class User_prefs_providerMechanics extends PrincipalAttrProviderMechanics{

	@Activate
	@Override
	protected void activate(Map<String,Object> config) throws InitializationException {
		super.activate(config);
	}

	@Deactivate
	@Override
	protected void deactivate() {
		super.deactivate();
	}
	
	@Override
	protected IPrincipalAttributeProvider newInstance(
		IThingID thingID) throws PortalException {
		// A new provider is built on every call; nothing here caches providers per thing ID.
		return new PreferencesAttributeProvider(thingID);
	}
	
	//-------------------------------------------------------------------------------------
	// views of things, optionally carrying the rights of the given user
	//-------------------------------------------------------------------------------------
	public IView view(IURI itemId) throws PortalException {
		ThingView view = null;
		if(itemId instanceof IThingID) {
			IThingID thingId = (IThingID)itemId;
			view = new ThingView(thingId);
		}
		// Any URI that is not an IThingID, null included, yields null rather than an exception, so
		// callers must check the result.
		return view;
	}


	public IView view(IURI itemId, IThingID userId) throws PortalException {
		ThingView view = null;
		if(itemId instanceof IThingID) {
			IThingID thingId = (IThingID)itemId;

			// The access mechanics is fetched from the manager by name on every call, and the cast
			// assumes it implements IAccessMechanics.
			IAccessMechanics access = (IAccessMechanics)getManager().getMechanics("access");
			IRightSet rights = access.getAccessEx(thingId,userId);

			// The rights set is packed into an int by toInt, the next constructor arguments take
			// fixed values, and userId is recorded last so the view carries whose rights it holds.
			view = new ThingView(thingId,rights.toInt(),0,false,null,0,userId);
		}
		return view;
	}
	
	@Override
	protected boolean allowSelfModification(IDirPrincipal dirPrincipal) throws PortalException {
		// The principal passed in is not inspected; the answer is true in every case.
		return true;
	}
}
