/*
 * Holds the settings of a database-backed directory service as a meta thing, with one
 * property-name constant, one default and one protected field per setting. Storage goes through
 * the default meta context's DBO storage service in groups. One group holds eighteen basic
 * attributes, and eleven more groups hold one property each. Every group has a transient flag that
 * records whether it was loaded. Plain getX and setX methods load their group lazily, and setX
 * then saves the whole group and refreshes the thing. The getXValue and setXValue methods touch
 * only the field, and invalidate clears the flags so the next getter reads storage again.
 */
package com.talrero.portal.portlet.wm_xt_dbdirsvc;

import com.talrero.core.util.StringUtils;
import com.talrero.portal.service.dir.IDirServiceThing;
import com.talrero.portal.service.meta2.IDBOStorageService;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.storage.impl.Form;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.util.obj.DifferenceMap;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Extends Form for its base properties and its loadAll, mc and thing-ID plumbing, and implements
 * IDirServiceThing. The twenty-nine names this class adds are listed in ALL_PROPS.
 */
public class DbdirsvcThing extends Form implements IDirServiceThing {

    /**
     * Records whether loadBasicAttrs has already run. While it is true and loadAll is false, all
     * eighteen basic getters and setters skip storage. Because it is transient, a deserialized
     * instance starts with false and reloads on first use.
     */
    private transient boolean m_hasXInfo = false;

    /**
     * The DBO name
     */
    public static final String DBO_NAME = "wm_xt_dbdirsvc";

    /**
     * Meta property: "serviceEnabled"
     */
    public static final String PROPERTY_SERVICEENABLED = "serviceEnabled";

    /**
     * Default value: "true
     */
    public static final boolean PROPERTY_SERVICEENABLED_DEFAULT = true;

    /**
     * Meta property: "serviceEnabled"
     */
    protected boolean m_serviceEnabled = PROPERTY_SERVICEENABLED_DEFAULT;

    /**
     * Meta property: "datasource"
     */
    public static final String PROPERTY_DATASOURCE = "datasource";

    /**
     * Default value: "default
     */
    public static final String PROPERTY_DATASOURCE_DEFAULT = "default";

    /**
     * Meta property: "datasource"
     */
    protected String m_datasource = PROPERTY_DATASOURCE_DEFAULT;

    /**
     * Meta property: "cacheEnabled"
     */
    public static final String PROPERTY_CACHEENABLED = "cacheEnabled";

    /**
     * Default value: "false
     */
    public static final boolean PROPERTY_CACHEENABLED_DEFAULT = false;

    /**
     * Meta property: "cacheEnabled"
     */
    protected boolean m_cacheEnabled = PROPERTY_CACHEENABLED_DEFAULT;

    /**
     * Meta property: "cacheCapacity"
     */
    public static final String PROPERTY_CACHECAPACITY = "cacheCapacity";

    /**
     * Default value: "1000
     */
    public static final int PROPERTY_CACHECAPACITY_DEFAULT = 1000;

    /**
     * Meta property: "cacheCapacity"
     */
    protected int m_cacheCapacity = PROPERTY_CACHECAPACITY_DEFAULT;

    /**
     * Meta property: "cacheTimeout"
     */
    public static final String PROPERTY_CACHETIMEOUT = "cacheTimeout";

    /**
     * Default value: "86400
     */
    public static final int PROPERTY_CACHETIMEOUT_DEFAULT = 86400;

    /**
     * Meta property: "cacheTimeout"
     */
    protected int m_cacheTimeout = PROPERTY_CACHETIMEOUT_DEFAULT;


    /**
     * Meta property: "attributeUserEmail"
     */
    public static final String PROPERTY_ATTRIBUTEUSEREMAIL = "attributeUserEmail";

    /**
     * Default value: "email
     */
    public static final String PROPERTY_ATTRIBUTEUSEREMAIL_DEFAULT = "email";

    /**
     * Meta property: "attributeUserEmail"
     */
    protected String m_attributeUserEmail = PROPERTY_ATTRIBUTEUSEREMAIL_DEFAULT;


    /**
     * Meta property: "attributeGroupEmail"
     */
    public static final String PROPERTY_ATTRIBUTEGROUPEMAIL = "attributeGroupEmail";

    /**
     * Default value: "email
     */
    public static final String PROPERTY_ATTRIBUTEGROUPEMAIL_DEFAULT = "email";

    /**
     * Meta property: "attributeGroupEmail"
     */
    protected String m_attributeGroupEmail = PROPERTY_ATTRIBUTEGROUPEMAIL_DEFAULT;


    /**
     * Guards loadListUsers the same way the other group flags guard their loaders.
     */
    private transient boolean m_hasListUsers = false;

    /**
     * Follows the lazy-load pattern shared by every loader in this class: return early when the
     * group is cached, otherwise load, fall back to setDefaults, and then mark the group loaded.
     */
    protected void loadListUsers() throws MetaException {
        // The inherited loadAll flag overrides the cache. While it is set, every call reads
        // storage again even if this group was loaded before.
        if (m_hasListUsers&&!loadAll) {
            return;
        }
        IDBOStorageService dboStorageService = getDBOStorageService();
        // The storage service fills this object's fields for the names in the array. Its boolean
        // result decides whether the defaults fallback runs.
        boolean loaded = dboStorageService.loadExtendedInfo(this, new String[]{"attributeGroupEmail"});
        if(!loaded) {
            // setDefaults has an empty body here, so a false result leaves the fields as they
            // were. That means the *_DEFAULT initializers, or whatever an earlier XValue setter
            // wrote.
            setDefaults();
        }
        // The flag is set even when nothing was loaded, so a missing record is not queried again
        // on every getter call until invalidate runs or loadAll is set.
        m_hasListUsers = true;
    }

 
    /**
     * Meta property: "lookUserByID"
     */
    public static final String PROPERTY_LOOKUSERBYID = "lookUserByID";

    /**
     * Default value: ""
     */
    public static final String PROPERTY_LOOKUSERBYID_DEFAULT = "";

    /**
     * Meta property: "lookUserByID"
     */
    protected String m_lookUserByID = PROPERTY_LOOKUSERBYID_DEFAULT;


    /**
     * Set by loadLookUserByID and cleared by invalidate. getLookUserByID and setLookUserByID both
     * rely on it to avoid repeated reads.
     */
    private transient boolean m_hasLookUserByID = false;

    /**
     * Reads only the lookUserByID property, so calling getLookUserByID does not pull in the
     * eighteen basic attributes or any other group.
     */
    protected void loadLookUserByID() throws MetaException {
        if (m_hasLookUserByID&&!loadAll) {
            return;
        }
        IDBOStorageService dboStorageService = getDBOStorageService();
        // Only the one property name is passed, so other fields on this object are left untouched
        // by this load.
        boolean loaded = dboStorageService.loadExtendedInfo(this, new String[]{"lookUserByID"});
        if(!loaded) {
            setDefaults();
        }
        // From here on, getLookUserByID returns the field directly until invalidate clears the
        // flag.
        m_hasLookUserByID = true;
    }

