package com.talrero.portal.service.meta2.subscription.impl;

import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.service.meta2.IMetaComponent;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.impl.MetaContext;
import com.talrero.portal.service.meta2.subscription.ICriterion;
import com.talrero.portal.service.meta2.subscription.ISubscriber;
import com.talrero.portal.service.meta2.subscription.ISubscription;
import com.talrero.portal.service.meta2.subscription.ISubscriptionService;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.meta2.util.Atomic;
import com.talrero.portal.service.meta2.util.ResultSetUtil;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.portal.system.osgi.OsgiServiceComponentData;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;

/**
 * Registered both as the subscription service and as a meta component, and activated immediately
 * so that the meta context learns of it without waiting for a consumer.
 */
@Component(service = {ISubscriptionService.class, IMetaComponent.class}, 
    property= {"name:String=Subscription Service", "metaContext:String=default"}, immediate=true)
public class SubscriptionService extends SubscriptionList implements ISubscriptionService {
    private Logger logger = LoggingUtils.getLogger("notifications", getClass());
    private static final String CRIT_INFO_DELIMITER = " ";

    // Binds only the meta context whose name property is "default". Every database call here goes
    // through that context's workers.
    @Reference(target = "(name=default)")
    protected void bindMetaContext(IMetaContext metaContext) {
        if (logger.isTraceEnabled()) {
            logger.trace("Bound IMetaContext(name=default)");
        }
        setMetaContext(metaContext);
    }

    protected void unbindMetaContext(IMetaContext metaContext) {
        if (logger.isTraceEnabled()) {
            logger.trace("Unbound IMetaContext(name=default)");
        }
        // After unbind the context is null. Any later call that reaches mc or getMetaContext()
        // fails until a context is bound again.
        setMetaContext(null);
    }

    // Registers this service on the bound context before init, so the context can hand it out. The
    // cast assumes the bound context is a MetaContext.
    @Activate
    @Override
    protected void activate(Map<String, Object> config) throws InitializationException {
        if (logger.isInfoEnabled()) {
            logger.info("Activating service");
        }
        
        ((MetaContext)getMetaContext()).setSubscriptionService(this);
        OsgiServiceComponentData data = new OsgiServiceComponentData(config, null, this);
        init(data, "services");
    }

    // Clears the context's reference before shutdown, so no new work is routed to a service that
    // is stopping.
    @Deactivate
    @Override
    protected void deactivate() {
        if (logger.isInfoEnabled()) {
            logger.info("Deactivating service");
        }
        
        ((MetaContext)getMetaContext()).setSubscriptionService(null);
        shutdown();
    }

    /**
     * Subscribe to a resource and (if specified) criteria list. If criteriaIDs is null, the application criteria
     * for the source's type are used.
     * 
     * @param subscriberID - ThingID of the thing that will be subscribed
     *        (user/usergroup)
     * @param deliveryModes - delivery modes of the subscriber
     * @param sourceID - ThingID of the thing that will be
     *        subscribed to (folder/typeview/etc.)
     * @param criteriaIDs List of IThingIDs that contain criteria
     * @throws MetaException
     */
    public IThingID subscribe(IThingID subscriberID, int deliveryModes, IThingID sourceID, IThingIDList criteriaIDs)
            throws MetaException {
        // Non-recursive form. The subscription covers the source only, not its children.
        return subscribe(subscriberID, deliveryModes, sourceID, criteriaIDs, false);
    }
    
