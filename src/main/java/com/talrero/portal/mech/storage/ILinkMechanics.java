package com.talrero.portal.mech.storage;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.meta2.thing.IThingID;

/**
 * This interface describes the mechanics for managing ILink objects.
 */

public interface ILinkMechanics 
   extends IBasicMechanics
{
   /**
    * This method inspects the ILink object and computes the appropriate
    * URL value.
    *
    * @param from the thingID of the link that will be used to compute
    * the URL
    * @param ifAnyAssetToThisRoot an optional IThingID of an
    * IServer that may have been established for a server-specific ILink
    *
    * @return a fully resolved URL value for this ILink
    */
   public String getURL(IThingID from, IThingID ifAnyAssetToThisRoot)
   throws PortalException;

}