    /**
     * Writes only lookUserByID. The refresh sits in finally, so it runs whether or not the save
     * throws, and a MetaException from the save still reaches the caller after the refresh.
     */
    protected void saveLookUserByID() throws MetaException {
        try {
            IDBOStorageService dboStorageService = getDBOStorageService();
            dboStorageService.saveExtendedInfo(this, new String[]{"lookUserByID"});
        } finally {
            // mc is the inherited meta context. The refresh is keyed by this thing's own ID, so an
            // instance built without an ID passes whatever getThingID returns for it.
            mc.getThingService().refreshThing(getThingID(), false);
        }
    }

    /**
     * Resolves the storage service on every call: it takes the portal's meta provider, casts it to
     * IMetaManager and uses its default context. The result is not cached, so every load and save
     * looks it up again. A provider that is not an IMetaManager fails with ClassCastException.
     */
    protected static IDBOStorageService getDBOStorageService() {
          IMetaManager mm = (IMetaManager) PortalSystem.getMetaProvider();
          IMetaContext metaContext = mm.getDefaultContext();
          return metaContext.getDBOStorageService();
    }

    /**
     * Default constructor
     */
    public DbdirsvcThing() {
        // Every field keeps its *_DEFAULT initializer and every group flag is false, so the first
        // getter call reads storage.
        super();
    }

    /**
     * The given ID is the one each save later passes to refreshThing through getThingID.
     */
    public DbdirsvcThing(com.talrero.portal.service.meta2.thing.IThingID thingID) {
        super(thingID);
    }

    /**
     * Looks up the numeric type ID registered for DBO_NAME through the default context's XType
     * service. It is static, so callers need no instance, and the lookup repeats on every call.
     */
    public static int getClassXTypeID() {
        return ((IMetaManager) PortalSystem.getMetaProvider()).getDefaultContext().getXTypeService().getXTypeID(DBO_NAME);
    }

    /**
     * Called by every loader when storage reports nothing loaded. The body is empty, so the field
     * initializers act as the defaults. Because it is protected, a subclass can override it to
     * supply other values.
     */
    protected void setDefaults() throws MetaException {
    }

    /**
     * Applies a property map in two passes and returns the DifferenceMap from the second pass.
     */
    @Override
    public com.talrero.rtl.util.obj.DifferenceMap setProperties(Map map) throws MetaException {
        // The base Form properties are applied first, and their difference map is kept for the
        // next step.
        DifferenceMap dmap = super.setProperties(map);
        // The inherited overload receives the same map, the twenty-nine names in ALL_PROPS and the
        // base result. Only those names are considered in this pass.
        return setProperties(map, ALL_PROPS, dmap);
    }

    /**
     * Meta property: "authHandler"
     */
    public static final String PROPERTY_AUTHHANDLER = "authHandler";

    /**
     * Default value: "portlet.dbdir.cleartext.authhandler
     */
    public static final String PROPERTY_AUTHHANDLER_DEFAULT = "portlet.dbdir.cleartext.authhandler";

    /**
     * Meta property: "authHandler"
     */
    protected String m_authHandler = PROPERTY_AUTHHANDLER_DEFAULT;
    /**
     * Meta property: "attributeUserID"
     */
    public static final String PROPERTY_ATTRIBUTEUSERID = "attributeUserID";

    /**
     * Default value: "uid
     */
    public static final String PROPERTY_ATTRIBUTEUSERID_DEFAULT = "uid";

    /**
     * Meta property: "attributeUserID"
     */
    protected String m_attributeUserID = PROPERTY_ATTRIBUTEUSERID_DEFAULT;

    /**
     * Meta property: "attributeGroupID"
     */
    public static final String PROPERTY_ATTRIBUTEGROUPID = "attributeGroupID";

    /**
     * Default value: "uid
     */
    public static final String PROPERTY_ATTRIBUTEGROUPID_DEFAULT = "uid";

    /**
     * Meta property: "attributeGroupID"
     */
    protected String m_attributeGroupID = PROPERTY_ATTRIBUTEGROUPID_DEFAULT;


    /**
     * Meta property: "attributeGroupName"
     */
    public static final String PROPERTY_ATTRIBUTEGROUPNAME = "attributeGroupName";

    /**
     * Default value: "name
     */
    public static final String PROPERTY_ATTRIBUTEGROUPNAME_DEFAULT = "name";

    /**
     * Meta property: "attributeGroupName"
     */
    protected String m_attributeGroupName = PROPERTY_ATTRIBUTEGROUPNAME_DEFAULT;

    /**
     * Meta property: "attributeUserDN"
     */
    public static final String PROPERTY_ATTRIBUTEUSERDN = "attributeUserDN";

    /**
     * Default value: "dn
     */
    public static final String PROPERTY_ATTRIBUTEUSERDN_DEFAULT = "dn";

    /**
     * Meta property: "attributeUserDN"
     */
    protected String m_attributeUserDN = PROPERTY_ATTRIBUTEUSERDN_DEFAULT;

    
    /**
     * Meta property: "attributeUserFirstName"
     */
    public static final String PROPERTY_ATTRIBUTEUSERFIRSTNAME = "attributeUserFirstName";

    /**
     * Default value: "firstName
     */
    public static final String PROPERTY_ATTRIBUTEUSERFIRSTNAME_DEFAULT = "firstName";

    /**
     * Meta property: "attributeUserFirstName"
     */
    protected String m_attributeUserFirstName = PROPERTY_ATTRIBUTEUSERFIRSTNAME_DEFAULT;

    /**
     * Meta property: "attributeUserLastName"
     */
    public static final String PROPERTY_ATTRIBUTEUSERLASTNAME = "attributeUserLastName";

    /**
     * Default value: "lastName
     */
    public static final String PROPERTY_ATTRIBUTEUSERLASTNAME_DEFAULT = "lastName";

    /**
     * Meta property: "attributeUserLastName"
     */
    protected String m_attributeUserLastName = PROPERTY_ATTRIBUTEUSERLASTNAME_DEFAULT;

    /**
     * Meta property: "attributeUserFullName"
     */
    public static final String PROPERTY_ATTRIBUTEUSERFULLNAME = "attributeUserFullName";

    /**
     * Default value: "fullName
     */
    public static final String PROPERTY_ATTRIBUTEUSERFULLNAME_DEFAULT = "fullName";

    /**
     * Meta property: "attributeUserFullName"
     */
    protected String m_attributeUserFullName = PROPERTY_ATTRIBUTEUSERFULLNAME_DEFAULT;


    /**
     * Meta property: "searchUsers"
     */
    public static final String PROPERTY_SEARCHUSERS = "searchUsers";

    /**
     * Default value: ""
     */
    public static final String PROPERTY_SEARCHUSERS_DEFAULT = "";

    /**
     * Meta property: "searchUsers"
     */
    protected String m_searchUsers = PROPERTY_SEARCHUSERS_DEFAULT;


