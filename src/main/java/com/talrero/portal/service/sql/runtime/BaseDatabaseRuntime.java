/*
 * Maps procedure keys to stored procedure objects for one database runtime, and binds each
 * registered procedure back to the runtime that holds it. registerStoredProcedure builds a key
 * from the procedure's package and name through getProcedureKey, binds the procedure, and stores
 * it in a case-insensitive map. unregisterStoredProcedure rebuilds the same key to remove it. init
 * fills the map with a fixed common set, two of which depend on a system property, and the
 * getStoredProcedure overloads read from that map. The map and the type string are the only state,
 * and lookups return null until init or a direct registration has stored something.
 */
package com.talrero.portal.service.sql.runtime;

import com.talrero.portal.service.sql.IDatabaseRuntime;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.runtime.base.AceAddUpdate;
import com.talrero.portal.service.sql.runtime.base.AceBatchAddUpdate;
import com.talrero.portal.service.sql.runtime.base.AceBatchCreateRecursive;
import com.talrero.portal.service.sql.runtime.base.AceBatchDestroy;
import com.talrero.portal.service.sql.runtime.base.AceBatchRemove;
import com.talrero.portal.service.sql.runtime.base.Acl;
import com.talrero.portal.service.sql.runtime.base.AclCopy;
import com.talrero.portal.service.sql.runtime.base.AclView;
import com.talrero.portal.service.sql.runtime.base.AddCustomEndorsement;
import com.talrero.portal.service.sql.runtime.base.AddKeywordToApp;
import com.talrero.portal.service.sql.runtime.base.AddNote;
import com.talrero.portal.service.sql.runtime.base.AddSystemEndorsement;
import com.talrero.portal.service.sql.runtime.base.AddUpdateContent;
import com.talrero.portal.service.sql.runtime.base.AddUpdateFolderInfo;
import com.talrero.portal.service.sql.runtime.base.AddUpdateKeyword;
import com.talrero.portal.service.sql.runtime.base.AddUpdateLink;
import com.talrero.portal.service.sql.runtime.base.AddUpdateService;
import com.talrero.portal.service.sql.runtime.base.AddUpdateThingName;
import com.talrero.portal.service.sql.runtime.base.AddUpdateTree;
import com.talrero.portal.service.sql.runtime.base.AuthorizeRestrict;
import com.talrero.portal.service.sql.runtime.base.CacheAliasLoad;
import com.talrero.portal.service.sql.runtime.base.CacheClearDep;
import com.talrero.portal.service.sql.runtime.base.CacheGC;
import com.talrero.portal.service.sql.runtime.base.CacheGetInfo;
import com.talrero.portal.service.sql.runtime.base.CacheGetInvalList;
import com.talrero.portal.service.sql.runtime.base.CacheGetStats;
import com.talrero.portal.service.sql.runtime.base.CacheGetSysTime;
import com.talrero.portal.service.sql.runtime.base.CacheGetValue;
import com.talrero.portal.service.sql.runtime.base.CacheHandleDep;
import com.talrero.portal.service.sql.runtime.base.CacheHashFlush;
import com.talrero.portal.service.sql.runtime.base.CacheInval;
import com.talrero.portal.service.sql.runtime.base.CacheInvalDep;
import com.talrero.portal.service.sql.runtime.base.CachePutUpdate;
import com.talrero.portal.service.sql.runtime.base.CacheRemove;
import com.talrero.portal.service.sql.runtime.base.CacheRemoveDep;
import com.talrero.portal.service.sql.runtime.base.CacheSetDep;
import com.talrero.portal.service.sql.runtime.base.CommentEntryUserDeleted;
import com.talrero.portal.service.sql.runtime.base.ContAncList;
import com.talrero.portal.service.sql.runtime.base.ContChild;
import com.talrero.portal.service.sql.runtime.base.ContChildByDepth;
import com.talrero.portal.service.sql.runtime.base.ContChildFullList;
import com.talrero.portal.service.sql.runtime.base.ContGetChildByName;
import com.talrero.portal.service.sql.runtime.base.ContSearchChildByName;
import com.talrero.portal.service.sql.runtime.base.Containers;
import com.talrero.portal.service.sql.runtime.base.ContainersOfChilds;
import com.talrero.portal.service.sql.runtime.base.ContentDesc;
import com.talrero.portal.service.sql.runtime.base.DeleteKeyword;
import com.talrero.portal.service.sql.runtime.base.DeleteKeywordFromApp;
import com.talrero.portal.service.sql.runtime.base.EventDelete;
import com.talrero.portal.service.sql.runtime.base.EventLoad;
import com.talrero.portal.service.sql.runtime.base.EventSave;
import com.talrero.portal.service.sql.runtime.base.FolderByOwner;
import com.talrero.portal.service.sql.runtime.base.GetContainerInfo;
import com.talrero.portal.service.sql.runtime.base.GetContainerIsDesc;
import com.talrero.portal.service.sql.runtime.base.GetContainersCount;
import com.talrero.portal.service.sql.runtime.base.GetContentInfo;
import com.talrero.portal.service.sql.runtime.base.GetFolderInfo;
import com.talrero.portal.service.sql.runtime.base.GetKeyword;
import com.talrero.portal.service.sql.runtime.base.GetKeywordByApp;
import com.talrero.portal.service.sql.runtime.base.GetKeywordMappingCount;
import com.talrero.portal.service.sql.runtime.base.GetLinkInfo;
import com.talrero.portal.service.sql.runtime.base.GetRelationID;
import com.talrero.portal.service.sql.runtime.base.GetService;
import com.talrero.portal.service.sql.runtime.base.GetServiceByName;
import com.talrero.portal.service.sql.runtime.base.GetSqlTime;
import com.talrero.portal.service.sql.runtime.base.GetTasksVoted;
import com.talrero.portal.service.sql.runtime.base.GetThingDates;
import com.talrero.portal.service.sql.runtime.base.GetThingInfo;
import com.talrero.portal.service.sql.runtime.base.GetThingNames;
import com.talrero.portal.service.sql.runtime.base.GetThingNotes;
import com.talrero.portal.service.sql.runtime.base.GroupAddUpdate;
import com.talrero.portal.service.sql.runtime.base.GroupInfo;
import com.talrero.portal.service.sql.runtime.base.GroupLookup;
import com.talrero.portal.service.sql.runtime.base.InsertRelThing;
import com.talrero.portal.service.sql.runtime.base.IsProcessArchived;
import com.talrero.portal.service.sql.runtime.base.ListUsersWithUserScopedPrefs;
import com.talrero.portal.service.sql.runtime.base.NoteRemove;
import com.talrero.portal.service.sql.runtime.base.PageInfo;
import com.talrero.portal.service.sql.runtime.base.PageInfoAddUpdate;
import com.talrero.portal.service.sql.runtime.base.Policy;
import com.talrero.portal.service.sql.runtime.base.PolicyBatchRemove;
import com.talrero.portal.service.sql.runtime.base.PolicyBatchSet;
import com.talrero.portal.service.sql.runtime.base.PolicyListObjects;
import com.talrero.portal.service.sql.runtime.base.PolicyRemove;
import com.talrero.portal.service.sql.runtime.base.PolicySet;
import com.talrero.portal.service.sql.runtime.base.RelContainerInsert;
import com.talrero.portal.service.sql.runtime.base.RelThingDataID;
import com.talrero.portal.service.sql.runtime.base.RelThingDataLoad;
import com.talrero.portal.service.sql.runtime.base.RelThingRemove;
import com.talrero.portal.service.sql.runtime.base.RelatedItems;
import com.talrero.portal.service.sql.runtime.base.RelatedThing;
import com.talrero.portal.service.sql.runtime.base.RemoveAce;
import com.talrero.portal.service.sql.runtime.base.RemoveEndorsement;
import com.talrero.portal.service.sql.runtime.base.RemoveRelContainer;
import com.talrero.portal.service.sql.runtime.base.RemoveTree;
import com.talrero.portal.service.sql.runtime.base.RoleAddUpdate;
import com.talrero.portal.service.sql.runtime.base.RoleLookup;
import com.talrero.portal.service.sql.runtime.base.SchedPubAdd;
import com.talrero.portal.service.sql.runtime.base.SchedPubAddTopic;
import com.talrero.portal.service.sql.runtime.base.SchedPubDelete;
import com.talrero.portal.service.sql.runtime.base.SchedPubDeleteTopic;
import com.talrero.portal.service.sql.runtime.base.SchedPubGetPubByID;
import com.talrero.portal.service.sql.runtime.base.SchedPubGetPubByUser;
import com.talrero.portal.service.sql.runtime.base.SchedPubGetTopic;
import com.talrero.portal.service.sql.runtime.base.ScheduleGetStatus;
import com.talrero.portal.service.sql.runtime.base.ScheduleListIDs;
import com.talrero.portal.service.sql.runtime.base.ScheduleLoad;
import com.talrero.portal.service.sql.runtime.base.ScheduleLock;
import com.talrero.portal.service.sql.runtime.base.ScheduleNext;
import com.talrero.portal.service.sql.runtime.base.SchedulePause;
import com.talrero.portal.service.sql.runtime.base.ScheduleResume;
import com.talrero.portal.service.sql.runtime.base.ScheduleSave;
import com.talrero.portal.service.sql.runtime.base.ScheduleSetNextTime;
import com.talrero.portal.service.sql.runtime.base.ScheduleUnLock;
import com.talrero.portal.service.sql.runtime.base.ServiceList;
import com.talrero.portal.service.sql.runtime.base.ServiceListByType;
import com.talrero.portal.service.sql.runtime.base.SetGroupUri;
import com.talrero.portal.service.sql.runtime.base.SetOwner;
import com.talrero.portal.service.sql.runtime.base.SetThingDates;
import com.talrero.portal.service.sql.runtime.base.SetThingVersioned;
import com.talrero.portal.service.sql.runtime.base.SetUserGroupUUID;
import com.talrero.portal.service.sql.runtime.base.SetUserUri;
import com.talrero.portal.service.sql.runtime.base.SetVersionLock;
import com.talrero.portal.service.sql.runtime.base.SubAppCritList;
import com.talrero.portal.service.sql.runtime.base.SubCritAdd;
import com.talrero.portal.service.sql.runtime.base.SubCritList;
import com.talrero.portal.service.sql.runtime.base.SubCritRemove;
import com.talrero.portal.service.sql.runtime.base.SubCritUpdate;
import com.talrero.portal.service.sql.runtime.base.SubEvSrcSubList;
import com.talrero.portal.service.sql.runtime.base.SubGetCritFolder;
import com.talrero.portal.service.sql.runtime.base.SubGroupOwnerList;
import com.talrero.portal.service.sql.runtime.base.SubLoad;
import com.talrero.portal.service.sql.runtime.base.SubMatchList;
import com.talrero.portal.service.sql.runtime.base.SubNew;
import com.talrero.portal.service.sql.runtime.base.SubSave;
import com.talrero.portal.service.sql.runtime.base.SubSbrSrcSublist;
import com.talrero.portal.service.sql.runtime.base.SubSbrSublist;
import com.talrero.portal.service.sql.runtime.base.TaskAddUpdate;
import com.talrero.portal.service.sql.runtime.base.TaskAllAttachments;
import com.talrero.portal.service.sql.runtime.base.TaskAllAttachmentsCount;
import com.talrero.portal.service.sql.runtime.base.TaskAuditDeleteAll;
import com.talrero.portal.service.sql.runtime.base.TaskAuditEntryAdd;
import com.talrero.portal.service.sql.runtime.base.TaskAuditEntryLoad;
import com.talrero.portal.service.sql.runtime.base.TaskAuditListLoad;
import com.talrero.portal.service.sql.runtime.base.TaskAuditPaginatedListLoad;
import com.talrero.portal.service.sql.runtime.base.TaskByExternalID;
import com.talrero.portal.service.sql.runtime.base.TaskComments;
import com.talrero.portal.service.sql.runtime.base.TaskCommentsAll;
import com.talrero.portal.service.sql.runtime.base.TaskCommentsByProcessModelId;
import com.talrero.portal.service.sql.runtime.base.TaskCommentsByTaskTypeId;
import com.talrero.portal.service.sql.runtime.base.TaskCommentsByTaskTypeIdProcessScope;
import com.talrero.portal.service.sql.runtime.base.TaskCommentsCount;
import com.talrero.portal.service.sql.runtime.base.TaskCommentsProcess;
import com.talrero.portal.service.sql.runtime.base.TaskDataAddUpdate;
import com.talrero.portal.service.sql.runtime.base.TaskDataLoad;
import com.talrero.portal.service.sql.runtime.base.TaskInboxAdd;
import com.talrero.portal.service.sql.runtime.base.TaskInboxRemove;
import com.talrero.portal.service.sql.runtime.base.TaskInboxRemoveAll;
import com.talrero.portal.service.sql.runtime.base.TaskIsUpToDate;
import com.talrero.portal.service.sql.runtime.base.TaskListAll;
import com.talrero.portal.service.sql.runtime.base.TaskListFromInboxes;
import com.talrero.portal.service.sql.runtime.base.TaskListInboxes;
import com.talrero.portal.service.sql.runtime.base.TaskLoad;
import com.talrero.portal.service.sql.runtime.base.TaskLoadCallbackData;
import com.talrero.portal.service.sql.runtime.base.TaskLockLoad;
import com.talrero.portal.service.sql.runtime.base.TaskLockSet;
import com.talrero.portal.service.sql.runtime.base.TaskLockSetNew;
import com.talrero.portal.service.sql.runtime.base.TaskLockUnset;
import com.talrero.portal.service.sql.runtime.base.TaskPendingUpdatesCleanup;
import com.talrero.portal.service.sql.runtime.base.TaskSearchAll;
import com.talrero.portal.service.sql.runtime.base.TaskSearchAllByTagCount;
import com.talrero.portal.service.sql.runtime.base.TaskSearchAllByTagPaged;
import com.talrero.portal.service.sql.runtime.base.TaskSearchAllCount;
import com.talrero.portal.service.sql.runtime.base.TaskSearchAllGroupedCount;
import com.talrero.portal.service.sql.runtime.base.TaskSearchAllPaged;
import com.talrero.portal.service.sql.runtime.base.TaskSearchFromInboxes;
import com.talrero.portal.service.sql.runtime.base.TaskSearchFromInboxesByTagCount;
import com.talrero.portal.service.sql.runtime.base.TaskSearchFromInboxesByTagPaged;
import com.talrero.portal.service.sql.runtime.base.TaskSearchFromInboxesCount;
import com.talrero.portal.service.sql.runtime.base.TaskSearchFromInboxesGroupedCount;
import com.talrero.portal.service.sql.runtime.base.TaskSearchFromInboxesPaged;
import com.talrero.portal.service.sql.runtime.base.TaskVoteAdd;
import com.talrero.portal.service.sql.runtime.base.TaskVoteRemove;
import com.talrero.portal.service.sql.runtime.base.ThingBasics;
import com.talrero.portal.service.sql.runtime.base.ThingBasicsSave;
import com.talrero.portal.service.sql.runtime.base.ThingDeactivate;
import com.talrero.portal.service.sql.runtime.base.ThingDelete;
import com.talrero.portal.service.sql.runtime.base.ThingDestroy;
import com.talrero.portal.service.sql.runtime.base.ThingExists;
import com.talrero.portal.service.sql.runtime.base.ThingGetArchived;
import com.talrero.portal.service.sql.runtime.base.ThingGetSchedDel;
import com.talrero.portal.service.sql.runtime.base.ThingGetUndestroyed;
import com.talrero.portal.service.sql.runtime.base.ThingID;
import com.talrero.portal.service.sql.runtime.base.ThingKeywords;
import com.talrero.portal.service.sql.runtime.base.ThingListOfType;
import com.talrero.portal.service.sql.runtime.base.ThingListOfXType;
import com.talrero.portal.service.sql.runtime.base.ThingListOwned;
import com.talrero.portal.service.sql.runtime.base.ThingNew;
import com.talrero.portal.service.sql.runtime.base.ThingNewPar;
import com.talrero.portal.service.sql.runtime.base.ThingSetXType;
import com.talrero.portal.service.sql.runtime.base.ThingsByOwner;
import com.talrero.portal.service.sql.runtime.base.TreeGetSort;
import com.talrero.portal.service.sql.runtime.base.TreeSetSort;
import com.talrero.portal.service.sql.runtime.base.TypeListXTypes;
import com.talrero.portal.service.sql.runtime.base.TypeLoad;
import com.talrero.portal.service.sql.runtime.base.UpgradeAcl;
import com.talrero.portal.service.sql.runtime.base.UserAddUpdate;
import com.talrero.portal.service.sql.runtime.base.UserDetailsByURI;
import com.talrero.portal.service.sql.runtime.base.UserDetailsByUUID;
import com.talrero.portal.service.sql.runtime.base.UserGroupAdd;
import com.talrero.portal.service.sql.runtime.base.UserGroupDelete;
import com.talrero.portal.service.sql.runtime.base.UserGroupList;
import com.talrero.portal.service.sql.runtime.base.UserGroupUpdateDN;
import com.talrero.portal.service.sql.runtime.base.UserGroups;
import com.talrero.portal.service.sql.runtime.base.UserInfo;
import com.talrero.portal.service.sql.runtime.base.UserInfoSet;
import com.talrero.portal.service.sql.runtime.base.UserLookup;
import com.talrero.portal.service.sql.runtime.base.UserRoleAdd;
import com.talrero.portal.service.sql.runtime.base.UserRoleDelete;
import com.talrero.portal.service.sql.runtime.base.UserRoleList;
import com.talrero.portal.service.sql.runtime.base.UserRoles;
import com.talrero.portal.service.sql.runtime.base.UsersCount;
import com.talrero.portal.service.sql.runtime.base.UsersList;
import com.talrero.portal.service.sql.runtime.base.UsersListByID;
import com.talrero.portal.service.sql.runtime.base.VersionInfoAddUpdate;
import com.talrero.portal.service.sql.runtime.base.VersionInfoLoad;
import com.talrero.portal.service.sql.runtime.base.XTypeGetInfo;
import com.talrero.portal.service.sql.runtime.base.XTypeListIDs;
import com.talrero.portal.service.sql.runtime.base.XTypeLoad;
import com.talrero.portal.service.sql.runtime.base.XTypeSetInfo;
import com.talrero.portal.service.sql.runtime.base.XTypeXType;