    /**
     * Subscribe to a resource and (if specified) criteria list. If criteriaIDs is null, the application criteria
     * for the source's type are used.
     * 
     * @param subscriberID - ThingID of the thing that will be subscribed
     *        (user/usergroup)
     * @param deliveryModes - delivery modes of the subscriber
     * @param sourceID - ThingID of the thing that will be
     *        subscribed to (folder/typeview/etc.)
     * @param criteriaIDs List of IThingIDs that contain criteria
     * @param isRecursive True if the subscription is for the current folder and all children, false otherwise
     * @throws MetaException
     */
    @Override
    public IThingID subscribe(IThingID subscriberID, int deliveryModes, IThingID sourceID, IThingIDList criteriaIDs, boolean isRecursive)
            throws MetaException {
        // A null list means the stored application criteria for the source's type are used. An
        // empty list is passed through as given, with no lookup.
        IThingIDList appCritIDs = criteriaIDs;
        if (appCritIDs == null) {
            appCritIDs = getAppCriteria(sourceID.getXTypeID());
        }
        ISubscriber subscriber = new Subscriber(subscriberID, deliveryModes);
        Subscription sub = new Subscription(subscriber, sourceID, appCritIDs);
        sub.setRecursive(isRecursive);
        return sub.add(this.mc);
    }

    /**
     * Subscribe to a resource and (if specified) criteria list. 
     * NOTE: The criteriaIDs should already exist in the DB at time of passing in.
     * 
     * @param ownerID - ThingID of the owner thing
     * @param groupID - ThingID of the thing that will be subscribed
     *        (user/usergroup)
     * @param deliveryModes - delivery modes of the subscriber
     * @param sourceID - ThingID of the thing that will be
     *        subscribed to (image/virtualfolder/etc.)
     * @param criteriaIDs List of IThingIDs that contain predefined application criteria
     * @param isRecursive - True if subscriptions apply to children of the resource as well
     * @throws MetaException
     */
    @Override
    public IThingID subscribe(IThingID ownerID, IThingID groupID, int deliveryModes, IThingID sourceID, IThingIDList criteriaIDs, 
                boolean isRecursive) throws MetaException {
        // The owner is set apart from the subscriber, so a group can be subscribed under a
        // different owning thing. The criteria are used as given, with no fallback when null.
        ISubscriber subscriber = new Subscriber(groupID, deliveryModes);
        Subscription sub = new Subscription(subscriber, sourceID, criteriaIDs);
        sub.setOwner(ownerID);
        sub.setRecursive(isRecursive);
        return sub.add(this.mc);
    }
    
    /**
     * Subscribe to a resource and (if specified) criteria list. 
     * NOTE: The criteriaIDs should already exist in the DB at time of passing in.
     * 
     * @param ownerID - ThingID of the owner thing
     * @param groupID - ThingID of the thing that will be subscribed
     *        (user/usergroup)
     * @param deliveryModes - delivery modes of the subscriber
     * @param sourceID - ThingID of the thing that will be
     *        subscribed to (folder/typeview/etc.)
     * @param criteriaIDs List of IThingIDs that contain criteria
     * @throws MetaException
     */
    public IThingID subscribe(IThingID ownerID, IThingID groupID, int deliveryModes, IThingID sourceID, IThingIDList criteriaIDs) 
            throws MetaException {
        return subscribe(ownerID, groupID, deliveryModes, sourceID, criteriaIDs, false);
    }
    
    
    /**
     * Creates a portlet-based subscription containing a single criterion.
     * 
     * @param subscriberID the subscriber
     * @param sourceID the resource
     * @param customCriterion the criterion
     * @return the subscription ID
     */
    @Override
    public IThingID createPortletSubscription(IThingID subscriberID, IThingID sourceID, ICriterion customCriterion)
            throws MetaException {
        // delivery mode 4: portlet based
        ISubscriber subscriber = new Subscriber(subscriberID, 4);
        Subscription sub;
        // type 50: xtype
        if (sourceID.getTypeID() == 50) {
            sub = new XTypeSubscription(subscriber, sourceID, customCriterion);
        }
        else {
            sub = new Subscription(subscriber, sourceID, customCriterion);
        }
        return sub.add(this.mc);
    }
    
    /**
     * Creates a portlet-based subscription containing one or more criteria.
     * 
     * @param subscriberID the subscriber
     * @param sourceID the resource
     * @param customCriterionList the criteria
     * @return the subscription ID
     */
    @Override
    public IThingID createPortletSubscription(IThingID subscriberID, IThingID sourceID, List<ICriterion> customCriterionList)
            throws MetaException {
        Subscription sub = null;
        // delivery mode 4: portlet based
        ISubscriber subscriber = new Subscriber(subscriberID, 4);
        // type 50: xtype
        if (sourceID.getTypeID() == 50) {
            sub = new XTypeSubscription(subscriber, sourceID, customCriterionList);
        }
        else {
            sub = new Subscription(subscriber, sourceID, customCriterionList);
        }
        return sub.add(this.mc);
    }
    