    /**
     * Set by loadSearchUsers and cleared by invalidate. It lets getSearchUsers return without
     * touching storage after the first call.
     */
    private transient boolean m_hasSearchUsers = false;

    /**
     * Loads just the searchUsers property. The early return depends on both the flag and loadAll.
     */
    protected void loadSearchUsers() throws MetaException {
        if (m_hasSearchUsers&&!loadAll) {
            return;
        }
        IDBOStorageService dboStorageService = getDBOStorageService();
        // A single-name array keeps this load independent of the basic group and the other
        // per-property groups.
        boolean loaded = dboStorageService.loadExtendedInfo(this, new String[]{"searchUsers"});
        if(!loaded) {
            setDefaults();
        }
        // Marked loaded even after a fallback to setDefaults, so a missing stored value is not
        // fetched again.
        m_hasSearchUsers = true;
    }

    /**
     * Persists only searchUsers, and the refresh in finally runs even on failure.
     */
    protected void saveSearchUsers() throws MetaException {
        try {
            IDBOStorageService dboStorageService = getDBOStorageService();
            dboStorageService.saveExtendedInfo(this, new String[]{"searchUsers"});
        } finally {
            mc.getThingService().refreshThing(getThingID(), false);
        }
    }


    /**
     * Meta property: "authenticate"
     */
    public static final String PROPERTY_AUTHENTICATE = "authenticate";

    /**
     * Default value: ""
     */
    public static final String PROPERTY_AUTHENTICATE_DEFAULT = "";

    /**
     * Meta property: "authenticate"
     */
    protected String m_authenticate = PROPERTY_AUTHENTICATE_DEFAULT;


    /**
     * Set by loadAuthenticate and cleared by invalidate.
     */
    private transient boolean m_hasAuthenticate = false;

    /**
     * Same pattern as loadSearchUsers, for the authenticate property.
     */
    protected void loadAuthenticate() throws MetaException {
        if (m_hasAuthenticate&&!loadAll) {
            return;
        }
        IDBOStorageService dboStorageService = getDBOStorageService();
        // Only the authenticate field can be replaced by this read.
        boolean loaded = dboStorageService.loadExtendedInfo(this, new String[]{"authenticate"});
        if(!loaded) {
            setDefaults();
        }
        // The flag stays true until invalidate, so repeated getAuthenticate calls cost no storage
        // access.
        m_hasAuthenticate = true;
    }

    /**
     * Saves only authenticate. The thing is refreshed in finally, whatever the outcome of the
     * save.
     */
    protected void saveAuthenticate() throws MetaException {
        try {
            IDBOStorageService dboStorageService = getDBOStorageService();
            dboStorageService.saveExtendedInfo(this, new String[]{"authenticate"});
        } finally {
            mc.getThingService().refreshThing(getThingID(), false);
        }
    }


    /**
     * Guards loadListGroups.
     */
    private transient boolean m_hasListGroups = false;

    protected void loadListGroups() throws MetaException {
        if (m_hasListGroups&&!loadAll) {
            return;
        }
        IDBOStorageService dboStorageService = getDBOStorageService();
        boolean loaded = dboStorageService.loadExtendedInfo(this, new String[]{"authenticate"});
        if(!loaded) {
            setDefaults();
        }
        // Marks the group loaded so the early return at the top applies on later calls.
        m_hasListGroups = true;
    }


    /**
     * Meta property: "lookUserByDN"
     */
    public static final String PROPERTY_LOOKUSERBYDN = "lookUserByDN";

    /**
     * Default value: ""
     */
    public static final String PROPERTY_LOOKUSERBYDN_DEFAULT = "";

    /**
     * Meta property: "lookUserByDN"
     */
    protected String m_lookUserByDN = PROPERTY_LOOKUSERBYDN_DEFAULT;


    /**
     * Set by loadLookUserByDN and cleared by invalidate.
     */
    private transient boolean m_hasLookUserByDN = false;

    /**
     * Lazy single-property load of lookUserByDN. loadAll forces a fresh read.
     */
    protected void loadLookUserByDN() throws MetaException {
        if (m_hasLookUserByDN&&!loadAll) {
            return;
        }
        IDBOStorageService dboStorageService = getDBOStorageService();
        // The one-name array confines the load to the lookUserByDN field.
        boolean loaded = dboStorageService.loadExtendedInfo(this, new String[]{"lookUserByDN"});
        if(!loaded) {
            setDefaults();
        }
        // The flag is set regardless of whether stored data existed.
        m_hasLookUserByDN = true;
    }

    /**
     * Writes lookUserByDN alone and then refreshes the thing even if the write throws.
     */
    protected void saveLookUserByDN() throws MetaException {
        try {
            IDBOStorageService dboStorageService = getDBOStorageService();
            dboStorageService.saveExtendedInfo(this, new String[]{"lookUserByDN"});
        } finally {
            mc.getThingService().refreshThing(getThingID(), false);
        }
    }


    /**
     * Meta property: "lookGroupByDN"
     */
    public static final String PROPERTY_LOOKGROUPBYDN = "lookGroupByDN";

    /**
     * Default value: ""
     */
    public static final String PROPERTY_LOOKGROUPBYDN_DEFAULT = "";

    /**
     * Meta property: "lookGroupByDN"
     */
    protected String m_lookGroupByDN = PROPERTY_LOOKGROUPBYDN_DEFAULT;


    /**
     * Set by loadLookGroupByDN and cleared by invalidate.
     */
    private transient boolean m_hasLookGroupByDN = false;

    /**
     * Lazy single-property load of lookGroupByDN, skipped when it is cached and loadAll is off.
     */
    protected void loadLookGroupByDN() throws MetaException {
        if (m_hasLookGroupByDN&&!loadAll) {
            return;
        }
        IDBOStorageService dboStorageService = getDBOStorageService();
        // Reads only the lookGroupByDN field from storage.
        boolean loaded = dboStorageService.loadExtendedInfo(this, new String[]{"lookGroupByDN"});
        if(!loaded) {
            setDefaults();
        }
        m_hasLookGroupByDN = true;
    }

    /**
     * Saves lookGroupByDN alone. The finally block still refreshes the thing when the save fails.
     */
    protected void saveLookGroupByDN() throws MetaException {
        try {
            IDBOStorageService dboStorageService = getDBOStorageService();
            dboStorageService.saveExtendedInfo(this, new String[]{"lookGroupByDN"});
        } finally {
            mc.getThingService().refreshThing(getThingID(), false);
        }
    }


    /**
     * Meta property: "searchGroups"
     */
    public static final String PROPERTY_SEARCHGROUPS = "searchGroups";

    /**
     * Default value: ""
     */
    public static final String PROPERTY_SEARCHGROUPS_DEFAULT = "";

    /**
     * Meta property: "searchGroups"
     */
    protected String m_searchGroups = PROPERTY_SEARCHGROUPS_DEFAULT;


    /**
     * Set by loadSearchGroups and cleared by invalidate.
     */
    private transient boolean m_hasSearchGroups = false;