import java.util.Map;
import java.util.TreeMap;

/**
 * Base registry of stored procedures for one database runtime type. init() fills it with the
 * common set, and getStoredProcedure resolves calls by key.
 */
public abstract class BaseDatabaseRuntime implements IDatabaseRuntime
{
    /**
     * The keys compare without regard to case, so "TaskLoad" and "taskload" find the same entry.
     * Two procedures whose keys differ only in case share one slot, and the later registration
     * replaces the earlier one.
     */
    private Map<String,IStoredProcedure> m_procedures =
        new TreeMap<String,IStoredProcedure>(String.CASE_INSENSITIVE_ORDER);
    /**
     * Set once by the constructor and read only by getRuntimeType. It plays no part in procedure
     * keys, and each runtime has its own map instance, so runtimes of different types can hold
     * procedures under identical keys without affecting each other.
     */
    private String m_type;

    /**
     * The type string is kept as given and returned unchanged by getRuntimeType. It is never
     * checked for null or empty.
     */
    public BaseDatabaseRuntime(String type)
    {
        // The constructor only stores the type and does not call init. A new runtime therefore
        // starts with an empty map, and every lookup returns null until init or a direct
        // registration runs.
        m_type = type;
    }

    public String getRuntimeType()
    {
        // Returns exactly the value passed to the constructor, including null if that is what was
        // given.
        return m_type;
    }