    /**
     * Get a subscription by its ThingID
     * 
     * @param subscription_thingID
     * @return Subscription
     * @throws MetaException
     */
    @Override
    public ISubscription getSubscription(IThingID subscription_thingID) throws MetaException {
        // The cast fails with ClassCastException if the ID names a thing that is not a
        // subscription.
        return (ISubscription) subscription_thingID.getThing();
    }

    /**
     * Unsubscribes a subscription
     * 
     * @param subscription_thing_ID
     * @throws MetaException
     */
    @Override
    public void unsubscribe(IThingID subscription_thing_ID) throws MetaException {
        ISubscription sub = getSubscription(subscription_thing_ID);
        sub.unsubscribe();
    }

    /**
     * Get all the app criteria for the specified object type
     * @param xtypeID to get applicable criteria for
     * @return list of criteria for the object type
     * @throws MetaException
     */
    public IThingIDList getAppCriteria(int xtypeID) throws MetaException {
        // Falls back to the "Folder" criteria when the xtype is not found. Otherwise the type name
        // is taken in the portal system locale's language, so the lookup key depends on that
        // locale.
        String xtype = "Folder";
        IThing xTypeThing = mc.getXTypeService().getXType(xtypeID);
        if(xTypeThing != null) {
            xtype = xTypeThing.getName(PortalSystem.getComponentProvider(IGlobalProvider.class).getPortalSystemLocale().getLanguage());
        }
        
        return getAppCriteria(xtype);
    }
    
    
    /**
     * Get all the app criteria for the specified object type
     * @param type of object to get applicable criteria for
     * @return list of criteria for the object type
     * @throws MetaException
     */
    @Override
    public IThingIDList getAppCriteria(String type) throws MetaException {
        // Offset 0 and size -1 are passed to ask for the whole list rather than one page.
        return ResultSetUtil.basicPagedThingList(0, -1, new Object[]{type}, "spSub_App_Crit_List", mc);
    }

    /**
     * Returns the layout set in the info of the folder containing the given criterion, or null if none.
     */
    public String getAppCriteriaLayout(IThingID critID) throws MetaException {
        try {
            // The worker is closed by try-with-resources. The result set is read only while the
            // worker is open.
            try(ISqlWorker worker = mc.createWorker()) {
                StringTokenizer tok;
                String info = null, token = null, layout = null;     
                // Holds the space-separated tokens of the info string, sized to their count.
                String[] attrs = null;
                int i=0, iidx = 0;
    
                ResultSet rs = worker.executeQueryProcResult("spSub_GetCritFolder", new Object[]{critID.getDbID()});
                // Only the first row is used. When there is no row, or the info string is null,
                // the method returns null.
                if(rs.next())
                {
                    IThingID critFolderID = mc.getThingIDService().createThingID(rs.getInt(1), rs.getInt(2));
                    IThing fc = critFolderID.getThing();
                    info = fc.getInfo();
                    if(info != null){
                        // Tokens are split on single spaces, so a quoted layout value that
                        // contains a space is cut across two tokens.
                        tok = new StringTokenizer(info, CRIT_INFO_DELIMITER);
                        attrs = new String[tok.countTokens()];
                        while((tok.hasMoreTokens())) {
                            token  = tok.nextToken();
                            attrs[i] = token.toString();
                            iidx = attrs[i].indexOf("layout=");
                            if(iidx >= 0) {
                                // The value is taken from 8 characters past the start of "layout="
                                // up to, but not including, the last character, which drops the
                                // surrounding quotes. For example, layout="abc" gives abc. This
                                // assumes the layout token is quoted and is the whole token.
                                layout = attrs[i].substring(iidx + 8, attrs[i].length() - 1);            
                                // Returns at the first layout token. Later tokens are not read.
                                return layout;
                            }
                            i++;
                        }
                    }
                    else {
                        logger.warn("getAppCriteriaLayout: Either invalid criterion ID(" + critID.getDbID() + ") used, or the folder container does not have info set");
                    }
                }
            }
        }
        catch (SQLException e) {
            throw new MetaException(e);
        }
       
        return null;  
    } 
    