    /**
     * Lazy load of the searchGroups property alone.
     */
    protected void loadSearchGroups() throws MetaException {
        if (m_hasSearchGroups&&!loadAll) {
            return;
        }
        IDBOStorageService dboStorageService = getDBOStorageService();
        // Other groups keep their in-memory values, because only this name is requested.
        boolean loaded = dboStorageService.loadExtendedInfo(this, new String[]{"searchGroups"});
        if(!loaded) {
            setDefaults();
        }
        m_hasSearchGroups = true;
    }

    /**
     * Persists searchGroups only, then refreshes the thing in finally.
     */
    protected void saveSearchGroups() throws MetaException {
        try {
            IDBOStorageService dboStorageService = getDBOStorageService();
            dboStorageService.saveExtendedInfo(this, new String[]{"searchGroups"});
        } finally {
            mc.getThingService().refreshThing(getThingID(), false);
        }
    }

    /**
     * Meta property: "lookGroupByID"
     */
    public static final String PROPERTY_LOOKGROUPBYID = "lookGroupByID";

    /**
     * Default value: ""
     */
    public static final String PROPERTY_LOOKGROUPBYID_DEFAULT = "";

    /**
     * Meta property: "lookGroupByID"
     */
    protected String m_lookGroupByID = PROPERTY_LOOKGROUPBYID_DEFAULT;


    /**
     * Set by loadLookGroupByID and cleared by invalidate.
     */
    private transient boolean m_hasLookGroupByID = false;

    /**
     * Lazy load of lookGroupByID. It is independent of the basic group and of lookUserByID.
     */
    protected void loadLookGroupByID() throws MetaException {
        if (m_hasLookGroupByID&&!loadAll) {
            return;
        }
        IDBOStorageService dboStorageService = getDBOStorageService();
        // A single property name, so the read touches only m_lookGroupByID.
        boolean loaded = dboStorageService.loadExtendedInfo(this, new String[]{"lookGroupByID"});
        if(!loaded) {
            setDefaults();
        }
        m_hasLookGroupByID = true;
    }

    /**
     * Writes lookGroupByID alone and refreshes the thing whether or not the write succeeds.
     */
    protected void saveLookGroupByID() throws MetaException {
        try {
            IDBOStorageService dboStorageService = getDBOStorageService();
            dboStorageService.saveExtendedInfo(this, new String[]{"lookGroupByID"});
        } finally {
            mc.getThingService().refreshThing(getThingID(), false);
        }
    }

    /**
     * Meta property: "attributeGroupDN"
     */
    public static final String PROPERTY_ATTRIBUTEGROUPDN = "attributeGroupDN";

    /**
     * Default value: "dn
     */
    public static final String PROPERTY_ATTRIBUTEGROUPDN_DEFAULT = "dn";

    /**
     * Meta property: "attributeGroupDN"
     */
    protected String m_attributeGroupDN = PROPERTY_ATTRIBUTEGROUPDN_DEFAULT;


    /**
     * Meta property: "usrMembership"
     */
    public static final String PROPERTY_USRMEMBERSHIP = "usrMembership";

    /**
     * Default value: ""
     */
    public static final String PROPERTY_USRMEMBERSHIP_DEFAULT = "";

    /**
     * Meta property: "usrMembership"
     */
    protected String m_usrMembership = PROPERTY_USRMEMBERSHIP_DEFAULT;


    /**
     * Set by loadUsrMembership and cleared by invalidate.
     */
    private transient boolean m_hasUsrMembership = false;

    /**
     * Lazy load of the usrMembership property. loadAll bypasses the cached flag.
     */
    protected void loadUsrMembership() throws MetaException {
        if (m_hasUsrMembership&&!loadAll) {
            return;
        }
        IDBOStorageService dboStorageService = getDBOStorageService();
        // Only m_usrMembership can change as a result of this call.
        boolean loaded = dboStorageService.loadExtendedInfo(this, new String[]{"usrMembership"});
        if(!loaded) {
            setDefaults();
        }
        m_hasUsrMembership = true;
    }

    /**
     * Saves only usrMembership. The refresh in finally runs even when a MetaException is thrown.
     */
    protected void saveUsrMembership() throws MetaException {
        try {
            IDBOStorageService dboStorageService = getDBOStorageService();
            dboStorageService.saveExtendedInfo(this, new String[]{"usrMembership"});
        } finally {
            mc.getThingService().refreshThing(getThingID(), false);
        }
    }


    /**
     * Meta property: "grpMembership"
     */
    public static final String PROPERTY_GRPMEMBERSHIP = "grpMembership";

    /**
     * Default value: ""
     */
    public static final String PROPERTY_GRPMEMBERSHIP_DEFAULT = "";

    /**
     * Meta property: "grpMembership"
     */
    protected String m_grpMembership = PROPERTY_GRPMEMBERSHIP_DEFAULT;


    /**
     * Set by loadGrpMembership and cleared by invalidate.
     */
    private transient boolean m_hasGrpMembership = false;

    /**
     * Lazy load of grpMembership, following the same early-return rule as the other loaders.
     */
    protected void loadGrpMembership() throws MetaException {
        if (m_hasGrpMembership&&!loadAll) {
            return;
        }
        IDBOStorageService dboStorageService = getDBOStorageService();
        // A one-name read, leaving every other field as it is.
        boolean loaded = dboStorageService.loadExtendedInfo(this, new String[]{"grpMembership"});
        if(!loaded) {
            setDefaults();
        }
        m_hasGrpMembership = true;
    }

    /**
     * Persists grpMembership alone and refreshes the thing in finally.
     */
    protected void saveGrpMembership() throws MetaException {
        try {
            IDBOStorageService dboStorageService = getDBOStorageService();
            dboStorageService.saveExtendedInfo(this, new String[]{"grpMembership"});
        } finally {
            mc.getThingService().refreshThing(getThingID(), false);
        }
    }


    /**
     * Meta property: "membersGroup"
     */
    public static final String PROPERTY_MEMBERSGROUP = "membersGroup";

    /**
     * Default value: ""
     */
    public static final String PROPERTY_MEMBERSGROUP_DEFAULT = "";

    /**
     * Meta property: "membersGroup"
     */
    protected String m_membersGroup = PROPERTY_MEMBERSGROUP_DEFAULT;


    /**
     * Set by loadMembersGroup and cleared by invalidate.
     */
    private transient boolean m_hasMembersGroup = false;

    /**
     * Lazy load of the membersGroup property.
     */
    protected void loadMembersGroup() throws MetaException {
        if (m_hasMembersGroup&&!loadAll) {
            return;
        }
        IDBOStorageService dboStorageService = getDBOStorageService();
        // The read is confined to the membersGroup field.
        boolean loaded = dboStorageService.loadExtendedInfo(this, new String[]{"membersGroup"});
        if(!loaded) {
            setDefaults();
        }
        m_hasMembersGroup = true;
    }

