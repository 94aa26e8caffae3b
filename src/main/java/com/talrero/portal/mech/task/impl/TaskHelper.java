/*
 * Static helpers shared by the task mechanics: they resolve URIs, principals, rules, class loaders
 * and task services from the portal component registry, translate task status, priority and
 * operation codes to and from names, sort and page task lists, and convert JSON-like maps and
 * decision-table XML into typed values. init must run before most members are used, because it
 * fills the code maps, the per-thread current-task holder, the cached xtype IDs and the two IS
 * context pools (PE and RE), and shutdown clears them again. Decision-table principals flow from
 * the XML conversion, through binding evaluation, into an IS service call over a pooled RE context
 * and finally through lookupPrincipal. A single shared IS Context, guarded by m_isContextLock, is
 * kept apart from the pools.
 */
package com.talrero.portal.mech.task.impl;

import com.zallador.caf.shared.task.SharedTaskConstants;
import com.talrero.caf.common.CipherUtil;
import com.talrero.caf.common.ListTools;
import com.talrero.caf.common.ServerCommon;
import com.talrero.caf.common.StringTools;
import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.caf.common.model.IDocumentStructureProvider;
import com.talrero.caf.common.model.JavaDocumentStructureBuilder;
import com.talrero.caf.common.parse.xml.JAXBUtil;
import com.talrero.caf.faces.data.task.TaskProviderUtils;
import com.talrero.caf.rules.IRule;
import com.talrero.caf.rules.IRuleBuilder;
import com.talrero.portal.PortalException;
import com.talrero.portal.framework.IPortletContainer;
import com.talrero.portal.framework.IWebApplication;
import com.talrero.portal.framework.portletcontainer.IPortletApplication;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.access.IAccessMechanics;
import com.talrero.portal.mech.dir.impl.DirMechanicsUtils;
import com.talrero.portal.mech.rules.IPortalRulesMechanics;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.mech.task.ITaskMechanics;
import com.talrero.portal.mech.view.IViewableMechanics;
import com.talrero.portal.service.dir.DirectoryTools;
import com.talrero.portal.service.dir.IDirConstants;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirRole;
import com.talrero.portal.service.dir.IDirService;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.IThingIDService;
import com.talrero.portal.service.meta2.IXTypeService;
import com.talrero.portal.service.meta2.access.IRightSet;
import com.talrero.portal.service.meta2.access.RightSet;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.meta2.thing.IThingState;
import com.talrero.portal.service.meta2.type.IThingType;
import com.talrero.portal.service.meta2.type.IXType;
import com.talrero.portal.service.meta2.view.IThingView;
import com.talrero.portal.service.portlet.IPortletBean;
import com.talrero.portal.service.portlet.IPortletProvider;
import com.talrero.portal.service.task.ITask;
import com.talrero.portal.service.task.ITaskAuditService;
import com.talrero.portal.service.task.ITaskConstants;
import com.talrero.portal.service.task.ITaskDefinition;
import com.talrero.portal.service.task.ITaskDefinitionService;
import com.talrero.portal.service.task.ITaskDistributionService;
import com.talrero.portal.service.task.ITaskFormFlowService;
import com.talrero.portal.service.task.ITaskList;
import com.talrero.portal.service.task.ITaskMonitoringService;
import com.talrero.portal.service.task.ITaskProcessAuditService;
import com.talrero.portal.service.task.ITaskService;
import com.talrero.portal.service.task.ITaskSystem;
import com.talrero.portal.service.task.event.ITaskChangedEvent;
import com.talrero.portal.service.task.impl.TaskClassLoaderFactory;
import com.talrero.portal.service.task.impl.TaskList;
import com.talrero.portal.service.task.impl.TaskPendingUpdateManager;
import com.talrero.portal.service.task.resources.TaskUi;
import com.talrero.portal.service.view.IPagingCookie;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.impl.EndpointsConfiguration;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.portal.system.lock.IClusterLock;
import com.talrero.portal.system.lock.IClusterLockingService;
import com.talrero.rtl.util.FileUtil;
import com.talrero.rtl.util.ObjectUtil;
import com.wm.app.b2b.client.Context;
import com.wm.app.b2b.client.ServiceException;
import com.wm.data.IData;
import com.wm.lang.ns.NSName;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.StringTokenizer;
import java.util.TreeMap;