    /**
     * Updates the layout in the info of the folder containing the given criterion.
     */
    public void setAppCriteriaLayout(IThingID critID, String layoutLocation) throws MetaException {
        try {
            try(ISqlWorker worker = mc.createWorker()) {
                StringTokenizer tok;
                String info = null, token = null, newInfo = null;     
                String[] attrs = null;
                // newInfo is set only when a token holds "layout=", so the rewrite below runs
                // only when the info has a layout entry.
                int i=0, iidx = 0;
                
                ResultSet rs = worker.executeQueryProcResult("spSub_GetCritFolder", new Object[]{critID.getDbID()});
                if(rs.next())
                {
                    IThingID critFolderID = mc.getThingIDService().createThingID(rs.getInt(1), rs.getInt(2));
                    IThing fc = critFolderID.getThing();
                    info = fc.getInfo();
                    if(info != null){
                        tok = new StringTokenizer(info, CRIT_INFO_DELIMITER);
                        attrs = new String[tok.countTokens()];
                        while((tok.hasMoreTokens())) {
                            token  = tok.nextToken();
                            attrs[i] = token.toString();
                            iidx = attrs[i].indexOf("layout=");
                            if(iidx >= 0) {
                                newInfo = "layout=\"" + layoutLocation + "\"";            
                                attrs[i] = newInfo;
                            }
                            i++;
                        }
                    }
                    // A rewrite happens whenever any token has "layout=", wherever it stands;
                    // info without a layout entry is left unchanged.
                    if(newInfo != null) {
                        // The concatenation starts from an empty string. Every token, including
                        // the last, is followed by a space.
                        newInfo = "";
                        for(int j=0; j < i; j++) {
                            newInfo += attrs[j];
                            newInfo += " ";
                        }
                        if(logger.isDebugEnabled()) {
                            logger.debug("setAppCriteriaLayout newInfo = " + newInfo);
                        }
                        fc.setInfo(newInfo);
                    }
                }
            }
        } catch(SQLException e) {
            throw new MetaException(e);
        }
           
    }      
    
    @Override
    public IThingID createAppCriteriaFolder(String name, String layout, String description) throws MetaException {
        try {
            IThingID id;
            try (ISqlWorker worker = mc.createWorker()) {
                Object[] params = { name, layout, description };
                // The procedure either adds or updates a folder by these values and returns its DB
                // id as an INTEGER out parameter. That id is wrapped as a folder thing ID.
                Object[] results = worker.executeQueryProcOut("spSub_CritFolder_AddUpdate", params, new int[] { java.sql.Types.INTEGER });
                id = Atomic.createValidThingId("folder", Atomic.getInt(results[0]), mc);
            }
            return id;
        } catch (SQLException e) {
            throw new MetaException(e);
        }
    }
    
    @Override
    public IThingID createAppCriteria(IThingID appCriteriaFolderID, String criterionName, String criterionInfo, String operationName, int operationCode, String property ) throws MetaException {
        try {
            IThingID thingid;
            try (ISqlWorker worker = mc.createWorker()) {
                // The operation code is sent as a string, ahead of the operation name, to match
                // the procedure's parameter order.
                Object[] params = { appCriteriaFolderID.getDbID(), criterionName, criterionInfo, Integer.toString(operationCode), operationName, property };
                Object[] results = worker.executeQueryProcOut("spSub_App_Crit_New", params, new int[] { java.sql.Types.INTEGER });
                // The new criterion's DB id is wrapped as a "basic" thing ID.
                thingid = Atomic.createValidThingId("basic", Atomic.getInt(results[0]), mc);
            }
            return thingid;
        } catch (SQLException e) {
            throw new MetaException(e);
        }
    }

}