    /**
     * Writes membersGroup only, then refreshes the thing even if the save fails.
     */
    protected void saveMembersGroup() throws MetaException {
        try {
            IDBOStorageService dboStorageService = getDBOStorageService();
            dboStorageService.saveExtendedInfo(this, new String[]{"membersGroup"});
        } finally {
            mc.getThingService().refreshThing(getThingID(), false);
        }
    }


    /**
     * Meta property: "membersUser"
     */
    public static final String PROPERTY_MEMBERSUSER = "membersUser";

    /**
     * Default value: ""
     */
    public static final String PROPERTY_MEMBERSUSER_DEFAULT = "";

    /**
     * Meta property: "membersUser"
     */
    protected String m_membersUser = PROPERTY_MEMBERSUSER_DEFAULT;


    /**
     * Set by loadMembersUser and cleared by invalidate. It is the last of the eleven
     * single-property flags.
     */
    private transient boolean m_hasMembersUser = false;

    /**
     * Lazy load of membersUser, skipped when it is already loaded and loadAll is off.
     */
    protected void loadMembersUser() throws MetaException {
        if (m_hasMembersUser&&!loadAll) {
            return;
        }
        IDBOStorageService dboStorageService = getDBOStorageService();
        // Only the membersUser field is filled by this call.
        boolean loaded = dboStorageService.loadExtendedInfo(this, new String[]{"membersUser"});
        if(!loaded) {
            setDefaults();
        }
        m_hasMembersUser = true;
    }

    /**
     * Saves membersUser alone, and the finally block always refreshes the thing.
     */
    protected void saveMembersUser() throws MetaException {
        try {
            IDBOStorageService dboStorageService = getDBOStorageService();
            dboStorageService.saveExtendedInfo(this, new String[]{"membersUser"});
        } finally {
            mc.getThingService().refreshThing(getThingID(), false);
        }
    }


    /**
     * Loads all eighteen basic attributes in one storage call, under the single m_hasXInfo flag.
     * Any basic getter or setter therefore loads all of them together on first use.
     */
    protected void loadBasicAttrs() throws MetaException {
        if(m_hasXInfo&&!loadAll) {
            return;
        }

        IDBOStorageService dboStorageService = getDBOStorageService();
        // Lists the same eighteen names in the same order as saveBasicAttrs. A name added to one
        // array but not the other would be saved without ever being read back, or the reverse.
        // ALL_PROPS holds these eighteen plus the eleven per-group names.
        boolean loaded = dboStorageService.loadExtendedInfo(this, new String[]{ "serviceEnabled" , "cacheEnabled" , "cacheCapacity" , "cacheTimeout" , "authHandler" , "attributeUserID" , "attributeUserDN" , "attributeUserFirstName" , "attributeUserLastName" , "attributeUserFullName" , "attributeUserEmail" , "attributeUserDisabled" , "attributeGroupID" , "attributeGroupDN" , "attributeGroupName" , "attributeGroupEmail" , "datasource" , "userDisabledRegex" });

        if(!loaded) {
            setDefaults();
        }
        // One flag covers all eighteen fields, so after this line none of the basic getters reads
        // storage again until invalidate.
        m_hasXInfo = true;
    }
    
    /**
     * Always writes all eighteen basic attributes, even when only one changed. This is why every
     * basic setX calls loadBasicAttrs first: without it, the untouched fields would still hold
     * their initializers and those would overwrite the stored values.
     */
    protected void saveBasicAttrs() throws MetaException {
        try {
            IDBOStorageService dboStorageService = getDBOStorageService();
            dboStorageService.saveExtendedInfo(this, new String[]{ "serviceEnabled" , "cacheEnabled" , "cacheCapacity" , "cacheTimeout" , "authHandler" , "attributeUserID" , "attributeUserDN" , "attributeUserFirstName" , "attributeUserLastName" , "attributeUserFullName" , "attributeUserEmail" , "attributeUserDisabled" , "attributeGroupID" , "attributeGroupDN" , "attributeGroupName" , "attributeGroupEmail" , "datasource" , "userDisabledRegex" });
        } finally {
            // The refresh runs once per group save, including when the save throws.
            mc.getThingService().refreshThing(getThingID(), false);
        }
    }

    /**
     * Clears the base state, then the basic flag and each single-property flag, so the next getter
     * of any of those groups reads storage again.
     */
    protected void invalidate() {
        super.invalidate();
        m_hasXInfo = false;
        m_hasLookUserByID = false;
        m_hasLookUserByDN = false;
        m_hasSearchUsers = false;
        m_hasAuthenticate = false;
        m_hasLookGroupByID = false;
        m_hasLookGroupByDN = false;
        m_hasSearchGroups = false;
        m_hasUsrMembership = false;
        m_hasGrpMembership = false;
        m_hasMembersGroup = false;
        m_hasMembersUser = false;
    }


    /**
     * Runs the base load, then the basic group, then each single-property group in a fixed order.
     * Each loader still skips a group that is already loaded unless loadAll is set, so calling
     * this twice does not repeat the reads.
     */
    public void loadExtendedInfo() throws MetaException {
        super.loadExtendedInfo();
        loadBasicAttrs();
        loadLookUserByID();
        loadLookUserByDN();
        loadSearchUsers();
        loadAuthenticate();
        loadLookGroupByID();
        loadLookGroupByDN();
        loadSearchGroups();
        loadUsrMembership();
        loadGrpMembership();
        loadMembersGroup();
        loadMembersUser();
    }

    /**
     * Saves every group unconditionally after the base save. Each of the twelve group saves
     * refreshes the thing in its own finally. If one save throws, the groups after it are not
     * saved, but that group's refresh still runs.
     */
    public void saveExtendedInfo() throws MetaException {
        super.saveExtendedInfo();
        saveBasicAttrs();
        saveLookUserByID();
        saveLookUserByDN();
        saveSearchUsers();
        saveAuthenticate();
        saveLookGroupByID();
        saveLookGroupByDN();
        saveSearchGroups();
        saveUsrMembership();
        saveGrpMembership();
        saveMembersGroup();
        saveMembersUser();
    }

    /**
     * Uses the load-modify-save pattern. For example, setCacheEnabled(true) on a fresh object
     * reads all eighteen stored values, changes m_cacheEnabled and writes all eighteen back.
     */
    public void setCacheEnabled(boolean value) throws MetaException {
        loadBasicAttrs();
        setCacheEnabledValue(value);
        saveBasicAttrs();
    }

    /**
     * Changes only the field and does not mark the group loaded or persist anything. A later
     * getCacheEnabled on an unloaded group runs loadBasicAttrs, which may replace this value with
     * the stored one.
     */
    public void setCacheEnabledValue(boolean value) {
        m_cacheEnabled = value;
    }

    /**
     * No load happens here. Before any load the field holds PROPERTY_CACHEENABLED_DEFAULT, which
     * is false.
     */
    public boolean getCacheEnabledValue() {
        return m_cacheEnabled;
    }

    /**
     * Returns the field without loading. Before any load it is true, from
     * PROPERTY_SERVICEENABLED_DEFAULT.
     */
    public boolean getServiceEnabledValue() {
        return m_serviceEnabled;
    }

