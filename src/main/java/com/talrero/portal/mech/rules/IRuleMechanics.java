package com.talrero.portal.mech.rules;

import com.talrero.portal.PortalException;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.view.IListView;
import com.talrero.portal.system.IURI;

import java.util.Collection;

/**
 * private methods used by PortalRules
 * 
 * 
 */
public interface IRuleMechanics extends IBasicMechanics
{
    /*
    * This is a method to extract target from orig text attribute in Rule.
    */
    public IURI getTargetURI(IThingID ruleID)
        throws PortalException;

    /*
    * This is a method to return first match after processing all the rules.
    */
    public IThingID getRuleForUser(IThingID userID, IThingID ruleFolderID)
        throws PortalException;

    /*
     * This is a method to return all matching rules after processing all the rules.
     */
    public Collection<IThingID> getAllMatchingRulesForUser(IThingID userID, IThingID ruleFolderID)
        throws PortalException;

    /*
    * This is a method to return first match after processing all the rules.
    */
    public IThingID getRuleResultForUser(IThingID userID, IThingID ruleFolderID)
        throws PortalException;

    /*
     * This is a method to pure match from db
     */
    public boolean evaluateQuery(IThingID queryID, IThingID userID);

    /*
     * This is a method to retrieve all Rules belongs to ruleFolderID
     */
    public IListView<IRuleView> getOrderedRules(IThingID ruleFolderID)
        throws PortalException;

}
