/*
 * Controls access to things: it holds an int access model and answers an actor's rights on a thing
 * as a right set, a boolean, or one result per list entry. The ACEs and security realm behind
 * those answers are changed through setAces, removeAces and the setSecurityRealm overloads, and
 * read back through getAcl and getAclView.
 */
package com.talrero.portal.service.meta2;

import com.talrero.portal.service.meta2.access.IAce;
import com.talrero.portal.service.meta2.access.IAcl;
import com.talrero.portal.service.meta2.access.IRightSet;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;

import java.util.Collection;
import java.util.HashMap;

public interface IAccessService extends IMetaComponent
{
	/**
	 * The three int models that setAccessModel takes and getAccessModel returns, with MODEL_UNSET
	 * as 0.
	 */
	public static final int MODEL_UNSET = 0;
	public static final int MODEL_PERMISSIVE = 1;
	public static final int MODEL_RESTRICTIVE = 2;
	
    IRightSet getAllRights();

    void setAccessModel(int model)
                    throws MetaException;

    int getAccessModel()
                    throws MetaException;

    // This simply shows the ACE rights without making
    // RESTRICTED mode assumptions made by the getAccess function.
    // Note that this returns rights instead of taking the rights
    // as a boolean as checkAccess would do.
    IRightSet getDelegatable(IThingID thingId, IThingID actorId,
                    IRightSet rights)
                    throws MetaException;

    IRightSet getAccess(IThingID thingID, IThingID actorID,
                    IRightSet desiredRights)
                    throws MetaException;

    boolean checkAccess(IThingID thingID, IThingID userID,
                    IRightSet desiredRights)
                    throws MetaException;

    /**
     * Returns a boolean array for a whole IThingIDList in one call, and getAccessList likewise
     * returns an IRightSet array for a list, instead of one checkAccess or getAccess call per
     * thing.
     */
    boolean[]  filterList( IThingIDList list, IThingID userID,
                    IRightSet desiredRights)
                    throws MetaException;

    IRightSet[] getAccessList(IThingIDList list, IThingID actorID)
                    throws MetaException;
   
    void setAces(IThingID thingID, Collection<IAce> aces, boolean replace)
                    throws MetaException;

    void removeAces(IThingID thingID, Collection<IAce> aces, boolean isInherit)
                    throws MetaException;

    void setSecurityRealm(IThingID thingID, IThingID secID, boolean inherit)
                    throws MetaException;

    /**
     * This overload adds an updateChildren flag to the three-argument form, and
     * removeSecurityRealm has its own removeChildren flag.
     */
    void setSecurityRealm(IThingID thingID, IThingID secID, boolean inherit, boolean updateChildren)
                    throws MetaException;

    void removeSecurityRealm(IThingID thingID, boolean removeChildren)
                    throws MetaException;

    IThingID getSecurityRealm(IThingID thingID)
                    throws MetaException;

    IThingIDList listSecurityRealmObjects(IThingID secID)
                    throws MetaException;

    /**
     * Because the result is a HashMap keyed by IThingID, it holds at most one IAce per principal;
     * getAclView returns an IAcl instead.
     */
    HashMap<IThingID,IAce> getAcl(IThingID thingID)
                    throws MetaException;
    
    IAcl getAclView(IThingID thingID)
                    throws MetaException;
    
    /**
     * Unlike the other methods here it declares no MetaException; its IAce result fits the
     * collections that setAces and removeAces take.
     */
    IAce newAce(IThingID who, IRightSet allow, IRightSet deny, IRightSet move);
}