    /**
     * Same pattern as setCacheEnabled. No range check is made, so zero or a negative number is
     * stored and saved as given.
     */
    public void setCacheCapacity(int value) throws MetaException {
        loadBasicAttrs();
        setCacheCapacityValue(value);
        saveBasicAttrs();
    }

    /**
     * Field-only write with no bounds check and no persistence.
     */
    public void setCacheCapacityValue(int value) {
        m_cacheCapacity = value;
    }

    /**
     * Returns the in-memory value, which is 1000 until the basic group is loaded or set.
     */
    public int getCacheCapacityValue() {
        return m_cacheCapacity;
    }

    /**
     * Load, set, then save all eighteen basic attributes. Any int is accepted.
     */
    public void setCacheTimeout(int value) throws MetaException {
        loadBasicAttrs();
        setCacheTimeoutValue(value);
        saveBasicAttrs();
    }

    /**
     * Field-only write. It is not saved until saveBasicAttrs or saveExtendedInfo runs.
     */
    public void setCacheTimeoutValue(int value) {
        m_cacheTimeout = value;
    }

    /**
     * No load. It returns the current field, starting from PROPERTY_CACHETIMEOUT_DEFAULT.
     */
    public int getCacheTimeoutValue() {
        return m_cacheTimeout;
    }

    /**
     * Loads the basic group, then the value setter caps the value at 128 characters before all
     * eighteen attributes are saved.
     */
    public void setAuthHandler(String value) throws MetaException {
        loadBasicAttrs();
        setAuthHandlerValue(value);
        saveBasicAttrs();
    }

    /**
     * Values longer than 128 characters are cut to their first 128. For example, a 200-character
     * handler name keeps characters 0 to 127. A value of exactly 128 is unchanged, and null is
     * stored as null.
     */
    public void setAuthHandlerValue(String value) {
        if(value != null && value.length() > 128) {
            value = value.substring(0, 128);
        }
        m_authHandler = value;
    }

    /**
     * Field only, with no load. The value starts as PROPERTY_AUTHHANDLER_DEFAULT.
     */
    public String getAuthHandlerValue() {
        return m_authHandler;
    }

    /**
     * Load-set-save through the basic group, with the 128-character cap applied by the value
     * setter.
     */
    public void setAttributeUserID(String value) throws MetaException {
        loadBasicAttrs();
        setAttributeUserIDValue(value);
        saveBasicAttrs();
    }

    /**
     * Same 128-character cap as setAuthHandlerValue. Null passes through unchanged.
     */
    public void setAttributeUserIDValue(String value) {
        if(value != null && value.length() > 128) {
            value = value.substring(0, 128);
        }
        m_attributeUserID = value;
    }

    public String getAttributeUserIDValue() {
        return m_attributeUserID;
    }

    /**
     * Load-set-save for the user DN attribute name, which is one of the eighteen basic attributes.
     */
    public void setAttributeUserDN(String value) throws MetaException {
        loadBasicAttrs();
        setAttributeUserDNValue(value);
        saveBasicAttrs();
    }

    /**
     * Capped at 128 characters. A 130-character name loses its last two characters.
     */
    public void setAttributeUserDNValue(String value) {
        if(value != null && value.length() > 128) {
            value = value.substring(0, 128);
        }
        m_attributeUserDN = value;
    }

    public String getAttributeUserDNValue() {
        return m_attributeUserDN;
    }

    /**
     * Load-set-save through the basic group.
     */
    public void setAttributeUserFirstName(String value) throws MetaException {
        loadBasicAttrs();
        setAttributeUserFirstNameValue(value);
        saveBasicAttrs();
    }

    /**
     * Applies the 128-character cap and accepts null.
     */
    public void setAttributeUserFirstNameValue(String value) {
        if(value != null && value.length() > 128) {
            value = value.substring(0, 128);
        }
        m_attributeUserFirstName = value;
    }

    public String getAttributeUserFirstNameValue() {
        return m_attributeUserFirstName;
    }

    /**
     * Load-set-save through the basic group.
     */
    public void setAttributeUserLastName(String value) throws MetaException {
        loadBasicAttrs();
        setAttributeUserLastNameValue(value);
        saveBasicAttrs();
    }

    /**
     * Values over 128 characters are truncated, and shorter values and null are kept as given.
     */
    public void setAttributeUserLastNameValue(String value) {
        if(value != null && value.length() > 128) {
            value = value.substring(0, 128);
        }
        m_attributeUserLastName = value;
    }

    public String getAttributeUserLastNameValue() {
        return m_attributeUserLastName;
    }

    /**
     * Load-set-save through the basic group.
     */
    public void setAttributeUserFullName(String value) throws MetaException {
        loadBasicAttrs();
        setAttributeUserFullNameValue(value);
        saveBasicAttrs();
    }

    /**
     * Applies the 128-character cap.
     */
    public void setAttributeUserFullNameValue(String value) {
        if(value != null && value.length() > 128) {
            value = value.substring(0, 128);
        }
        m_attributeUserFullName = value;
    }

    public String getAttributeUserFullNameValue() {
        return m_attributeUserFullName;
    }

    /**
     * Load-set-save through the basic group.
     */
    public void setAttributeUserEmail(String value) throws MetaException {
        loadBasicAttrs();
        setAttributeUserEmailValue(value);
        saveBasicAttrs();
    }

    /**
     * Applies the 128-character cap. Its default, "email", is the same as the group email
     * attribute's.
     */
    public void setAttributeUserEmailValue(String value) {
        if(value != null && value.length() > 128) {
            value = value.substring(0, 128);
        }
        m_attributeUserEmail = value;
    }

    public String getAttributeUserEmailValue() {
        return m_attributeUserEmail;
    }

    /**
     * Load-set-save through the basic group.
     */
    public void setAttributeGroupID(String value) throws MetaException {
        loadBasicAttrs();
        setAttributeGroupIDValue(value);
        saveBasicAttrs();
    }

    /**
     * Applies the 128-character cap.
     */
    public void setAttributeGroupIDValue(String value) {
        if(value != null && value.length() > 128) {
            value = value.substring(0, 128);
        }
        m_attributeGroupID = value;
    }

    public String getAttributeGroupIDValue() {
        return m_attributeGroupID;
    }

    /**
     * Load-set-save through the basic group.
     */
    public void setAttributeGroupDN(String value) throws MetaException {
        loadBasicAttrs();
        setAttributeGroupDNValue(value);
        saveBasicAttrs();
    }

    /**
     * Applies the 128-character cap.
     */
    public void setAttributeGroupDNValue(String value) {
        if(value != null && value.length() > 128) {
            value = value.substring(0, 128);
        }
        m_attributeGroupDN = value;
    }

    public String getAttributeGroupDNValue() {
        return m_attributeGroupDN;
    }  

    /**
     * Load-set-save through the basic group.
     */
    public void setAttributeGroupName(String value) throws MetaException {
        loadBasicAttrs();
        setAttributeGroupNameValue(value);
        saveBasicAttrs();
    }