    /**
     * Registers every common stored procedure with this runtime. Registration is a put, so a
     * subclass that registers a procedure with the same key after calling this replaces the common
     * one. If it registers before calling this, the common one wins. Calling init twice replaces
     * each entry with a fresh instance.
     */
    public void init()
    {
        // Each call below creates a new instance, so every runtime that runs init gets its own
        // procedure objects and binds them to itself instead of sharing them with another runtime.
        // The order of these calls does not decide lookup results, because the map finds entries
        // by key and keeps them sorted by key ignoring case, not by insertion order.
        registerStoredProcedure(new UpgradeAcl());
        // The entries from here through AclView all share the Ace or Acl prefix in their class
        // names. Their lookup keys still come from each instance's getPackageName and getName, so
        // callers must use those reported values, which need not match the class name.
        registerStoredProcedure(new AceAddUpdate());
        registerStoredProcedure(new AceBatchAddUpdate());
        registerStoredProcedure(new AceBatchCreateRecursive());
        registerStoredProcedure(new AceBatchDestroy());
        registerStoredProcedure(new AceBatchRemove());
        registerStoredProcedure(new Acl());
        registerStoredProcedure(new AclCopy());
        registerStoredProcedure(new AclView());
        registerStoredProcedure(new AddNote());
        registerStoredProcedure(new AddUpdateContent());
        registerStoredProcedure(new AddUpdateFolderInfo());
        registerStoredProcedure(new AddUpdateLink());
        registerStoredProcedure(new AddUpdateService());
        registerStoredProcedure(new AddUpdateThingName());
        registerStoredProcedure(new AddUpdateTree());
        registerStoredProcedure(new AuthorizeRestrict());
        // Cache procedures follow. Each is constructed with no arguments. Before storing a
        // procedure, this class does nothing to it except the setDatabaseRuntime call in
        // registerStoredProcedure.
        registerStoredProcedure(new CacheAliasLoad());
        registerStoredProcedure(new CacheClearDep());
        registerStoredProcedure(new CacheGC());
        registerStoredProcedure(new CacheGetInfo());
        registerStoredProcedure(new CacheGetInvalList());
        registerStoredProcedure(new CacheGetStats());
        registerStoredProcedure(new CacheGetSysTime());
        registerStoredProcedure(new CacheGetValue());
        registerStoredProcedure(new CacheHandleDep());
        registerStoredProcedure(new CacheHashFlush());
        registerStoredProcedure(new CacheInval());
        registerStoredProcedure(new CacheInvalDep());
        registerStoredProcedure(new CachePutUpdate());
        registerStoredProcedure(new CacheRemove());
        registerStoredProcedure(new CacheRemoveDep());
        registerStoredProcedure(new CacheSetDep());
        // Container procedures follow. A lookup with the key in a different case returns the same
        // instance that init stored here, because the map returns the stored reference itself.
        registerStoredProcedure(new Containers());
        registerStoredProcedure(new ContainersOfChilds());
        registerStoredProcedure(new ContAncList());
        registerStoredProcedure(new ContChild());
        // ContSearchChildByName sits out of alphabetical order between ContChild and
        // ContChildByDepth. This has no effect on behaviour, because the map sorts by key, and
        // only a key collision ignoring case would make the position matter.
        registerStoredProcedure(new ContSearchChildByName());
        registerStoredProcedure(new ContChildByDepth());
        registerStoredProcedure(new ContChildFullList());
        registerStoredProcedure(new ContentDesc());
        registerStoredProcedure(new ContGetChildByName());
        // Event procedures follow. Like every entry above, these are registered without any check
        // of the runtime type, so each subclass that calls init receives them unless it
        // unregisters them afterwards.
        registerStoredProcedure(new EventDelete());
        registerStoredProcedure(new EventLoad());
        registerStoredProcedure(new EventSave());
        registerStoredProcedure(new FolderByOwner());
        registerStoredProcedure(new GetContainerInfo());
        registerStoredProcedure(new GetContainerIsDesc());
        registerStoredProcedure(new GetContainersCount());
        registerStoredProcedure(new GetContentInfo());
        registerStoredProcedure(new GetFolderInfo());
        registerStoredProcedure(new GetLinkInfo());
        registerStoredProcedure(new GetRelationID());
        registerStoredProcedure(new GetService());
        registerStoredProcedure(new GetServiceByName());
        registerStoredProcedure(new GetThingDates());
        registerStoredProcedure(new GetThingInfo());
        registerStoredProcedure(new GetThingNames());
        registerStoredProcedure(new GetThingNotes());
        // Group procedures follow. The user, role and user-group procedures come much later, after
        // the thing and type blocks, and nothing depends on that distance between them.
        registerStoredProcedure(new GroupAddUpdate());
        registerStoredProcedure(new GroupInfo());
        registerStoredProcedure(new GroupLookup());
        registerStoredProcedure(new InsertRelThing());
        registerStoredProcedure(new ListUsersWithUserScopedPrefs());
        registerStoredProcedure(new NoteRemove());
        registerStoredProcedure(new PageInfo());
        registerStoredProcedure(new PageInfoAddUpdate());
        // Policy procedures, including the batch set and batch remove forms, are all registered
        // with no condition.
        registerStoredProcedure(new Policy());
        registerStoredProcedure(new PolicyBatchRemove());
        registerStoredProcedure(new PolicyBatchSet());
        registerStoredProcedure(new PolicyListObjects());
        registerStoredProcedure(new PolicyRemove());
        registerStoredProcedure(new PolicySet());
        // RelatedThing is placed before RelatedItems, against alphabetical order. As with the
        // other out-of-order entries, lookup results do not depend on this.
        registerStoredProcedure(new RelatedThing());
        registerStoredProcedure(new RelatedItems());
        registerStoredProcedure(new RelContainerInsert());
        registerStoredProcedure(new RelThingDataID());
        registerStoredProcedure(new RelThingDataLoad());
        registerStoredProcedure(new RelThingRemove());
        registerStoredProcedure(new RemoveAce());
        registerStoredProcedure(new RemoveRelContainer());
        registerStoredProcedure(new RemoveTree());
        registerStoredProcedure(new RoleAddUpdate());
        registerStoredProcedure(new RoleLookup());
        registerStoredProcedure(new SchedPubAdd());
        registerStoredProcedure(new SchedPubAddTopic());
        registerStoredProcedure(new SchedPubDelete());
        registerStoredProcedure(new SchedPubDeleteTopic());
        registerStoredProcedure(new SchedPubGetPubByID());
        registerStoredProcedure(new SchedPubGetPubByUser());
        registerStoredProcedure(new SchedPubGetTopic());
        registerStoredProcedure(new ScheduleGetStatus());
        registerStoredProcedure(new ScheduleListIDs());
        registerStoredProcedure(new ScheduleLoad());
        // ScheduleLock and ScheduleUnLock are two independent entries. Removing one with
        // unregisterStoredProcedure leaves the other in place.
        registerStoredProcedure(new ScheduleLock());
        registerStoredProcedure(new ScheduleNext());
        registerStoredProcedure(new SchedulePause());
        registerStoredProcedure(new ScheduleResume());
        registerStoredProcedure(new ScheduleSave());
        registerStoredProcedure(new ScheduleSetNextTime());
        registerStoredProcedure(new ScheduleUnLock());
        registerStoredProcedure(new ServiceList());
        registerStoredProcedure(new ServiceListByType());
        registerStoredProcedure(new SetGroupUri());
        registerStoredProcedure(new SetOwner());
        registerStoredProcedure(new SetThingDates());
        registerStoredProcedure(new SetThingVersioned());
        registerStoredProcedure(new SetUserUri());
        registerStoredProcedure(new SetVersionLock());
        registerStoredProcedure(new SubAppCritList());
        registerStoredProcedure(new SubCritAdd());
        registerStoredProcedure(new SubCritList());
        registerStoredProcedure(new SubCritRemove());
        registerStoredProcedure(new SubCritUpdate());
        registerStoredProcedure(new SubEvSrcSubList());
        registerStoredProcedure(new SubGetCritFolder());
        registerStoredProcedure(new SubGroupOwnerList());
        registerStoredProcedure(new SubLoad());
        registerStoredProcedure(new SubMatchList());
        registerStoredProcedure(new SubNew());
        registerStoredProcedure(new SubSave());
        registerStoredProcedure(new SubSbrSrcSublist());
        registerStoredProcedure(new SubSbrSublist());
        // Thing procedures follow. ThingsByOwner breaks the alphabetical run, and TreeGetSort and
        // TreeSetSort come before ThingSetXType. None of these positions changes what a lookup
        // returns.
        registerStoredProcedure(new ThingBasics());
        registerStoredProcedure(new ThingBasicsSave());
        registerStoredProcedure(new ThingsByOwner());
        registerStoredProcedure(new ThingDeactivate());
        registerStoredProcedure(new ThingDelete());
        registerStoredProcedure(new ThingDestroy());
        registerStoredProcedure(new ThingExists());
        registerStoredProcedure(new ThingGetArchived());
        registerStoredProcedure(new ThingGetSchedDel());
        registerStoredProcedure(new ThingGetUndestroyed());
        registerStoredProcedure(new ThingID());
        registerStoredProcedure(new ThingKeywords());
        registerStoredProcedure(new ThingListOfType());
        registerStoredProcedure(new ThingListOfXType());
        registerStoredProcedure(new ThingListOwned());
        registerStoredProcedure(new ThingNew());
        registerStoredProcedure(new ThingNewPar());
        registerStoredProcedure(new TreeGetSort());
        registerStoredProcedure(new TreeSetSort());
        registerStoredProcedure(new ThingSetXType());
        registerStoredProcedure(new TypeListXTypes());
        registerStoredProcedure(new TypeLoad());
        // User procedures follow. UserDetailsByURI and UserDetailsByUUID come after UserInfo
        // instead of in their alphabetical place, and only the keys they report matter for lookup.
        registerStoredProcedure(new UserAddUpdate());
        registerStoredProcedure(new UserGroupAdd());
        registerStoredProcedure(new UserGroupDelete());
        registerStoredProcedure(new UserGroupList());
        registerStoredProcedure(new UserGroups());
        registerStoredProcedure(new UserGroupUpdateDN());
        registerStoredProcedure(new UserInfo());
        registerStoredProcedure(new UserDetailsByURI());
        registerStoredProcedure(new UserDetailsByUUID());
        registerStoredProcedure(new UserInfoSet());
        registerStoredProcedure(new UserLookup());
        registerStoredProcedure(new UserRoleAdd());
        registerStoredProcedure(new UserRoleDelete());
        registerStoredProcedure(new UserRoleList());
        registerStoredProcedure(new UserRoles());
        registerStoredProcedure(new UsersList());
        registerStoredProcedure(new UsersListByID());
        registerStoredProcedure(new VersionInfoAddUpdate());
        registerStoredProcedure(new VersionInfoLoad());
        // The XType procedures close the unlabelled first part of the common set. The labelled
        // groups that follow are registered in exactly the same way.
        registerStoredProcedure(new XTypeGetInfo());
        registerStoredProcedure(new XTypeListIDs());
        registerStoredProcedure(new XTypeLoad());
        registerStoredProcedure(new XTypeSetInfo());
        registerStoredProcedure(new XTypeXType());

        //Keyword SPs
        registerStoredProcedure(new AddUpdateKeyword());
        // The keyword procedures are registered with no condition, unlike the two grouped-count
        // task searches further down.
        registerStoredProcedure(new GetKeyword());
        registerStoredProcedure(new DeleteKeyword());
        registerStoredProcedure(new GetKeywordMappingCount());

        //Endorsement SPs
        registerStoredProcedure(new AddCustomEndorsement());
        // Endorsement procedures use the same put-based registration, so a later registration with
        // an equal key would replace any of them.
        registerStoredProcedure(new AddSystemEndorsement());
        registerStoredProcedure(new RemoveEndorsement());

        // Keyword with apps SPs
        registerStoredProcedure(new AddKeywordToApp());
        // DeleteKeywordFromApp and GetKeywordByApp complete the keyword-with-apps group started by
        // AddKeywordToApp just above.
        registerStoredProcedure(new DeleteKeywordFromApp());
        registerStoredProcedure(new GetKeywordByApp());

        // SetUserGroupUUID
        registerStoredProcedure(new SetUserGroupUUID());

        // TaskEngine SPs
        registerStoredProcedure(new TaskPendingUpdatesCleanup());
        
        // Registered on its own between the task-engine cleanup and the user count. Order does not
        // matter unless another procedure has a key equal to this one ignoring case.
        registerStoredProcedure(new CommentEntryUserDeleted());
        // Other SPs
        registerStoredProcedure(new UsersCount());
        // BPM SPs
        registerStoredProcedure(new TaskLoad());
        // The task procedures from here on make up the largest labelled block. They are plain
        // registrations, and within init only the pair inside the property check below can be left
        // out.
        registerStoredProcedure(new TaskLoadCallbackData());
        registerStoredProcedure(new TaskByExternalID());
        registerStoredProcedure(new TaskAddUpdate());
        registerStoredProcedure(new TaskDataAddUpdate());
        registerStoredProcedure(new TaskDataLoad());
        // The lock set, set-new, unset and load procedures are four separate entries. Nothing here
        // links them, so unregistering one leaves the others available.
        registerStoredProcedure(new TaskLockSet());
        registerStoredProcedure(new TaskLockSetNew());
        registerStoredProcedure(new TaskLockUnset());
        registerStoredProcedure(new TaskLockLoad());
        registerStoredProcedure(new TaskIsUpToDate());
        // Inbox add, remove and remove-all come first, followed by the list procedures.
        registerStoredProcedure(new TaskInboxAdd());
        registerStoredProcedure(new TaskInboxRemove());
        registerStoredProcedure(new TaskInboxRemoveAll());
        registerStoredProcedure(new TaskListInboxes());
        registerStoredProcedure(new TaskListFromInboxes());
        registerStoredProcedure(new TaskListAll());
        registerStoredProcedure(new TaskSearchAll());
        registerStoredProcedure(new TaskSearchFromInboxes());
        // The audit entry procedures sit between the unpaged searches and the paged ones.
        registerStoredProcedure(new TaskAuditEntryAdd());
        registerStoredProcedure(new TaskAuditEntryLoad());
        registerStoredProcedure(new TaskAuditPaginatedListLoad());
        registerStoredProcedure(new TaskAuditListLoad());
        registerStoredProcedure(new TaskAuditDeleteAll());
        // The paged and count variants of the task searches are registered with no condition. They
        // stay available even when the system property below causes the grouped-count variants to
        // be skipped.
        registerStoredProcedure(new TaskSearchAllPaged());
        registerStoredProcedure(new TaskSearchAllCount());
        registerStoredProcedure(new TaskSearchFromInboxesPaged());
        registerStoredProcedure(new TaskSearchFromInboxesCount());
        registerStoredProcedure(new TaskSearchFromInboxesByTagPaged());
        registerStoredProcedure(new TaskSearchAllByTagPaged());
        registerStoredProcedure(new TaskSearchAllByTagCount());
        registerStoredProcedure(new TaskSearchFromInboxesByTagCount());
        // Vote add and remove come next, followed by GetTasksVoted.
        registerStoredProcedure(new TaskVoteAdd());
        registerStoredProcedure(new TaskVoteRemove());
        // This is the last task registration made before the property check. Every procedure up to
        // here is present after any init call.
        registerStoredProcedure(new GetTasksVoted());
        // The two grouped-count task searches are registered only when the system property is
        // absent. An empty value still counts as set and skips them. Lookups for these procedures
        // then return null, and callers must handle that.
        if(System.getProperty("com.talrero.library.mode") == null) {
            // The property is read each time init runs, not once per class. If init runs again
            // after the property has been set, grouped-count procedures stored by the earlier call
            // stay in the map, because init only adds entries.
            registerStoredProcedure(new TaskSearchFromInboxesGroupedCount());
            // Both grouped-count procedures sit inside the same check, so after a single init
            // either both are registered or neither is.
            registerStoredProcedure(new TaskSearchAllGroupedCount());
        }
        // The comment and attachment procedures are outside the check, so they are registered
        // whatever the property holds.
        registerStoredProcedure(new TaskCommentsAll());
        registerStoredProcedure(new TaskComments());
        registerStoredProcedure(new TaskCommentsByTaskTypeId());
        registerStoredProcedure(new TaskCommentsByTaskTypeIdProcessScope());
        registerStoredProcedure(new TaskAllAttachments());
        registerStoredProcedure(new TaskAllAttachmentsCount());
        registerStoredProcedure(new TaskCommentsCount());
        registerStoredProcedure(new TaskCommentsByProcessModelId());
        registerStoredProcedure(new TaskCommentsProcess());
        // Registered like the task procedures. The lookup key is whatever its getPackageName and
        // getName report, not the class name.
        registerStoredProcedure(new GetSqlTime());
        // This is the last common registration. A subclass that calls init and then registers its
        // own procedures can rely on the full common set already being in the map.
        registerStoredProcedure(new IsProcessArchived());
    }

