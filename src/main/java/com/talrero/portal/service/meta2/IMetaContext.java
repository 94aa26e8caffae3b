/*
 * Acts as the hub of the metadata layer for one datasource: it hands out SQL workers, identifies
 * its datasource and service thing, links back to its IMetaManager, and returns each metadata
 * service through a typed getter. The string constants give each of those services a name.
 */
package com.talrero.portal.service.meta2;

import com.talrero.portal.service.meta2.subscription.ISubscriptionService;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.system.IComponentProvider;

import java.sql.SQLException;

public interface IMetaContext extends IComponentProvider
{
    /**
     * METADATA_SERVICE's value is "Legacy Service", which matches getLegacyMetadataService rather
     * than the constant's own name.
     */
    public static final String USER_SERVICE = "User Service";
    public static final String THINGID_SERVICE = "ThingID Service";
    public static final String THING_SERVICE = "Thing Service";
    public static final String RELATION_SERVICE = "Relation Service";
    public static final String TYPE_SERVICE = "Type Service";
    public static final String XTYPE_SERVICE = "XType Service";
    public static final String EVENT_SERVICE = "Event Service";
    public static final String VIEW_SERVICE = "View Service";
    public static final String QUERY_SERVICE = "Query Service";
    public static final String ACCESS_SERVICE = "Access Service";
    public static final String DBO_STORAGE_SERVICE = "DBO Storage Service";
    public static final String SERVICETHING_SERVICE = "Service Thing Service";
    public static final String WATCH_SERVICE = "Watch Service";
    public static final String SUBSCRIPTION_SERVICE = "Subscription Service";
    public static final String METADATA_SERVICE = "Legacy Service";
    public static final String SCHEDULE_SERVICE = "Schedule Service";
    public static final String ALIAS_SERVICE = "Alias Service";

    /**
     * Unlike the getters below, which declare MetaException or nothing, this throws SQLException,
     * so callers handling only MetaException must also catch it.
     */
    ISqlWorker createWorker()
                    throws SQLException;

    /**
     * The numeric ID is what IMetaManager.getMetaContext(int) takes, while getDatasource gives the
     * datasource as a string.
     */
    int getDatasourceID();

    String getDatasource();

    IThingID getServiceID()
                    throws MetaException;

    boolean isRemote();

    /**
     * Links back to the manager, which returns contexts by datasource ID, by password or as the
     * default.
     */
    IMetaManager getManager();

    IUserService getUserService();

    IThingIDService getThingIDService();

    IThingService getThingService();

    IRelationService getRelationService();

    ITypeService getTypeService();

    IXTypeService getXTypeService();

    /**
     * Deprecated, as are the watch, legacy metadata and alias getters below.
     */
    @Deprecated
    IMetaEventService getMetaEventService();

    @Deprecated
    IWatchService getWatchService();

    ISubscriptionService getSubscriptionService();

    IMetaViewService getViewService();

    IMetaQueryService getQueryService();

    IAccessService getAccessService();

    IDBOStorageService getDBOStorageService();

    IServiceThingService getServiceThingService();

    @Deprecated
    IMetaComponent getLegacyMetadataService();

    /**
     * IScheduleService, like IDBOStorageService above, does not extend IMetaComponent, so it has
     * no getMetaContext or setMetaContext pair, unlike most services returned here.
     */
    IScheduleService getScheduleService();

    @Deprecated
    IAliasService getAliasService();
}
