/*
 * Returns lists of subscription IDs through stored procedures, each read by
 * ResultSetUtil.basicPagedThingList with a start index, an end index and the procedure's
 * parameters. Only one getResourceSubscriptions overload takes a caller-supplied range; the others
 * pass 0 and -1. The group variants also pass the current user's locale language as a parameter.
 */
package com.talrero.portal.service.meta2.subscription.impl;

import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.impl.MetaComponent;
import com.talrero.portal.service.meta2.subscription.ISubscriptionList;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.meta2.util.ResultSetUtil;
import com.talrero.portal.system.PortalSystem;

public class SubscriptionList extends MetaComponent implements ISubscriptionList {
	public IThingIDList getSubscriberSubscriptions(IThingID sbrID) throws MetaException {
		return ResultSetUtil.basicPagedThingList(0, -1, new Object[] { sbrID.getDbID() }, "spSub_SbrSub_list", mc);
	}

	public IThingIDList getSubscriberOwnerSubscriptions(IThingID sbrID) throws MetaException {
		// Uses the same procedure as getSubscriberSubscriptions, with an extra parameter fixed at
		// 1.
		return ResultSetUtil.basicPagedThingList(0, -1, new Object[] { sbrID.getDbID(), new Integer(1) },
				"spSub_SbrSub_list", mc);
	}

	public IThingIDList getResourceSubscriptions(IThingID resourceID, int startIndex, int endIndex)
			throws MetaException {
		return ResultSetUtil.basicPagedThingList(startIndex, endIndex, new Object[] { resourceID.getDbID() },
				"spSub_EvSrcSub_list", mc);
	}

	public IThingIDList getResourceSubscriptions(IThingID resourceID) throws MetaException {
		return ResultSetUtil.basicPagedThingList(0, -1, new Object[] { resourceID.getDbID() }, "spSub_EvSrcSub_list",
				mc);
	}

	public IThingIDList getSubscriberSubscriptionsForSource(IThingID sbrID, IThingID resourceID)
			throws MetaException {
		return ResultSetUtil.basicPagedThingList(0, -1, new Object[] { sbrID.getDbID(), resourceID.getDbID() },
				"spSub_SbrSrcSub_list", mc);
	}

	public IThingIDList getGroupSubscriberSubscriptionsForResource(IThingID ownerID, IThingID sbrID,
			IThingID resourceID) throws MetaException {
		IGlobalProvider gp = PortalSystem.getComponentProvider(IGlobalProvider.class);
		String lang = gp.getUserLocale().getLanguage();
		// A null subscriber or resource is sent as SQL null rather than as a database ID.
		return ResultSetUtil.basicPagedThingList(0, -1, new Object[] { ownerID.getDbID(), lang,
				sbrID == null ? null : sbrID.getDbID(), resourceID == null ? null : resourceID.getDbID() },
				"spSub_GroupOwner_list", mc);
	}

	public IThingIDList getGroupOwnerSubscriptions(IThingID owner_thingId) throws MetaException {
		IGlobalProvider gp = PortalSystem.getComponentProvider(IGlobalProvider.class);
		String lang = gp.getUserLocale().getLanguage();
		// Calls the same procedure as the method above, but with only the owner ID and language.
		return ResultSetUtil.basicPagedThingList(0, -1, new Object[] { owner_thingId.getDbID(), lang },
				"spSub_GroupOwner_list", mc);
	}
}