import javax.faces.context.FacesContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskHelper
  implements ITaskConstants
{
  private static Logger logger = LoggingUtils.getLogger("task", TaskHelper.class);

  /**
   * Not final, so a change made by any caller is seen by every user of this class.
   */
  public static int DEFAULT_MAX_HITS = 100;

  public static final String TASK_LWQ_CONFIG = "TaskLwqConfig";

  /**
   * Read once at class load from the default.json.date.format system property; the quoted 'Z' in
   * the default is a literal, so parsed dates are taken in the JVM default time zone, not UTC.
   */
  public static final String DEFAULT_JSON_DATE_FORMAT = System.getProperty("default.json.date.format", "yyyy-MM-dd'T'HH:mm:ss'Z'");

  /**
   * Code-to-name tables filled by init; LinkedHashMap keeps insertion order, which fixes both the
   * order of the CSV helpers and which code wins on a reverse lookup by name.
   */
  static Map<Integer, String> m_priorityMap = null;

  static Map<Integer, String> m_statusMap = null;

  static Map<Integer, String> m_operationsMap = null;

  /**
   * Cached xtype IDs: 0 before init or when the xtype is missing, -1 after shutdown; isRuleType
   * and isTaskType compare against them.
   */
  static int m_ruleXTypeID;
  static int m_taskXTypeID;
  /**
   * One Context shared by all callers of getISContext, paired with m_isConfigInfo, the settings it
   * was connected with; both are read and replaced only under m_isContextLock.
   */
  static Context m_isContext;
  static Object m_isContextLock = new Object();
  static IntegrationServerConfigInfo m_isConfigInfo;
  /**
   * One pool of IS contexts per engine config; acquireISContext and releaseISContext choose
   * between them, so a wrapper must go back to the pool it came from.
   */
  private static ISContextPool m_contextPoolPE = null;
  private static ISContextPool m_contextPoolRE = null;
  static final String RULE_XTYPE_NAME = "wm_xt_portalrules";
  /**
   * Per-thread URI of the task being processed, set by setCurrentTaskURI and read by
   * getCurrentTaskURI; it is null after shutdown, so both accessors fail until init runs again.
   */
  static ThreadLocal<IURI> currentTask;
  static final String PRINCIPAL_SEPERATOR = ",";
  private static IClusterLockingService clusterLockingService;

  /**
   * Rebuilds every static table on each call, so a second init discards the earlier maps, pools
   * and thread-local values.
   */
  static void init(String phase)
    throws InitializationException
  {
    m_contextPoolPE = new ISContextPool();
    m_contextPoolRE = new ISContextPool();

    m_statusMap = new LinkedHashMap();
    m_statusMap.put(new Integer(-1), "undefined");
    m_statusMap.put(new Integer(0), "new");
    m_statusMap.put(new Integer(1), "active");
    m_statusMap.put(new Integer(2), "suspended");
    m_statusMap.put(new Integer(3), "completed");
    // Code 5 is inserted before 4, so getStatusTitlesCSV and getStatusValuesCSV list cancelled
    // before error.
    m_statusMap.put(new Integer(5), "cancelled");
    m_statusMap.put(new Integer(4), "error");
    m_statusMap.put(new Integer(6), "expired");
    m_statusMap.put(new Integer(7), "scheduled");
    m_statusMap.put(new Integer(8), "outdated");

    m_priorityMap = new LinkedHashMap();
    m_priorityMap.put(new Integer(ITask.TASK_PRIORITY_NONE), "none");
    m_priorityMap.put(new Integer(1), "critical");
    m_priorityMap.put(new Integer(2), "high");
    m_priorityMap.put(new Integer(3), "medium");
    m_priorityMap.put(new Integer(4), "low");

    m_operationsMap = new LinkedHashMap();
    m_operationsMap.put(new Integer(0), "created");
    m_operationsMap.put(new Integer(1), "resume");
    m_operationsMap.put(new Integer(2), "suspend");
    m_operationsMap.put(new Integer(3), "update");
    m_operationsMap.put(new Integer(5), "error");
    m_operationsMap.put(new Integer(9), "rule.dist");
    m_operationsMap.put(new Integer(10), "rule.trigger");
    m_operationsMap.put(new Integer(11), "rule.schedule");
    m_operationsMap.put(new Integer(12), "rule.delegation");
    // Three codes share one name; getIntOperation("reverted") therefore returns 14, the first in
    // insertion order, and 16 or 17 cannot be recovered from the name.
    m_operationsMap.put(new Integer(14), "reverted");
    m_operationsMap.put(new Integer(16), "reverted");
    m_operationsMap.put(new Integer(17), "reverted");

    currentTask = new ThreadLocal();

    IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
    // Without a meta manager the xtype IDs keep whatever value they already had, 0 on a first
    // start.
    if (mm != null) {
      IXTypeService xTypeService = mm.getDefaultContext().getXTypeService();
      IXType xtype = xTypeService.getXType("wm_xt_portalrules");

      m_ruleXTypeID = (xtype != null ? xtype.getID() : 0);

      xtype = xTypeService.getXType("task");

      m_taskXTypeID = (xtype != null ? xtype.getID() : 0);
    }
    // The pools are initialized last, each with its own manager for that engine config and an
    // empty property map.
    m_contextPoolPE.initialize(new ISContextPoolManager(SharedTaskConstants.TaskEngineConfigIS.PE), new HashMap());
    m_contextPoolRE.initialize(new ISContextPoolManager(SharedTaskConstants.TaskEngineConfigIS.RE), new HashMap());
  }

  /**
   * Must follow init: uninitialize is called on the pools directly, so calling shutdown twice or
   * before init throws NullPointerException; afterwards every code-map lookup fails until init
   * runs again.
   */
  static void shutdown()
  {
    m_contextPoolPE.uninitialize();
    m_contextPoolPE = null;
    m_contextPoolRE.uninitialize();
    m_contextPoolRE = null;
    m_ruleXTypeID = -1;
    m_taskXTypeID = -1;
    currentTask = null;
    m_operationsMap = null;
    m_priorityMap = null;
    m_statusMap = null;
  }

  public static void setCurrentTaskURI(IURI taskURI)
  {
    currentTask.set(taskURI);
  }

  /**
   * acquireTaskLock uses this to skip locking on a task's own rule thread.
   */
  public static boolean isCurrentTaskRuleThread(IURI taskURI)
  {
    return TaskChangeHandlerThreadFactory.isCurrentTaskRuleThread(taskURI);
  }

  public static IURI getCurrentTaskURI()
  {
    return currentTask.get();
  }

  /**
   * A value starting with a digit, e.g. "42", is parsed as an integer thing ID and converted to
   * the current URI format; if the parse fails, as for "12abc", or the value starts otherwise, the
   * portal system resolves it as a URI or alias. Empty input and a PortalException both give null.
   */
  public static IURI getURI(String id)
  {
    if (StringTools.isEmpty(id)) {
      return null;
    }
    try
    {
      if (Character.isDigit(id.charAt(0))) {
        int intID = Integer.parseInt(id);
        IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
        IThingIDService thingIDService = mm.getDefaultContext().getThingIDService(); 
        return thingIDService.convertToCurrentFormat(intID);
	  }
    }catch(NumberFormatException e){}


    try {
      return PortalSystem.getPortalSystem().acquireURI(id);
    } catch (PortalException e) {
    }
    return null;
  }

  public static IURI getURI(int id)
  {
    try {
      IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
      IThingIDService thingIDService = mm.getDefaultContext().getThingIDService(); 
      return thingIDService.convertToCurrentFormat(id);
    } catch (NumberFormatException e) {
      return null; 
    }  
  }

  /**
   * Each service getter below looks up the task system on every call and returns null while it is
   * not registered, so callers must check for null.
   */
  public static ITaskFormFlowService getTaskFormFlowService() {
    ITaskSystem taskSystem = PortalSystem.getComponentProvider(ITaskSystem.class);

    if (taskSystem == null) {
      return null;
    }
    return taskSystem.getTaskFormFlowService();
  }

  public static ITaskService getTaskService()
  {
    ITaskSystem taskSystem = PortalSystem.getComponentProvider(ITaskSystem.class);

    if (taskSystem == null) {
      return null;
    }
    return taskSystem.getTaskService();
  }

  public static ITaskMonitoringService getTaskMonitoringService()
  {
    ITaskSystem taskSystem = PortalSystem.getComponentProvider(ITaskSystem.class);

    if (taskSystem == null) {
      return null;
    }
    return taskSystem.getTaskMonitoringService();
  }

  public static ITaskDefinitionService getTaskDefinitionService()
  {
    ITaskSystem taskSystem = PortalSystem.getComponentProvider(ITaskSystem.class);

    if (taskSystem == null) {
      return null;
    }
    return taskSystem.getTaskDefinitionService();
  }

  public static ITaskDistributionService getTaskDistributionService()
  {
    ITaskSystem taskSystem = PortalSystem.getComponentProvider(ITaskSystem.class);

    if (taskSystem == null) {
      return null;
    }
    return taskSystem.getTaskDistributionService();
  }

  public static ITaskProcessAuditService getTaskProcessAuditService()
  {
    ITaskSystem taskSystem = PortalSystem.getComponentProvider(ITaskSystem.class);

    if (taskSystem == null) {
      return null;
    }
    return taskSystem.getTaskProcessAuditService();
  }

  public static ITaskAuditService getTaskAuditService()
  {
    ITaskSystem taskSystem = PortalSystem.getComponentProvider(ITaskSystem.class);

    if (taskSystem == null) {
      return null;
    }
    return taskSystem.getTaskAuditService();
  }

  /**
   * Caches the locking service on the first successful lookup; while the task system is absent it
   * returns null and retries on the next call.
   */
  public static IClusterLockingService getLockingService()
  {
    if (clusterLockingService == null) {
      ITaskSystem taskSystem = PortalSystem.getComponentProvider(ITaskSystem.class);

      if (taskSystem != null) {
        clusterLockingService = taskSystem.getLockingService();
      }
    }
    return clusterLockingService;
  }

  public static IClusterLock acquireTaskLock(IURI taskURI)
    throws PortalException
  {
    return acquireTaskLock(taskURI, TaskMechanics.DEFAULT_LOCK_VALID_TIME, TaskMechanics.DEFAULT_LOCK_WAIT_TIME);
  }

  /**
   * Returns null instead of a lock when the calling thread is the rule thread of this same task,
   * so rule handlers running inside that task's update do not wait on the lock it already holds;
   * releaseTaskLock accepts that null.
   */
  public static IClusterLock acquireTaskLock(IURI taskURI, long validTime, long waitTime)
    throws PortalException
  {
    if ((taskURI != null) && (isCurrentTaskRuleThread(taskURI))) {
      return null;
    }
    return getLockingService().acquireLock(taskURI, validTime, waitTime);
  }

  /**
   * A null lock is ignored, and the lock stays held while TaskPendingUpdateManager reports the
   * task as pending, so a pending update keeps it.
   */
  public static void releaseTaskLock(IClusterLock taskLock, IURI taskURI)
    throws PortalException
  {
    if ((taskLock != null) && (!TaskPendingUpdateManager.getInstance().isTaskPending(taskURI)))
      getLockingService().releaseLock(taskLock);
  }

  /**
   * Resolves the task, then its definition, then the loader; see getClassLoader(ITask) for the
   * null-task case.
   */
  public static ClassLoader getClassLoader(IURI taskURI)
    throws PortalException
  {
    ITask task = getTaskService().getTask(taskURI);
    return getClassLoader(task);
  }

  /**
   * A definition without a task application name has no loader of its own and gives null. In the
   * TE library the loader comes from TaskClassLoaderFactory; otherwise it is the loader of the
   * portlet application of that name in the jsr168 container, or null when no such application is
   * deployed.
   */
  public static ClassLoader getClassLoaderIfExists(ITaskDefinition taskDef)
    throws PortalException
  {
    String taskAppName = taskDef != null ? taskDef.getTaskApplicationName() : null;
    if (StringTools.isEmpty(taskAppName)) {
      return null;
    }
    if (PortalSystem.isTELibrary()) {
      return TaskClassLoaderFactory.getTaskClassLoader(taskDef.getTaskApplicationName());
    }

    IWebApplication webApp = PortalSystem.getComponentProvider(IWebApplication.class);
    IPortletContainer pc = webApp.getPortletWebManager().getPortletContainer("jsr168");
    IPortletApplication portletApplication = pc.getPortletApplication(taskAppName);
    return portletApplication != null ? portletApplication.getClassLoader() : null;
  }

  /**
   * Falls back to ObjectUtil.getClassLoader() whenever getClassLoaderIfExists finds no application
   * loader.
   */
  public static ClassLoader getClassLoader(ITaskDefinition taskDef)
    throws PortalException
  {
    ClassLoader cl = getClassLoaderIfExists(taskDef);
    if (cl == null) {
      cl = ObjectUtil.getClassLoader();
    }
    return cl;
  }

  public static ClassLoader getClassLoader(ITask task)
    throws PortalException
  {
    if (task == null) {
      return ObjectUtil.getClassLoader();
    }
    ITaskDefinition taskDef = getTaskDefinitionService().getTaskDefinition(task.getTaskDefinitionURI());
    return getClassLoader(taskDef);
  }

  /**
   * Collects enabled rule IDs under a folder. Subfolders are walked depth-first only when nested
   * is true and skipped otherwise. With includeNotFired false each enabled rule is loaded and
   * dropped when its doNotFire attribute parses as true, so "TRUE" drops it while "yes" keeps it.
   * RulesComparator sorting happens only when nested is false; a nested result keeps folder-walk
   * order. A null folder gives an immutable empty list.
   */
  public static List<IThingID> getRulesList(IThingID folderID, boolean nested, boolean includeNotFired)
    throws PortalException
  {
    if (folderID == null) {
      return Collections.EMPTY_LIST;
    }

    IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
    IContainerMechanics cm = (IContainerMechanics)mm.getMechanics(folderID);

    IThingIDList ruleIDList = cm.listChildren(folderID);

    List<IThingID> result = new ArrayList(ruleIDList.size());

    List<IThingID> list = ruleIDList.getList();
    if (list != null) {
      Iterator<IThingID> it = list.iterator();
      while (it.hasNext()) {
        IThingID thingID = it.next();
        if (thingID.getTypeID() == IThingType.FOLDER)
        {
          if (nested) {
            List<IThingID> nestedChildren = getRulesList(thingID, true, includeNotFired);
            result.addAll(nestedChildren);
          }
        }
        else if (isRuleEnabled(thingID))
        {
          if (!includeNotFired) {
            IRule rule = getRule(thingID);
            String doNotFireAttr = (String)rule.getAttributes().get("doNotFire");

            if ((doNotFireAttr != null) && (Boolean.valueOf(doNotFireAttr).booleanValue())) {
              continue;
            }
          }
          result.add(thingID);
        }
      }

      if (!nested) {
        Collections.sort(result, new RulesComparator());
      }
    }
    return result;
  }

  /**
   * LinkedHashMap, being a HashMap subclass, is returned as is; any other type, such as an
   * unmodifiable map, is copied into a new HashMap, so later changes no longer reach the caller's
   * map and insertion order is lost.
   */
  public static <K, V> Map<K, V> writableMap(Map<K, V> map) {
    if (((map instanceof HashMap)) || ((map instanceof TreeMap))) {
      return map;
    }
    return new HashMap(map);
  }

  /**
   * The _ruleSet attribute is cast to String, so a value of another type throws
   * ClassCastException.
   */
  public static String getTaskRuleSet(ITask task) throws PortalException {
    Map attrs = task.getAttributes();
    return attrs != null ? (String)attrs.get("_ruleSet") : null;
  }

  /**
   * A rule with no ruleSet attribute applies to every task. Otherwise the task's _ruleSet must
   * equal it through ObjectUtil.equal, and with a null task a rule that names a rule set is not
   * executed.
   */
  public static boolean needExecuteRule(ITask task, IRule rule) throws PortalException {
    String ruleSet = (String)rule.getAttributes().get("ruleSet");

    if (StringTools.isEmpty(ruleSet)) {
      return true; 
    }
    if (task != null) {
      String taskRuleSet = getTaskRuleSet(task);

      return ObjectUtil.equal(taskRuleSet, ruleSet);
    }

    return false;
  }

  public static IRuleBuilder getRuleBuilder()
    throws PortalException
  {
    return getRuleMechanics().getRuleBuilder(false);
  }

  /**
   * Looked up by the rule xtype name, the same name init uses to cache m_ruleXTypeID.
   */
  public static IPortalRulesMechanics getRuleMechanics()
    throws PortalException
  {
    IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
    return (IPortalRulesMechanics)mm.getMechanics("wm_xt_portalrules");
  }

  /**
   * An IThingID is returned as is; otherwise the URI is looked up, a directory principal gives its
   * directory principal ID, a thing view gives its thing ID, and anything else, including null,
   * gives null.
   */
  public static IThingID getThingID(IURI uri)
    throws PortalException
  {
    if (uri == null)
      return null;
    if ((uri instanceof IThingID)) {
      return (IThingID)uri;
    }

    Object obj = PortalSystem.getPortalSystem().lookup(uri);
    if ((obj instanceof IDirPrincipal)) {
      IDirPrincipal dirPrincipal = (IDirPrincipal)obj;
      return dirPrincipal.getDirectoryPrincipalID();
    }
    if ((obj instanceof IThingView)) {
      return ((IThingView)obj).getThingID();
    }
    return null;
  }

  /**
   * Reverse lookup by a case-insensitive scan in insertion order, e.g. "Completed" gives 3; an
   * unknown or null name gives -1, the undefined code.
   */
  public static int getIntStatus(String status) {
    Iterator i = m_statusMap.entrySet().iterator();
    while (i.hasNext()) {
      Map.Entry entry = (Map.Entry)i.next();
      String statusName = (String)entry.getValue();
      if (statusName.equalsIgnoreCase(status)) {
        Integer statusValue = (Integer)entry.getKey();
        return statusValue.intValue();
      }
    }
    return -1;
  }

  /**
   * Unknown codes such as 9 map to "undefined", the same name as -1.
   */
  public static String getStringStatus(int status)
  {
    if (m_statusMap.containsKey(new Integer(status))) {
      return m_statusMap.get(new Integer(status));
    }
    return "undefined";
  }

  /**
   * The resource key is "task.status." plus the internal name, e.g. 1 gives task.status.active;
   * unknown codes use task.status.undefined.
   */
  public static String getStatusDisplayName(int status)
  {
    if (m_statusMap.containsKey(new Integer(status))) {
      String strStatus = m_statusMap.get(new Integer(status));
      return TaskProviderUtils.getTaskResource("task.status.".concat(strStatus));
    }
    return TaskProviderUtils.getTaskResource("task.status.undefined");
  }

  /**
   * Unknown names fall back to TASK_PRIORITY_NONE rather than -1, unlike getIntStatus and
   * getIntOperation.
   */
  public static int getIntPriority(String priority) {
    Iterator i = m_priorityMap.entrySet().iterator();
    while (i.hasNext()) {
      Map.Entry entry = (Map.Entry)i.next();
      String priorityName = (String)entry.getValue();
      if (priorityName.equalsIgnoreCase(priority)) {
        Integer priorityValue = (Integer)entry.getKey();
        return priorityValue.intValue();
      }
    }
    return ITask.TASK_PRIORITY_NONE;
  }

  public static String getPriorityDisplayName(int priority)
  {
    if (m_priorityMap.containsKey(new Integer(priority))) {
      String strPriority = m_priorityMap.get(new Integer(priority));
      return TaskProviderUtils.getTaskResource("task.priority.".concat(strPriority));
    }
    return TaskProviderUtils.getTaskResource("task.priority.none");
  }

  public static String getStringPriority(int priority)
  {
    if (m_priorityMap.containsKey(new Integer(priority))) {
      return m_priorityMap.get(new Integer(priority));
    }
    return "none";
  }

  public static int getIntOperation(String operation) {
    Iterator i = m_operationsMap.entrySet().iterator();
    while (i.hasNext()) {
      Map.Entry entry = (Map.Entry)i.next();
      String operationName = (String)entry.getValue();
      if (operationName.equalsIgnoreCase(operation)) {
        Integer operationValue = (Integer)entry.getKey();
        return operationValue.intValue();
      }
    }
    return -1;
  }

  /**
   * Unknown codes give "none", which is not a name in the map, so getIntOperation("none") returns
   * -1.
   */
  public static String getStringOperation(int operation)
  {
    if (m_operationsMap.containsKey(new Integer(operation))) {
      return m_operationsMap.get(new Integer(operation));
    }
    return "none";
  }

  public static String getOperationDisplayName(int operation)
  {
    if (m_operationsMap.containsKey(new Integer(operation))) {
      String strOperation = m_operationsMap.get(new Integer(operation));
      return TaskProviderUtils.getTaskResource("task.operation.".concat(strOperation));
    }
    return TaskProviderUtils.getTaskResource("task.operation.none");
  }

  /**
   * One translated title per status code in map order; getStatusValuesCSV walks the same order, so
   * the two lists line up position by position.
   */
  public static String getStatusTitlesCSV()
  {
    List statusList = new ArrayList(m_statusMap.size());

    Iterator it = m_statusMap.keySet().iterator();
    while (it.hasNext()) {
      Integer statusValue = (Integer)it.next();
      statusList.add(getStatusDisplayName(statusValue.intValue()));
    }
    return ListTools.listToString(statusList);
  }

  /**
   * Formats the integer keys in insertion order, starting -1, 0, 1.
   */
  public static String getStatusValuesCSV()
  {
    List statusList = new ArrayList(m_statusMap.keySet());

    return ListTools.listToString(statusList);
  }

  public static String getPriorityTitlesCSV()
  {
    List priorityList = new ArrayList(m_priorityMap.size());

    Iterator it = m_priorityMap.keySet().iterator();
    while (it.hasNext()) {
      Integer priorityValue = (Integer)it.next();
      priorityList.add(getPriorityDisplayName(priorityValue.intValue()));
    }
    return ListTools.listToString(priorityList);
  }

  public static String getPriorityValuesCSV()
  {
    List list = new ArrayList(m_priorityMap.keySet());

    return ListTools.listToString(list);
  }

  /**
   * Resolves a principal from several forms; type is a directory type code, or any negative value
   * for any type. A thing ID is looked up in the directory, a lookup failure is logged and gives
   * null, and a type mismatch falls through to the checks below. Any other IURI is returned
   * unchanged without checking that it exists. A string goes through alias resolution, direct
   * directory lookup, role lookup by ID and then each directory service in turn; the first hit
   * wins, and a service that throws is logged and skipped. Other types give null.
   */
  public static IURI lookupPrincipal(Object id, int type)
    throws PortalException
  {
    if (id == null) {
      return null;
    }
    if ((id instanceof IThingID)) {
      IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
      try {
        IDirPrincipal principal = (IDirPrincipal)dirSystem.lookup((IThingID)id);
        if (principal == null) {
          return null;
        }
        if ((principal.getType() == type) || (type < 0))
          return ensureInitializedPrincipal(principal);
      }
      catch (PortalException e)
      {
        logger.warn(e.getMessage(), e);
        return null;
      }
    }
    if ((id instanceof IURI)) {
      return (IURI)id;
    }
    if ((id instanceof String)) {
      String uid = (String)id;
      IURI uri = PortalSystem.getPortalSystem().acquireURI(uid);

      // When the portal resolves the string to a different URI, as for an alias, that URI is tried
      // first; the recursion uses type -1, so no type filter applies on this path.
      if ((uri != null) && (!StringTools.equals(uri.toString(), uid, false))) {
        IURI principalUri = lookupPrincipal(uri);
        if (principalUri != null) {
          return principalUri;
        }
      }
      IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
      IDirPrincipal principal;
      if ((principal = (IDirPrincipal)dirSystem.lookup(uri)) != null) {
        return ensureInitializedPrincipal(principal);
      }
      // Roles are tried only for any-type or role-type requests, and a role's URI is returned
      // without ensureInitializedPrincipal.
      if ((type < 0) || (type == IDirConstants.ROLE_TYPE)) {
        IDirRole role = dirSystem.getRoleSystem().lookupRoleByID(uid);
        if (role != null) {
          return role.getURI();
        }
      }
      IThingIDList dirServicesIDs = dirSystem.getDirectoryServices();
      for (int i = 0; i < dirServicesIDs.size(); i++) {
        IThingID dirServiceID = dirServicesIDs.getThingID(i);
        IDirService dirService = dirSystem.getDirectoryServiceFromThingID(dirServiceID);
        principal = null;
        try {
          principal = type < 0 ? dirService.getDirQueryProvider().lookupByID(uid) : dirService.getDirQueryProvider().lookupByID(type, uid);
          if (principal == null)
            continue;
          return ensureInitializedPrincipal(principal);
        }
        catch (PortalException e) {
          logger.warn(e.getMessage(), e);
        }
      }
    }

    return null;
  }

  public static IURI lookupPrincipal(Object id)
    throws PortalException
  {
    return lookupPrincipal(id, -1);
  }

  /**
   * A user whose URI carries no positive database ID in segment 6 is first initialized through
   * DirMechanicsUtils, and its URI is rebuilt from the directory service ID and the returned user
   * thing ID, so callers get a thing-based user URI. Other principal types keep their own URI.
   */
  private static IURI ensureInitializedPrincipal(IDirPrincipal principal)
    throws PortalException
  {
    if (principal == null) {
      return null;
    }
    IURI result = principal.getURI();
    if ((IDirConstants.USER_TYPE == principal.getType()) && (!isThingBasedURI(result)))
    {
      IThingID userID = DirMechanicsUtils.initializeUserWithResult(principal.getDirectoryURI());

      result = DirectoryTools.constructDirectoryURI(principal.getDirectoryServiceThingID(), userID, IDirConstants.USER_TYPE);
    }

    return result;
  }

  /**
   * True only when segment 6 parses to an integer above zero; a missing segment, text or 0 gives
   * false, since every exception is swallowed.
   */
  private static boolean isThingBasedURI(IURI uri)
  {
    boolean result = false;
    if (uri != null) {
      String dbId = uri.getSegment(6);
      try
      {
        result = Integer.parseInt(dbId) > 0;
      }
      catch (Exception e)
      {
      }
    }

    return result;
  }

  /**
   * Asks each directory service in order for a user with this ID and returns the first match's
   * directory principal ID, or null; unlike lookupPrincipal, a service exception is not caught and
   * ends the search.
   */
  public static IThingID lookupUser(String userID)
    throws PortalException
  {
    IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
    IThingIDList dirServices = dirSystem.getDirectoryServices();

    for (int i = 0; i < dirServices.size(); i++) {
      IThingID dirServiceID = dirServices.getThingID(i);
      IDirService dirService = dirSystem.getDirectoryServiceFromThingID(dirServiceID);
      IDirPrincipal dirPrincipal = dirService.getDirQueryProvider().lookupByID(IDirConstants.USER_TYPE, userID);

      if (dirPrincipal != null) {
        return dirPrincipal.getDirectoryPrincipalID();
      }
    }
    return null;
  }

  /**
   * Works on a copy so the caller's list is not reordered. With a cookie the copy is sorted by its
   * sort field and direction in the portal default locale. A non-zero rights mask keeps only tasks
   * on which userID holds every right in the mask; 0 keeps all. Without a cookie the filtered list
   * is returned whole; with one, the cookie's 1-based start becomes a 0-based index, so start 11
   * and end 20 over 25 tasks give indices 10 to 19.
   */
  public static ITaskList sortAndPageList(IThingID userID, ITaskList taskList, IPagingCookie cookie, int rights)
    throws PortalException
  {
    List tempList = new ArrayList(taskList);
    if (cookie != null) {
      IGlobalProvider gp = PortalSystem.getComponentProvider(IGlobalProvider.class);

      Locale locale = gp.getDefaultLocale();
      Comparator<Object> c = new TaskViewComparator(cookie.getSort(), cookie.getOrderAtoZ(), locale);

      Collections.sort(tempList, c);
    }
    RightSet set = RightSet.fromBitMask(rights);

    IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);

    List<ITask> tempList2 = new ArrayList(tempList.size());
    for (int i = 0; i < tempList.size(); i++)
    {
      ITask task = (ITask)tempList.get(i);

      // Each task URI must be an IThingID, since access mechanics are looked up by it.
      IThingID taskID = (IThingID)task.getURI();
      if (rights != 0)
      {
        IAccessMechanics am = (IAccessMechanics)mm.getMechanics(taskID);
        IRightSet accessRights = am.getAccessEx(taskID, userID);

        if (accessRights.hasAllRights((IRightSet)set))
          tempList2.add(task);
      }
      else {
        tempList2.add(task);
      }
    }
    if (cookie == null) {
      taskList = new TaskList(tempList2.size());
      taskList.addAll(tempList2);
      return taskList;
    }
    int startIndex = cookie.getStart() - 1;
    if (startIndex < 0) {
      startIndex = 0;
    }
    int endIndex = cookie.getEnd();
    return pageList(tempList2, cookie, endIndex, startIndex);
  }

  /**
   * Modifies the cookie it is given: its total becomes the full list size and its end the clamped
   * end index. startIndex is 0-based and endIndex exclusive, so 25 tasks with start 10 and end 20
   * give the eleventh to the twentieth task.
   */
  public static ITaskList pageList(List<? extends ITask> list, IPagingCookie cookie, int endIndex, int startIndex)
  {
    int fullcount = list.size();
    cookie.setTotal(fullcount);
    // A negative end means up to the end of the list. A start beyond end gives an empty page.
    endIndex = endIndex < 0 ? fullcount : Math.min(endIndex, fullcount);
    startIndex = Math.min(startIndex, endIndex);
    cookie.setEnd(endIndex);

    TaskList taskList = new TaskList(endIndex - startIndex);
    taskList.setCookie(cookie);

    for (int i = startIndex; i < endIndex; i++) {
      ITask task = (ITask)list.get(i);
      taskList.add(task);
    }
    return taskList;
  }

  public static String getRunningDisplayName(boolean isRunning)
  {
    if (isRunning) {
      return TaskProviderUtils.getTaskResource("task.running.true");
    }
    return TaskProviderUtils.getTaskResource("task.running.false");
  }

  /**
   * An entry is kept when it resolves to a principal, or else when it resolves to a folder thing
   * ID; anything else is dropped silently, so the result can be shorter than the array. A null
   * array throws NullPointerException.
   */
  public static List<IURI> stringArrayToUriList(String[] array) throws PortalException
  {
    List<IURI> result = new ArrayList(array.length);
    for (int i = 0; i < array.length; i++) {
      IURI uri = lookupPrincipal(array[i]);
      if (uri != null) {
        result.add(uri);
      } else {
        uri = PortalSystem.getPortalSystem().acquireURI(array[i]);
        if (((uri instanceof IThingID)) && (((IThingID)uri).getTypeID() == IThingType.FOLDER))
        {
          result.add(uri);
        }
      }
    }

    return result;
  }

  public static String toString(Object data)
  {
    return data != null ? data.toString() : null;
  }

  /**
   * Keeps only entries that resolve to principals; folders are not kept here, unlike
   * stringArrayToUriList.
   */
  public static List<IURI> stringToUriList(String str)
    throws PortalException
  {
    List<String> list = ListTools.stringToList(str);
    List<IURI> result = new ArrayList(list.size());

    for (int i = 0; i < list.size(); i++) {
      IURI uri = lookupPrincipal(list.get(i));
      if (uri != null) {
        result.add(uri);
      }
    }
    return result;
  }

  /**
   * Null entries stay null; every other entry becomes its toString value.
   */
  public static String[] uriListToStringArray(List<?> list) throws PortalException
  {
    String[] result = new String[list.size()];
    for (int i = 0; i < result.length; i++) {
      Object value = list.get(i);
      value = value != null ? value.toString() : null;
      result[i] = ((String)value);
    }
    return result;
  }

  /**
   * The text comes from List.toString, e.g. "[Name A, Name B]".
   */
  public static String getDisplayName(List<? extends IURI> uriList) throws PortalException
  {
    List result = new ArrayList();
    for (int i = 0; i < uriList.size(); i++) {
      IURI uri = (IURI)uriList.get(i);
      result.add(getDisplayName(uri));
    }
    return result.toString();
  }

  /**
   * A null URI gives the string "null", and a view without a name property also gives "null"
   * through String.valueOf.
   */
  public static String getDisplayName(IURI uri)
    throws PortalException
  {
    if (uri == null) {
      return "null";
    }
    IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);

    IViewableMechanics vm = (IViewableMechanics)mm.getMechanics(uri);
    IView view = vm.view(uri);
    return String.valueOf(view.getProperty("name"));
  }

  public static String getDisplayName(ITaskChangedEvent event)
  {
    return event.toString();
  }

  /**
   * Finds the definition stored under that name as a primary child of the task.definition.storage
   * container; no such child gives null.
   */
  public static ITaskDefinition getTaskDefinitionByName(String taskDefName) throws PortalException
  {
    IThingID containerID = (IThingID)PortalSystem.getPortalSystem().acquireURI("task.definition.storage");

    IContainerMechanics containerMechanics = getContainerMech(containerID);

    IThingID thingID = containerMechanics.getPrimaryChild(containerID, taskDefName);

    if (thingID != null) {
      return getTaskDefinitionService().getTaskDefinition(thingID);
    }
    return null;
  }

  protected static IContainerMechanics getContainerMech(IThingID containerID)
    throws PortalException
  {
    IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
    return (IContainerMechanics)mm.getMechanics(containerID);
  }

  public static ITaskMechanics getTaskMechanics()
    throws PortalException
  {
    IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
    return (ITaskMechanics)mm.getMechanics("task");
  }

  public static IData mapToIData(Map<String, Object> map)
    throws Exception
  {
    return TaskDataHelper.mapToIData(map);
  }

  public static Map<String, Object> iDataToMap(IData data)
    throws Exception
  {
    return TaskDataHelper.iDataToMap(data);
  }

  /**
   * Converts params to an IData pipeline, invokes the named service on the given context and
   * converts the returned pipeline back; exceptions from conversion or invocation pass to the
   * caller.
   */
  public static Map<String, Object> invokeService(Context context, String serviceName, Map<String, Object> params)
    throws Exception
  {
    IData result = null;
    IData pipeline = mapToIData(params);

    NSName nsname = NSName.create(serviceName);
    result = context.invoke(nsname, pipeline);
    return iDataToMap(result);
  }

  /**
   * Orders principals by name, ignoring case. Lists with fewer than two entries are returned as
   * is, not copied. Otherwise null and non-IURI entries are dropped, a principal without a name is
   * keyed by its URI text, URIs sharing a name stay grouped in first-seen order, and each URI
   * appears once in the new list.
   */
  public static <T extends IURI> List<T> sortPrincipalList(List<T> list)
    throws Exception
  {
    if ((null == list) || (list.isEmpty()) || (1 == list.size())) {
      return list;
    }
    List<String> userNameList = new ArrayList(11);

    Map<String, List<T>> userMap = new HashMap(11);

    for (Object user : list) {
      if (null == user) {
        continue;
      }
      if (!(user instanceof IURI)) {
        logger.warn("ignored user [" + user + "] because it is not an instanceof class[" + IURI.class.getName() + "].");

        continue;
      }

      T userUri = (T)user;

      String userName = principalName(userUri);
      if (StringTools.isEmpty(userName)) {
        userName = userUri.toString();
      }

      // A repeated name gains the URI only if it is not listed yet, but the name is still appended
      // to userNameList, so the output loop below checks newList to avoid adding a URI twice.
      if (userMap.containsKey(userName)) {
        List<T> uriList = userMap.get(userName);

        if (!uriList.contains(userUri))
          userMap.get(userName).add(userUri);
      } else {
        List<T> uriList = new ArrayList();
        uriList.add(userUri);
        userMap.put(userName, uriList);
      }
      userNameList.add(userName);
    }
    Collections.sort(userNameList, CASE_INSENSITIVE_ORDER);

    List<T> newList = new ArrayList(11);

    for (String name : userNameList) {
      List<T> uriList = userMap.get(name);

      for (T userUri : uriList) {
        if (!newList.contains(userUri)) {
          newList.add(userUri);
        }
      }
    }
    return newList;
  }

  /**
   * Empty or null strings sort first; two non-empty strings use String.compareToIgnoreCase, so
   * "alpha" comes before "Beta".
   */
  private static final Comparator<String> CASE_INSENSITIVE_ORDER = new Comparator<String>()
  {
    public int compare(String s1, String s2)
    {
      if (StringTools.isEmpty(s1)) {
        if (StringTools.isEmpty(s2)) {
          return 0;
        }
        return -1;
      }

      return s1.compareToIgnoreCase(s2);
    }
  };

  /**
   * Folder IDs are named by their URI text. Other URIs are resolved as principals and named by the
   * directory; failing that, a thing ID gives its thing name only when the thing is in NORMAL
   * state and null otherwise, and any other URI gives an empty string.
   */
  public static String principalName(IURI uri)
    throws Exception
  {
    if ((uri instanceof IThingID)) {
      IThingID thingID = (IThingID)uri;
      if (thingID.getTypeID() == IThingType.FOLDER) {
        return uri.toString();
      }
    }
    IURI principalURI = lookupPrincipal(uri);
    IDirPrincipal principal = (IDirPrincipal)PortalSystem.getPortalSystem().lookup(principalURI);

    if (principal != null) {
      return principal.getName();
    }
    if ((uri instanceof IThingID)) {
      IThing thing = ((IThingID)uri).getThing();
      if ((thing != null) && (thing.getState() == IThingState.NORMAL))
      {
        return thing.getName();
      }
      return null;
    }

    return "";
  }

  /**
   * The URI must be an IThingID; the flag is the thing's isEnabled property read through
   * ObjectUtil.getProperty, and a missing or null value counts as disabled.
   */
  public static boolean isRuleEnabled(IURI ruleURI)
    throws PortalException
  {
    IThing ruleThing = ((IThingID)ruleURI).getThing();
    Boolean enabled = (Boolean)ObjectUtil.getProperty(ruleThing, "isEnabled");
    return (enabled != null) && (enabled.booleanValue());
  }

  /**
   * Loads the rule through the rules mechanics with the builder from getRuleBuilder; the URI must
   * be an IThingID.
   */
  public static IRule getRule(IURI ruleURI)
    throws PortalException
  {
    return getRuleMechanics().getRuleFromThingID(getRuleBuilder(), (IThingID)ruleURI);
  }

  public static String getRuleType(IURI ruleURI) throws PortalException {
    IRule rule = getRule(ruleURI);
    return (String)rule.getAttributes().get("ruleType");
  }

  /**
   * Unmarshals the XML string with JAXB and flattens nested map structures; null input gives an
   * immutable empty map, while a non-string value or any parse error is wrapped in a
   * PortalException.
   */
  public static Map<String, Map<Object, Object>> convertDecisionTablesFromXml(Object decisionTablesXml)
    throws PortalException
  {
    if (null == decisionTablesXml) {
      return Collections.emptyMap();
    }
    try {
      JAXBUtil jaxb = JAXBUtil.getInstance(TaskHelper.class.getClasses());
      return (Map)JAXBUtil.handleNestedMap(jaxb.unmarshal((String)decisionTablesXml));
    } catch (Exception e) {
      throw new PortalException(e);
    }
  }

  /**
   * Like the one-argument form, but an empty string also gives an empty map, and after
   * unmarshalling each table's "#{" values are evaluated in place against the Faces context. A
   * failure during evaluation is only logged, so the tables come back with whatever values were
   * evaluated up to that point.
   */
  public static Map<String, Map<Object, Object>> convertDecisionTablesFromXml(Object decisionTablesXml, FacesContext facesContext)
    throws PortalException
  {
    if ((null == decisionTablesXml) || (StringTools.isEmpty((String)decisionTablesXml))) {
      return Collections.emptyMap();
    }
    try {
      JAXBUtil jaxb = JAXBUtil.getInstance(TaskHelper.class.getClasses());
      Map tables = (Map)JAXBUtil.handleNestedMap(jaxb.unmarshal((String)decisionTablesXml));
      try
      {
        Iterator iterator = tables.keySet().iterator();
        while (iterator.hasNext()) {
          Map table = (Map)tables.get(iterator.next());
          // The return value is not needed, since getValueForBindingExpression changes the table
          // in place.
          table = getValueForBindingExpression(facesContext, table);
        }
      } catch (Exception e) {
        logger.warn(e.getMessage(), e);
      }
      return tables;
    } catch (Exception e) {
      throw new PortalException(e);
    }
  }

  /**
   * Parses value strictly with DEFAULT_JSON_DATE_FORMAT and replaces the map entry with a
   * Calendar; non-lenient parsing rejects out-of-range parts such as month 13. On a parse failure
   * the string stays in place and only a warning is logged.
   */
  public static void convertStringToDate(Map<String, Object> taskData, String fieldName, Object value)
  {
    SimpleDateFormat dateFormat = new SimpleDateFormat(DEFAULT_JSON_DATE_FORMAT);
    dateFormat.setLenient(false);
    Calendar calendar = Calendar.getInstance();
    try {
      calendar.setTime(dateFormat.parse(value.toString().trim()));
      taskData.put(fieldName, calendar);
    } catch (ParseException e) {
      logger.warn(e.getMessage());
    }
  }

  /**
   * Walks the writable fields of objectClass's structure and rewrites matching taskData entries in
   * place to fit the field types: List values for array fields become Map[] or String[], Date
   * array fields become Calendar[], a String for a Date field becomes a Calendar, and a nested Map
   * is converted against the field's class recursively. Entries without a field, null values and
   * read-only fields are left untouched; a null map or class does nothing.
   */
  public static void convertJSONToJavaObj(Map<String, Object> taskData, Class<?> objectClass) throws Exception
  {
    if ((taskData == null) || (objectClass == null)) {
      return;
    }
    IDocumentStructureProvider schema = com.talrero.caf.common.ObjectUtil.getJavaClassStructure(objectClass);

    IDocumentStructureProvider.IFieldInfo[] fields = schema.getDocumentInfo().getFields();

    for (int i = 0; i < fields.length; i++) {
      JavaDocumentStructureBuilder.IJavaTypeFieldInfo fieldSchema = (JavaDocumentStructureBuilder.IJavaTypeFieldInfo)fields[i];

      if (!fieldSchema.isReadOnly())
      {
        Class fieldClass = fieldSchema.getFieldClass();
        String fieldName = fieldSchema.getFieldName();

        Object value = taskData.get(fieldName);
        if (value != null) {
          Class valueClass = value.getClass();
          if (!fieldSchema.isComplexType()) {
            if ((fieldSchema.isArray()) && (List.class.isAssignableFrom(valueClass))) {
              convertArrayToJavaObj(taskData, fieldName, value);
            }

          }
          else if ((fieldSchema.isArray()) && (List.class.isAssignableFrom(valueClass))) {
            if (Date.class.isAssignableFrom(fieldClass))
              convertDateArrayToJavaObj(taskData, fieldName, value);
            else
              convertArrayToJavaObj(taskData, fieldName, value);
          }
          else if (((value instanceof String)) && (Date.class.isAssignableFrom(fieldClass))) {
            convertStringToDate(taskData, fieldName, value);
          } else if ((value instanceof Map)) {
            // The nested map is changed in place, so the parent entry needs no update.
            convertJSONToJavaObj((Map)value, fieldClass);
          }
        }
      }
    }
  }

  /**
   * The element type is taken from the first element: Maps give Map[], Strings give String[], and
   * an empty list or any other element type leaves the List in place. The value must be an
   * ArrayList, and a later element of another type makes Arrays.copyOf throw ArrayStoreException.
   */
  private static void convertArrayToJavaObj(Map<String, Object> taskData, String fieldName, Object value)
  {
    Object[] objectArray = ((ArrayList)value).toArray();

    if ((objectArray.length > 0) && ((objectArray[0] instanceof Map))) {
      Map[] mapArray = Arrays.copyOf(objectArray, objectArray.length, Map[].class);

      taskData.put(fieldName, mapArray);
    } else if ((objectArray.length > 0) && ((objectArray[0] instanceof String))) {
      String[] stringArray = Arrays.copyOf(objectArray, objectArray.length, String[].class);

      taskData.put(fieldName, stringArray);
    }
  }

  /**
   * Every element must be a String, or the copy throws ArrayStoreException. Each is parsed
   * strictly as in convertStringToDate; an element that fails stays null in the Calendar array,
   * which still replaces the list, so two valid strings and one bad give an array of length 3 with
   * one null.
   */
  private static void convertDateArrayToJavaObj(Map<String, Object> taskData, String fieldName, Object value)
  {
    Object[] objectArray = ((ArrayList)value).toArray();
    String[] stringArray = Arrays.copyOf(objectArray, objectArray.length, String[].class);

    Calendar[] dateArray = new Calendar[stringArray.length];

    Integer i = Integer.valueOf(0);
    while (i.intValue() < stringArray.length) {
      SimpleDateFormat dateFormat = new SimpleDateFormat(DEFAULT_JSON_DATE_FORMAT);
      dateFormat.setLenient(false);
      Calendar calendar = Calendar.getInstance();
      try {
        calendar.setTime(dateFormat.parse(stringArray[i.intValue()].toString().trim()));

        dateArray[i.intValue()] = calendar;
      } catch (ParseException e) {
        logger.warn(e.getMessage());
      }
      i++;
    }

    taskData.put(fieldName, dateArray);
  }

  /**
   * Walks the map recursively, including maps inside Map[] values, and replaces each string
   * starting with "#{" by the value the Faces application evaluates for it; a null result leaves
   * the expression string. Only values of existing keys are replaced, so the key set stays the
   * same while it is iterated. Returns the same map.
   */
  private static <K, V> Map<K, V> getValueForBindingExpression(FacesContext facesContext, Map<K, V> object)
    throws Exception
  {
    Iterator<K> iterator = object.keySet().iterator();
    while (iterator.hasNext()) {
      K key = iterator.next();
      Object value = object.get(key);
      if ((value instanceof Map)) {
        value = getValueForBindingExpression(facesContext, (Map)value);
      }
      else if ((value instanceof Map[])) {
        for (Map valueMap : (Map[])value) {
          valueMap = getValueForBindingExpression(facesContext, valueMap);
        }

      }
      else if (((value instanceof String)) && 
        (StringTools.notEmpty((String)value)) && (((String)value).startsWith("#{")))
      {
        Object newValue = facesContext.getApplication().evaluateExpressionGet(facesContext, (String)value, Object.class);

        if (newValue != null)
          object.put(key, (V)newValue);
      }
    }
    return object;
  }

  /**
   * For each decision table, calls its IS service over a pooled RE context, then collects
   * principal names from the first Outputs entry's Fact IData as directed by the table's Outputs
   * Parameters, and resolves each with no type filter. Names that do not resolve are logged at
   * info and skipped. Without an IS context it returns an empty list; any failure marks the
   * context for removal rather than reuse and is rethrown as a PortalException carrying the
   * current service name as a message argument.
   */
  public static List<IURI> getPrincipalsFromDecisionTable(Map<String, Map<Object, Object>> paramMap)
    throws PortalException
  {
    ISContextWrapper contextWrapper = null;
    boolean destroyContext = false;
    String isServiceName = null;
    try
    {
      contextWrapper = acquireISContext(SharedTaskConstants.TaskEngineConfigIS.RE);

      if (contextWrapper == null) {
        logger.warn("Unable to acquire IS connection");
        return Collections.EMPTY_LIST;
      }

      Context context = contextWrapper.getContext();
      List principalList = new ArrayList(11);

      Iterator iterator = paramMap.keySet().iterator();
      while (iterator.hasNext()) {
        String tableNameKey = (String)iterator.next();
        Object value = paramMap.get(tableNameKey);
        Map inputMap = (Map)value;
        isServiceName = (String)inputMap.get("IS Service Name");
        Object outputParameterMapsObject = inputMap.get("Outputs Parameters");

        Map[] outputParameterMaps = new Map[0];
        if (outputParameterMapsObject != null) {
          outputParameterMaps = (Map[])outputParameterMapsObject;
        }
        // The whole table map, including its own IS Service Name and Outputs Parameters entries,
        // is sent as the service input.
        Map result = invokeService(context, isServiceName, inputMap);

        // Only the first Outputs element is read, so the result must hold a non-empty Hashtable
        // array under Outputs.
        Hashtable[] outputs = (Hashtable[])result.get("Outputs");

        Hashtable output = (Hashtable)outputs[0].get("Fact IData");

        for (Map outputParameterMap : outputParameterMaps) {
          Iterator outputParameterKeyIterator = outputParameterMap.keySet().iterator();
          while (outputParameterKeyIterator.hasNext()) {
            Object parameterKeyName = outputParameterKeyIterator.next();
            Object parameterNameList = outputParameterMap.get(parameterKeyName);
            List childPrincipalList = new ArrayList();

            getOutputValue(output, parameterNameList, childPrincipalList);

            Iterator list = childPrincipalList.iterator();
            while (list.hasNext()) {
              String principalName = (String)list.next();
              // Passing "-1" routes through the string overload, which turns it into the any-type
              // code.
              IURI principalUri = lookupPrincipal(principalName, "-1");

              if (principalUri != null)
                principalList.add(principalUri);
              else {
                logger.info("Unable to assign task to [" + principalName + "] because it doesn't exist.");
              }
            }
          }
        }
      }
      return principalList;
    } catch (Exception e) {
      logger.warn(e.getMessage(), e);
      // Set before the finally block runs, so a context that failed mid-call is removed from the
      // pool instead of being checked back in.
      destroyContext = true;
      throw new PortalException(e, TaskUi.class, "POP.017.0090", new Object[] { isServiceName });
    } finally {
      if (contextWrapper != null)
        releaseISContext(SharedTaskConstants.TaskEngineConfigIS.RE, contextWrapper, destroyContext);
    }
  }

  /**
   * Walks output and the parameter tree in step: while both are Hashtables it descends by each
   * parameter key; when the parameter is a List, each entry names a field of output holding a
   * principal string or String[], and arrays are joined to CSV first. A value containing a
   * backslash is split by unescapeSeparatorCharacter; otherwise commas split it and parts are
   * trimmed, so "a, b" gives a and b; otherwise it is added whole. Other shapes add nothing.
   */
  private static void getOutputValue(Object output, Object outputParameter, List<String> principalList)
  {
    if (((output instanceof Hashtable)) && ((outputParameter instanceof Hashtable))) {
      for (Object parameter : ((Hashtable)outputParameter).keySet()) {
        Object newOutput = ((Hashtable)output).get(parameter);
        Object newOutputParameter = ((Hashtable)outputParameter).get(parameter);

        getOutputValue(newOutput, newOutputParameter, principalList);
      }
    } else if (((output instanceof Hashtable)) && ((outputParameter instanceof List)))
      for (Object parameter : (List)outputParameter) {
        String principal;
        if ((((Hashtable)output).get(parameter) instanceof String[])) {
          String[] able = (String[])((Hashtable)output).get(parameter);

          principal = StringTools.getCsvFromList(Arrays.asList(able));
        } else {
          principal = (String)((Hashtable)output).get(parameter);
        }
        if (StringTools.notEmpty(principal)) {
          if (principal.contains("\\")) {
            principalList.addAll(unescapeSeparatorCharacter(principal));
          } else if (principal.contains(",")) {
            String[] principals = principal.split(",");

            if (principals.length > 0) {
              for (String delimitedPrincipal : principals) {
                String principalValue = delimitedPrincipal.trim();
                if (StringTools.notEmpty(principalValue))
                  principalList.add(principalValue);
              }
            }
          }
          else {
            principalList.add(principal);
          }
        }
      }
  }

  /**
   * Splits on commas not preceded by a backslash, then turns a doubled backslash into one and a
   * backslash-comma into a plain comma, so "a\,b,c" gives "a,b" and "c". Parts are not trimmed,
   * and the returned list is fixed-size.
   */
  private static List<String> unescapeSeparatorCharacter(String joinedPrincipalIdList)
  {
    if (StringTools.isEmpty(joinedPrincipalIdList)) {
      return Collections.emptyList();
    }
    String regEx = "(?<!\\\\),";
    List ids = Arrays.asList(joinedPrincipalIdList.split(regEx));
    String esc = "\\\\";
    for (int i = 0; i < ids.size(); i++) {
      String orig = (String)ids.get(i);
      String result = orig.replaceAll(esc + esc, esc).replaceAll(esc + ",", ",");

      ids.set(i, result);
    }
    return ids;
  }

  /**
   * A principalType that is not an integer, including null, is logged and treated as -1, meaning
   * any type.
   */
  public static IURI lookupPrincipal(Object principal, String principalType) throws PortalException {
    int type = -1;
    try {
      type = Integer.valueOf(principalType).intValue();
    }
    catch (NumberFormatException e) {
      logger.warn("cannot convert integer for value: " + principalType);

      logger.warn("user default value -1 instead.");
    }
    return lookupPrincipal(principal, type);
  }

  public static IURI[] getPrincipalsList(Object principals) throws PortalException {
    return getPrincipalsList(principals, null);
  }

  /**
   * Pairs each principal with a type code by position. When the type count differs from the
   * principal count, every type becomes -1, and each type that does not parse also becomes -1. The
   * result has one slot per principal and holds null where nothing resolves.
   */
  public static IURI[] getPrincipalsList(Object principals, Object principalTypes) throws PortalException
  {
    List principalsList = convertObjectToList(principals, null);

    List principalTypesList = convertObjectToList(principalTypes, ";");

    if (principalTypesList.size() != principalsList.size()) {
      principalTypesList = new ArrayList(principalsList.size());
      for (int i = 0; i < principalsList.size(); i++) {
        principalTypesList.add(Integer.valueOf(-1));
      }
    }
    IURI[] result = new IURI[principalsList.size()];
    for (int i = 0; i < result.length; i++) {
      Object typeObject = principalTypesList.get(i);
      int type = -1;
      try
      {
        if (typeObject != null)
          type = Integer.parseInt(typeObject.toString());
      }
      catch (NumberFormatException e) {
        logger.warn("cannot convert integer for value: " + principalTypesList.get(i));

        logger.warn("user default value -1 instead.");
      }

      result[i] = lookupPrincipal(principalsList.get(i), type);
    }
    return result;
  }

  /**
   * Arrays become a fixed-size list view, collections a copy, a single IURI a one-element list,
   * and null or any other type an immutable empty list. A string with a non-empty delimiter is
   * split into ";"-separated tokens, skipping empty ones; without one ListTools.stringToList is
   * used.
   */
  private static List<Object> convertObjectToList(Object object, String delim) {
    if (null == object) {
      return Collections.emptyList();
    }
    List list = Collections.emptyList();

    if ((object instanceof Object[]))
      list = Arrays.asList((Object[])object);
    else if ((object instanceof Collection))
      list = new ArrayList((Collection)object);
    else if ((object instanceof String)) {
      if (StringTools.notEmpty(delim)) {
        StringTokenizer token = new StringTokenizer((String)object, ";");

        list = new ArrayList();
        while (token.hasMoreTokens())
          list.add(token.nextToken());
      }
      else {
        list = new ArrayList(ListTools.stringToList((String)object));
      }

    }
    else if ((object instanceof IURI)) {
      list = Collections.singletonList(object);
    }
    return list;
  }

  /**
   * Compares against the xtype ID cached by init; a null ID is never a rule.
   */
  public static boolean isRuleType(IThingID ruleID)
  {
    if (ruleID == null) {
      return false;
    }
    return m_ruleXTypeID == ruleID.getXTypeID();
  }

  public static boolean isTaskType(IThingID taskID) {
    if (taskID == null) {
      return false;
    }
    return m_taskXTypeID == taskID.getXTypeID();
  }

  /**
   * The no-argument forms of acquireISContext, getISContext, reconnectISContext and
   * getISConfigInfo all use the PE config.
   */
  public static ISContextWrapper acquireISContext() throws PortalException
  {
    return acquireISContext(SharedTaskConstants.TaskEngineConfigIS.PE);
  }

  public static ISContextWrapper acquireISContext(SharedTaskConstants.TaskEngineConfigIS config)
    throws PortalException
  {
    // A null config counts as PE; every other value takes a context from the RE pool.
    return Optional.ofNullable(config).orElse(SharedTaskConstants.TaskEngineConfigIS.PE).equals(SharedTaskConstants.TaskEngineConfigIS.PE) ? m_contextPoolPE.checkOut() : m_contextPoolRE.checkOut();
  }

  /**
   * Always returns the wrapper to, or removes it from, the PE pool, so it fits only wrappers
   * acquired for the PE config.
   */
  public static void releaseISContext(ISContextWrapper contextWrapper, boolean destroyContext)
  {
    if (destroyContext)
      m_contextPoolPE.remove(contextWrapper);
    else
      m_contextPoolPE.checkIn(contextWrapper);
  }

  /**
   * Unlike acquireISContext, a null config here does nothing, so the wrapper is neither returned
   * nor removed; pass the same config used to acquire it.
   */
  public static void releaseISContext(SharedTaskConstants.TaskEngineConfigIS config, ISContextWrapper contextWrapper, boolean destroyContext) {
    if (config != null)
      if (config.equals(SharedTaskConstants.TaskEngineConfigIS.PE)) {
        releaseISContext(m_contextPoolPE, contextWrapper, destroyContext);
      }
      else
        releaseISContext(m_contextPoolRE, contextWrapper, destroyContext);
  }

  /**
   * destroyContext true removes the wrapper from the pool; false checks it back in for reuse.
   */
  private static void releaseISContext(ISContextPool contextPool, ISContextWrapper contextWrapper, boolean destroyContext)
  {
    if (destroyContext)
      contextPool.remove(contextWrapper);
    else
      contextPool.checkIn(contextWrapper);
  }

  public static Context getISContext()
    throws PortalException
  {
    return getISContext(SharedTaskConstants.TaskEngineConfigIS.PE);
  }

  /**
   * Keeps one shared Context for whichever config was requested last. It is created and connected
   * on first use; when the requested settings differ from those it was connected with, it is
   * disconnected and rebuilt by a recursive call under the same reentrant lock, so calls that
   * alternate between PE and RE settings reconnect each time. A ServiceException becomes a
   * PortalException.
   */
  public static Context getISContext(SharedTaskConstants.TaskEngineConfigIS config) throws PortalException {
    synchronized (m_isContextLock) {
      try {
        IntegrationServerConfigInfo isConfig = getISConfigInfo(config);
        if (m_isContext == null) {
          m_isContext = new Context();
          m_isContext.setSecure(isConfig.m_useSSL);
          m_isContext.setAuthentication(isConfig.m_userName, isConfig.m_password);
          m_isContext.connect(isConfig.m_endPoint);
          m_isConfigInfo = isConfig;
        } else if (!isConfig.equals(m_isConfigInfo)) {
          m_isContext.disconnect();
          m_isContext = null;
          return getISContext(config);
        }
      } catch (ServiceException e) {
        throw new PortalException(e);
      }
    }
    return m_isContext;
  }

  public static void reconnectISContext()
    throws PortalException
  {
    reconnectISContext(SharedTaskConstants.TaskEngineConfigIS.PE);
  }

  /**
   * Drops the shared context and connects a new one with the given config's settings, all under
   * the lock so no other caller sees the gap.
   */
  public static void reconnectISContext(SharedTaskConstants.TaskEngineConfigIS config)
    throws PortalException
  {
    synchronized (m_isContextLock) {
      if (m_isContext != null) {
        m_isContext.disconnect();
        m_isContext = null;
      }
      getISContext(config);
    }
  }

  public static IntegrationServerConfigInfo getISConfigInfo()
    throws PortalException
  {
    return getISConfigInfo(SharedTaskConstants.TaskEngineConfigIS.PE);
  }

  /**
   * Builds IS connection settings in layers. The system properties tde.is_host, tde.is_port,
   * tde.is_username and tde.is_password come first, the password decrypted through CipherUtil.
   * When the task engine config portlet bean exists it overrides them: the PE config or
   * useProcessEngineConfig "true" selects the processEngine properties, otherwise RE selects the
   * rulesEngine ones. A bean password that fails to decrypt brings back the system-property user
   * and password. An empty host at the end switches to localhost on the local IS port with fixed
   * default credentials and no SSL.
   */
  public static IntegrationServerConfigInfo getISConfigInfo(SharedTaskConstants.TaskEngineConfigIS config) throws PortalException
  {
    String isHost = "";
    String isPort = "";

    isHost = System.getProperty("tde.is_host", isHost);
    isPort = System.getProperty("tde.is_port", isPort);

    String userName = System.getProperty("tde.is_username", "Administrator");
    String password;
    try {
      password = CipherUtil.decrypt(System.getProperty("tde.is_password", "manage"));
    } catch (Exception e1) {
      throw PortalException.reuseOrWrapException(e1);
    }
    String useSsl = null;

    IURI portletURI = PortalSystem.getPortalSystem().acquireURI("webm.apps.config.ws.taskengineconfig");

    if (portletURI != null)
    {
      IPortletProvider pp = PortalSystem.getComponentProvider(IPortletProvider.class);
      IPortletBean bean = pp.getPortletBean(portletURI, null);
      if (bean != null) {
        // With a null config and no useProcessEngineConfig flag neither branch applies, so the
        // system-property values remain.
        if ((SharedTaskConstants.TaskEngineConfigIS.PE.equals(config)) || ("true".equals((String)bean.getProperty("useProcessEngineConfig"))))
        {
          isHost = (String)bean.getProperty("processEngineHost");
          isPort = (String)bean.getProperty("processEnginePort");
          useSsl = (String)bean.getProperty("processEngineUseSSL");
          userName = (String)bean.getProperty("processEngineUsername");
          password = (String)bean.getProperty("processEnginePassword");
        } else if (SharedTaskConstants.TaskEngineConfigIS.RE.equals(config))
        {
          isHost = (String)bean.getProperty("rulesEngineHost");
          isPort = (String)bean.getProperty("rulesEnginePort");
          useSsl = (String)bean.getProperty("rulesEngineUseSSL");
          userName = (String)bean.getProperty("rulesEngineUsername");
          password = (String)bean.getProperty("rulesEnginePassword");
        }

        if (StringTools.notEmpty(userName)) {
          if (StringTools.notEmpty(password))
            try {
              password = CipherUtil.decrypt(password);
            } catch (Throwable e) {
              logger.warn(e.getMessage());
              userName = System.getProperty("tde.is_username", "Administrator");

              try
              {
                password = CipherUtil.decrypt(System.getProperty("tde.is_password", "manage"));
              }
              catch (Exception e1)
              {
                throw PortalException.reuseOrWrapException(e1);
              }
            }
        }
      }
    }
    if (StringTools.isEmpty(isHost)) {
      isHost = "localhost";
      isPort = String.valueOf(EndpointsConfiguration.getISPort());
      useSsl = "false";
      userName = "Administrator";
      password = "manage";
    }
    // Host and port are joined with a colon, so host h and port p give "h:p".
    String endPoint = isHost + ":" + isPort;
    return new IntegrationServerConfigInfo(endPoint, userName, password, StringTools.toBoolean(useSsl));
  }

  /**
   * Makes sure TaskLwqConfig.xml exists in filePath, creating the directories and filling a new
   * file from the bundled default. In the TE library the given path is replaced by the lwq config
   * directory under the IS. Synchronized so two threads in this JVM do not both create the file. A
   * failed copy is only logged and leaves an empty file; an existing file is not touched.
   */
  public static synchronized void ensureTaskLwqFileExist(String filePath)
    throws IOException
  {
    if (ServerCommon.isTELibrary()) {
      filePath = FileUtil.getRealLocationAtIS("/config/lwq");
    }

    Path lwqPath = Paths.get(filePath);
    Files.createDirectories(lwqPath);

    Path lwqFilePath = lwqPath.resolve("TaskLwqConfig.xml");

    if (!Files.exists(lwqFilePath)) {
      Files.createFile(lwqFilePath);

      // copy the bundled default configuration into the newly created file
      try (OutputStream os = new FileOutputStream(lwqFilePath.toFile())) {
        try (InputStream is = FileUtil.getInputStream("class:/config/default/scg/lwq/TaskLwqConfig.xml")) {
          FileUtil.copyStream(is, os);
        }
      } catch (Exception e) {
        logger.error(e.getMessage());
      }
    }
  }

  /**
   * Orders rule IDs by the integer in each rule thing's info text, so "9" sorts before "10",
   * unlike text order; a null info puts that rule after the other.
   */
  static class RulesComparator
    implements Comparator<IThingID>
  {
    private Logger logger = LoggerFactory.getLogger(getClass());

    public int compare(IThingID ruleID1, IThingID ruleID2)
    {
      IThing rule1 = ruleID1.getThing();
      IThing rule2 = ruleID2.getThing();

      // when an info value cannot be parsed, the rule holding it is ordered last
      int results = 0;
      try {
        String o1info = rule1.getInfo();
        String o2info = rule2.getInfo();
        if (o1info == null) {
          return 1;
        }
        if (o2info == null) {
          return -1;
        }
        // results is set before each parse, so the catch returns 1 when the first value fails and
        // -1 when only the second fails.
        results = 1;
        Integer o1Int = new Integer(o1info);
        results = -1;
        Integer o2Int = new Integer(o2info);
        results = 0;
        return o1Int.compareTo(o2Int);
      } catch (Exception e) {
        this.logger.warn(e.getMessage(), e);
        return results;
      }
    }
  }
}
