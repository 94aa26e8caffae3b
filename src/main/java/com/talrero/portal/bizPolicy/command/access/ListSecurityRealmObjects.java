/*
 * Lists the things that belong to a security realm as views sorted by name, as a command
 * registered under listSecurityRealmObjects that returns an IListView. handle passes the realm ID
 * from its bean to listSecurityRealmObjects. That method checks access on the realm's
 * IAccessMechanics, asks them for the member thing IDs and turns each ID into a view through that
 * item's own mechanics. Any PortalException is rethrown as a BizException tagged with the command
 * name.
 */
package com.talrero.portal.bizPolicy.command.access;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.ITraits;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.access.IAccessMechanics;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.view.IViewableMechanics;
import com.talrero.portal.service.meta2.access.RightSet;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.view.IListView;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.service.view.impl.SimpleListView;
import com.talrero.portal.system.init.InitializationException;

import java.util.Comparator;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component( 
	  service = ICommand.class, 
	  property = {
	      "name:String="+ListSecurityRealmObjects.LIST_SECURITY_REALM_OBJECTS,
	      "category:String=access",
	      "securityRealm:String=securityrealm.command.restricted"
	 
	  },
	  immediate = true  
	)
public class ListSecurityRealmObjects extends Command {
	public static final String LIST_SECURITY_REALM_OBJECTS = "listSecurityRealmObjects";
	

  @Activate 
  @Override
  protected void activate(Map<String, Object> config) throws InitializationException {
    super.activate(config);
  }

  @Deactivate 
  @Override
  protected void deactivate() {
    super.deactivate();
  }

	@Override
  protected String getCommandBeanClassName() {
		return ListSecurityRealmObjectsBean.class.getName();
	}

	@Override
  public Class<?> getReturnType() {
		return IListView.class;
	}

	@Override
  public Object handle(IContext context, ICommandBean commandBean) throws BizException {
		ListSecurityRealmObjectsBean bean = (ListSecurityRealmObjectsBean) commandBean;
		return listSecurityRealmObjects(context, bean.getSecurityRealmID());
	}

	public IListView<IView> listSecurityRealmObjects(IContext context, IThingID policyID) throws BizException {
		IListView<IView> result;
		try {
			// The realm's mechanics must implement IAccessMechanics, and the access check runs
			// before any member is listed, so a refused caller sees no IDs.
			IAccessMechanics accessMechanics = (IAccessMechanics) this.getMechanics(policyID);
			this.checkAccess(context, policyID, accessMechanics);
			
			// Based on the policyID, get ThingIds
			IThingIDList list = accessMechanics.listSecurityRealmObjects(policyID);
			result = new SimpleListView<IView>();
			// Items whose mechanics are not IViewableMechanics are skipped, so the result can hold
			// fewer views than the list has IDs; three IDs with one non-viewable item give two
			// views.
			for (int i = 0; i < list.size(); i++) {
				IThingID itemID = list.getThingID(i);
        IMechanics mech = getMechanics(itemID);
				if (mech instanceof IViewableMechanics) {
					IViewableMechanics viewMech = (IViewableMechanics) mech;
					IView view = viewMech.view(itemID);	
					result.add(view);
				}
			}
			// Sort by Thing Name
      Comparator<IView> compareItem = new ThingNameComparator();
			// Sorting runs once, after all views are added, so the order returned by the access
			// mechanics is not kept.
			result.sort(compareItem);
			
		} catch (PortalException e) {
			throw new BizException(e, LIST_SECURITY_REALM_OBJECTS);
		}
		
		return result;
	}

	
	protected void checkAccess(IContext context, IThingID policyID, IAccessMechanics accessMechanics) throws PortalException, PortalAccessException {
		ITraits traits = context.getTraits();
		if (traits.hasAccess()) {
			// Runs only when access checking is on in the traits, and the rights are checked
			// against the realm ID, not against the member items.
			accessMechanics.checkAccessEx(policyID, context.getUserID(), new RightSet(new int[]{6, 0}));
		}
	}
	
  // Orders views by their "name" property with String.compareTo, so the ordering is case-sensitive
  // and by character code.
  private static class ThingNameComparator implements Comparator<IView> {
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    @Override
    public int compare(IView view1, IView view2) {
      try {
        return ((String) view1.getProperty("name")).compareTo((String) view2.getProperty("name"));
      } catch (Exception e) {
        logger.error(e.getMessage(), e);
      }

      return 0;
    }
  }


}