    //looks up a stored procedure by its key as given; procedures registered with a package name need the package-qualified key
    public IStoredProcedure getStoredProcedure(String procName)
    {
        // Returns null when nothing is registered under the key. The key must include the
        // "package." prefix for procedures that report a non-null package name.
        return m_procedures.get(procName);
    }
    
    /**
     * Builds the key as packageName + "." + procName, the same format getProcedureKey uses. For
     * example, "pkg" and "Proc" give "pkg.Proc". A null packageName is concatenated as the text
     * "null", so this overload cannot reach procedures registered without a package. Use the
     * single-argument form for those.
     */
    public IStoredProcedure getStoredProcedure(String packageName, String procName)
    {
        // The parameter is reassigned here, so the caller's procName is not changed.
        procName = packageName + "." + procName;
        // The lookup ignores case across the whole key, package included. For example, with a
        // procedure that reports package "pkg" and name "Proc", passing "PKG" and "proc" builds
        // "PKG.proc" and still finds it. A null procName gives "pkg.null".
        return m_procedures.get(procName);
    }

    /**
     * Ties the procedure to this runtime before storing it. A procedure registered with a second
     * runtime is rebound to that one while staying in this map too.
     */
    public void registerStoredProcedure(IStoredProcedure procedure)
    {

        // The key comes from the procedure's current package and name. If these change after
        // registration, unregister can no longer find the entry.
        String procName = getProcedureKey( procedure );

        // getProcedureKey has already run at this point, so a null procedure throws
        // NullPointerException there and leaves the map unchanged. If the key itself is null, the
        // put below throws NullPointerException because String.CASE_INSENSITIVE_ORDER cannot
        // compare null. By then, though, this line has already bound the procedure to this
        // runtime.
        procedure.setDatabaseRuntime(this);
        // Replaces silently any procedure already stored under an equal key, ignoring case. No
        // error is raised on duplicates.
        m_procedures.put(procName, procedure);
    }