    /**
     * Applies the 128-character cap.
     */
    public void setAttributeGroupNameValue(String value) {
        if(value != null && value.length() > 128) {
            value = value.substring(0, 128);
        }
        m_attributeGroupName = value;
    }

    public String getAttributeGroupNameValue() {
        return m_attributeGroupName;
    }

    /**
     * Load-set-save through the basic group.
     */
    public void setAttributeGroupEmail(String value) throws MetaException {
        loadBasicAttrs();
        setAttributeGroupEmailValue(value);
        saveBasicAttrs();
    }

    /**
     * Applies the 128-character cap.
     */
    public void setAttributeGroupEmailValue(String value) {
        if(value != null && value.length() > 128) {
            value = value.substring(0, 128);
        }
        m_attributeGroupEmail = value;
    }

    public String getAttributeGroupEmailValue() {
        return m_attributeGroupEmail;
    }

    /**
     * Loads the basic group first, so an empty value leaves the stored datasource in place and
     * saves it back unchanged.
     */
    public void setDatasource(String value) throws MetaException {
        loadBasicAttrs();
        setDatasourceValue(value);
        saveBasicAttrs();
    }

    // An empty value keeps the current datasource
    public void setDatasourceValue(String value) {
        if(StringUtils.isNotEmpty(value)) {
            // The datasource is capped at 50 characters, not 128. A 60-character name is stored as
            // its first 50.
            if(value.length() > 50) {
                m_datasource = value.substring(0, 50);
            } else {
                m_datasource = value;
            }
        }
    }

    /**
     * Before any load this returns PROPERTY_DATASOURCE_DEFAULT.
     */
    public String getDatasourceValue() {
        return m_datasource;
    }
    
    /**
     * Load-set-save through the basic group.
     */
    public void setServiceEnabled(boolean value) throws MetaException {
        loadBasicAttrs();
        setServiceEnabledValue(value);
        saveBasicAttrs();
    }
    
    /**
     * Field-only write, not persisted until a basic save.
     */
    public void setServiceEnabledValue(boolean value) {
        m_serviceEnabled = value;
    }

    /**
     * Unlike the basic setters, this one loads and saves only the lookUserByID group and applies
     * no length cap, so the value is stored as given, null included.
     */
    public void setLookUserByID(String value) throws MetaException {
        loadLookUserByID();
        m_lookUserByID = value;
        saveLookUserByID();
    }

    /**
     * Field-only write, with no cap and no persistence.
     */
    public void setLookUserByIDValue(String value) {
        m_lookUserByID = value;
    }

    public String getLookUserByIDValue() {
        return m_lookUserByID;
    }

    /**
     * Loads and saves only lookUserByDN, with no length cap.
     */
    public void setLookUserByDN(String value) throws MetaException {
        loadLookUserByDN();
        m_lookUserByDN = value;
        saveLookUserByDN();
    }

    public void setLookUserByDNValue(String value) {
        m_lookUserByDN = value;
    }

    public String getLookUserByDNValue() {
        return m_lookUserByDN;
    }

    /**
     * Loads and saves only searchUsers. The value is not truncated.
     */
    public void setSearchUsers(String value) throws MetaException {
        loadSearchUsers();
        m_searchUsers = value;
        saveSearchUsers();
    }

    public void setSearchUsersValue(String value) {
        m_searchUsers = value;
    }

    public String getSearchUsersValue() {
        return m_searchUsers;
    }

    /**
     * Loads and saves only authenticate. The value is not truncated.
     */
    public void setAuthenticate(String value) throws MetaException {
        loadAuthenticate();
        m_authenticate = value;
        saveAuthenticate();
    }

    public void setAuthenticateValue(String value) {
        m_authenticate = value;
    }

    public String getAuthenticateValue() {
        return m_authenticate;
    }

    /**
     * Loads and saves only lookGroupByID, with no cap.
     */
    public void setLookGroupByID(String value) throws MetaException {
        loadLookGroupByID();
        m_lookGroupByID = value;
        saveLookGroupByID();
    }

    public void setLookGroupByIDValue(String value) {
        m_lookGroupByID = value;
    }

    public String getLookGroupByIDValue() {
        return m_lookGroupByID;
    }

    /**
     * Loads and saves only lookGroupByDN, with no cap.
     */
    public void setLookGroupByDN(String value) throws MetaException {
        loadLookGroupByDN();
        m_lookGroupByDN = value;
        saveLookGroupByDN();
    }

    public void setLookGroupByDNValue(String value) {
        m_lookGroupByDN = value;
    }

    public String getLookGroupByDNValue() {
        return m_lookGroupByDN;
    }

    /**
     * Loads and saves only searchGroups, with no cap.
     */
    public void setSearchGroups(String value) throws MetaException {
        loadSearchGroups();
        m_searchGroups = value;
        saveSearchGroups();
    }

    public void setSearchGroupsValue(String value) {
        m_searchGroups = value;
    }

    public String getSearchGroupsValue() {
        return m_searchGroups;
    }

    /**
     * Loads and saves only usrMembership, with no cap.
     */
    public void setUsrMembership(String value) throws MetaException {
        loadUsrMembership();
        m_usrMembership = value;
        saveUsrMembership();
    }

    public void setUsrMembershipValue(String value) {
        m_usrMembership = value;
    }

    public String getUsrMembershipValue() {
        return m_usrMembership;
    }

    /**
     * Loads and saves only grpMembership, with no cap.
     */
    public void setGrpMembership(String value) throws MetaException {
        loadGrpMembership();
        m_grpMembership = value;
        saveGrpMembership();
    }

    public void setGrpMembershipValue(String value) {
        m_grpMembership = value;
    }

    public String getGrpMembershipValue() {
        return m_grpMembership;
    }

    /**
     * Loads and saves only membersGroup, with no cap.
     */
    public void setMembersGroup(String value) throws MetaException {
        loadMembersGroup();
        m_membersGroup = value;
        saveMembersGroup();
    }

    public void setMembersGroupValue(String value) {
        m_membersGroup = value;
    }

    public String getMembersGroupValue() {
        return m_membersGroup;
    }

    /**
     * Loads and saves only membersUser, with no cap.
     */
    public void setMembersUser(String value) throws MetaException {
        loadMembersUser();
        m_membersUser = value;
        saveMembersUser();
    }

    public void setMembersUserValue(String value) {
        m_membersUser = value;
    }

    public String getMembersUserValue() {
        return m_membersUser;
    }

    /**
     * The first call on a fresh object reads all eighteen basic attributes from storage. Later
     * calls return the field directly until invalidate or loadAll.
     */
    public boolean getServiceEnabled() throws MetaException {
        loadBasicAttrs();
        return m_serviceEnabled;
    }

    public boolean getCacheEnabled() throws MetaException {
        loadBasicAttrs();
        return m_cacheEnabled;
    }

    /**
     * Triggers the basic-group load on first use, then returns the cached int.
     */
    public int getCacheCapacity() throws MetaException {
        loadBasicAttrs();
        return m_cacheCapacity;
    }

