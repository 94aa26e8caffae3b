/*
 * Returns a thing's parent ID after checking that the user holds a right on that parent. handle
 * reads the URI from a GetParentBean and calls getParent. getParent resolves the IBasicMechanics
 * for the resource and reads the parent through the thing. When a parent exists, it runs
 * checkAccess against the parent rather than the child. Any PortalException becomes a BizException
 * tagged getParent.
 */
package com.talrero.portal.bizPolicy.command.meta;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.service.meta2.access.RightSet;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;

public class GetParent extends Command {
    public static final String COMMAND_NAME = "getParent";

    protected String getCommandBeanClassName() {
        return GetParentBean.class.getName();
    }

    public Class<?> getReturnType() {
        return IThingID.class;
    }

    public Object handle(IContext context, ICommandBean commandBean) throws BizException {
        GetParentBean bean = (GetParentBean)commandBean;
        return getParent(context, bean.getResourceURI());
    }

    public IThingID getParent(IContext context, IURI resource) throws BizException {
		try {
			IBasicMechanics mechanics = (IBasicMechanics)getMechanics(resource);
			IThingID resourceID = (IThingID)resource;
			IThingID parentID = resourceID.getThing().getParentID();
			// A thing with no parent skips the access check, and the command returns null.
			if (parentID != null)
				checkAccess(context, mechanics, parentID);
			return parentID;
		} catch (PortalException exp) {
			throw new BizException(exp, COMMAND_NAME);
		}
	}

	protected void checkAccess(IContext context, 
			IBasicMechanics basicMechanics, IThingID parentID) throws PortalException {
		
		if (context.getTraits().hasAccess()) {
			// The check targets the parent ID with a RightSet built from the single value shown.
			// Its result, if any, is not used, so only a thrown exception stops the command.
			basicMechanics.checkAccessEx(parentID, context.getUserID(), new RightSet(new int[] {0}));
		}
	}

}