    /**
     * Removes whatever entry has this procedure's key, even if a different instance was stored
     * under it. The procedure's binding set by setDatabaseRuntime is left in place. Removing a key
     * that is absent does nothing.
     */
    public void unregisterStoredProcedure(IStoredProcedure procedure)
    {

        // Matching ignores case here too. A procedure that reports "PKG" and "proc" removes an
        // entry that was stored as "pkg.Proc".
        String procName = getProcedureKey( procedure );
        // TreeMap.remove returns the removed procedure, but the result is discarded, so a caller
        // cannot tell from this method whether anything was removed.
        m_procedures.remove(procName);
    }

    /**
     * The base runtime reports an empty system schema. Runtimes that need one supply their own.
     */
    public String getSystemSchema()
    {
        return "";
    }

    //returns the Procedure Key to access registered stored procedure
    private String getProcedureKey( IStoredProcedure procedure )
    {

        // Only a null package name leaves the key unqualified. An empty package name gives a key
        // with a leading dot, such as ".Proc".
        String packageName = procedure.getPackageName();
        // getName is not checked for null. A null name with package "pkg" gives the key
        // "pkg.null", and with no package the key itself is null.
        String procName = procedure.getName();

        // With a package, the key is "package.name", for example "pkg" and "Proc" give "pkg.Proc".
        // Without one it is the bare name.
        if ( packageName != null  )
        {
            // The package and name keep their reported case in the stored key. For example, "Pkg"
            // and "TaskLoad" give "Pkg.TaskLoad", which a lookup of "pkg.taskload" still finds
            // because the map compares ignoring case.
            procName = packageName + "." + procName;
        }

        // Nothing is cached per procedure. registerStoredProcedure and unregisterStoredProcedure
        // each call this method afresh and use whatever the procedure reports at that moment.
        return procName;
    }

}