    public int getCacheTimeout() throws MetaException {
        loadBasicAttrs();
        return m_cacheTimeout;
    }

    public String getAuthHandler() throws MetaException {
        loadBasicAttrs();
        return m_authHandler;
    }

    public String getAttributeUserID() throws MetaException {
        loadBasicAttrs();
        return m_attributeUserID;
    }

    public String getAttributeUserDN() throws MetaException {
        loadBasicAttrs();
        return m_attributeUserDN;
    }

    public String getAttributeUserFirstName() throws MetaException {
        loadBasicAttrs();
        return m_attributeUserFirstName;
    }

    public String getAttributeUserLastName() throws MetaException {
        loadBasicAttrs();
        return m_attributeUserLastName;
    }

    public String getAttributeUserFullName() throws MetaException {
        loadBasicAttrs();
        return m_attributeUserFullName;
    }

    public String getAttributeUserEmail() throws MetaException {
        loadBasicAttrs();
        return m_attributeUserEmail;
    }

    public String getAttributeGroupID() throws MetaException {
        loadBasicAttrs();
        return m_attributeGroupID;
    }

    public String getAttributeGroupDN() throws MetaException {
        loadBasicAttrs();
        return m_attributeGroupDN;
    }

    public String getAttributeGroupName() throws MetaException {
        loadBasicAttrs();
        return m_attributeGroupName;
    }

    public String getAttributeGroupEmail() throws MetaException {
        loadBasicAttrs();
        return m_attributeGroupEmail;
    }

    /**
     * Loads the basic group if needed. Because empty values are ignored by setDatasourceValue, the
     * result is whatever was last non-empty.
     */
    public String getDatasource() throws MetaException {
        loadBasicAttrs();
        return m_datasource;
    }

    /**
     * Loads only its own single-property group, not the basic attributes.
     */
    public String getLookUserByID() throws MetaException {
        loadLookUserByID();
        return m_lookUserByID;
    }

    public String getLookUserByDN() throws MetaException {
        loadLookUserByDN();
        return m_lookUserByDN;
    }

    public String getSearchUsers() throws MetaException {
        loadSearchUsers();
        return m_searchUsers;
    }

    public String getAuthenticate() throws MetaException {
        loadAuthenticate();
        return m_authenticate;
    }

    public String getLookGroupByID() throws MetaException {
        loadLookGroupByID();
        return m_lookGroupByID;
    }

    public String getLookGroupByDN() throws MetaException {
        loadLookGroupByDN();
        return m_lookGroupByDN;
    }

    public String getSearchGroups() throws MetaException {
        loadSearchGroups();
        return m_searchGroups;
    }

    public String getUsrMembership() throws MetaException {
        loadUsrMembership();
        return m_usrMembership;
    }

    public String getGrpMembership() throws MetaException {
        loadGrpMembership();
        return m_grpMembership;
    }

    public String getMembersGroup() throws MetaException {
        loadMembersGroup();
        return m_membersGroup;
    }

    /**
     * Loads only the membersUser group.
     */
    public String getMembersUser() throws MetaException {
        loadMembersUser();
        return m_membersUser;
    }


    // Stored procedure names
    private static final String SP_GET = "spwDbdirsvc735Get";

    private static final String SP_SET = "spwDbdirsvc735Set";

    /**
     * Declared here but part of the basic group: it appears in both basic arrays and in ALL_PROPS,
     * so loadBasicAttrs and saveBasicAttrs cover it.
     */
    public static final String PROPERTY_ATTRIBUTEUSERDISABLED = "attributeUserDisabled";
    public static final String PROPERTY_ATTRIBUTEUSERDISABLED_DEFAULT = "";
    protected String m_attributeUserDisabled = PROPERTY_ATTRIBUTEUSERDISABLED_DEFAULT;

    /**
     * Returns the field without loading, so before any load it is the empty default.
     */
    public String getAttributeUserDisabledValue() throws MetaException {
        return m_attributeUserDisabled;
    }
    
    /**
     * Load-set-save through the basic group, like the other attribute-name setters.
     */
    public void setAttributeUserDisabled(String value) throws MetaException {
        loadBasicAttrs();
        setAttributeUserDisabledValue(value);
        saveBasicAttrs();
    }
    
    /**
     * Same 128-character cap as the other attribute names.
     */
    public void setAttributeUserDisabledValue(String value) {
        if(value != null && value.length() > 128) {
            value = value.substring(0, 128);
        }
        m_attributeUserDisabled = value;
    }
    
    /**
     * Triggers the basic-group load, then returns the field.
     */
    public String getAttributeUserDisabled() throws MetaException {
        loadBasicAttrs();
        return m_attributeUserDisabled;
    }

    /**
     * Also part of the basic group. Its default is the string "true", not a boolean.
     */
    public static final String PROPERTY_USERDISABLEDREGEX = "userDisabledRegex";
    public static final String PROPERTY_USERDISABLEDREGEX_DEFAULT = "true";
    protected String m_userDisabledRegex = PROPERTY_USERDISABLEDREGEX_DEFAULT;

    public String getUserDisabledRegexValue() throws MetaException {
        return m_userDisabledRegex;
    }
    
    public void setUserDisabledRegex(String value) throws MetaException {
        loadBasicAttrs();
        setUserDisabledRegexValue(value);
        saveBasicAttrs();
    }
    
    /**
     * Capped at 255 characters rather than 128. A 300-character pattern keeps its first 255, and
     * null is stored as is.
     */
    public void setUserDisabledRegexValue(String value) {
        if(value != null && value.length() > 255) {
            value = value.substring(0, 255);
        }
        m_userDisabledRegex = value;
    }
    
    /**
     * Loads the basic group if needed before returning the field.
     */
    public String getUserDisabledRegex() throws MetaException {
        loadBasicAttrs();
        return m_userDisabledRegex;
    }    
    
    /**
     * Holds twenty-nine names: the eighteen basic attributes plus the eleven single-property
     * names. Both setProperties and readDirServicePropertyNames use it.
     */
    private static final String[] ALL_PROPS = new String[] { "serviceEnabled", "cacheEnabled", "cacheCapacity", "cacheTimeout", "authHandler", "attributeUserID", "attributeUserDN", "attributeUserFirstName", "attributeUserLastName", "attributeUserFullName", "attributeUserEmail", "attributeUserDisabled", "attributeGroupID", "attributeGroupDN", "attributeGroupName", "attributeGroupEmail", "datasource", "lookUserByID", "lookUserByDN", "searchUsers", "authenticate", "lookGroupByID", "lookGroupByDN", "searchGroups", "usrMembership", "grpMembership", "membersGroup", "membersUser", "userDisabledRegex" };
    
    /**
     * Arrays.asList wraps ALL_PROPS without copying. The list is fixed-size, so add and remove
     * throw UnsupportedOperationException, and set would write into the shared static array, so
     * callers must treat it as read-only.
     */
    public List<String> readDirServicePropertyNames() {
        return Arrays.asList(ALL_PROPS);
    }
}
