/*
 * Prepares and tears down JSF faces contexts for task user interfaces, and fills their request and
 * application maps with beans that task pages and rules read. initTaskFacesContext switches the
 * thread context class loader to the task's loader and clears the current faces context details.
 * It stores the previous loader, the cleared details and the task definition URI as context
 * attributes, and releaseTaskFacesContext reads those attributes back to undo the switch.
 * initTaskRuleContext builds on such a context so rules can evaluate EL bindings and reach
 * registered beans. The other setters put task content providers, principal models, the event,
 * comments and child or parent task data under fixed request-map names.
 */
package com.talrero.portal.mech.task.impl;

import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.data.ContentProviderException;
import com.talrero.caf.faces.data.comments.ICommentsListProvider;
import com.talrero.caf.faces.data.task.impl.SimpleTaskContentProvider;
import com.talrero.caf.faces.data.task.impl.TaskContentProvider;
import com.talrero.caf.faces.data.task.impl.TaskContentProviderExtended;
import com.talrero.caf.rules.IRuleContext;
import com.talrero.caf.rules.RuleException;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.task.impl.TaskInfoExtended;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.framework.faces.context.PortalInprocRequest;
import com.talrero.portal.framework.faces.context.PortalInprocResponse;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.rules.IPortalRulesMechanics;
import com.talrero.portal.mech.rules.impl.BindingExpressionResolver;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.task.ITask;
import com.talrero.portal.service.task.ITaskData;
import com.talrero.portal.service.task.ITaskDefinition;
import com.talrero.portal.service.task.impl.TaskClassLoaderFactory;
import com.talrero.portal.service.task.resources.TaskUi;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.event.IEvent;
import com.talrero.rtl.util.ObjectUtil;
import com.talrero.rtl.util.RuntimeUtilOsgi;

import java.util.HashMap;
import java.util.Map;

import javax.el.ELContext;
import javax.el.ExpressionFactory;
import javax.el.ValueExpression;
import javax.faces.FactoryFinder;
import javax.faces.context.FacesContext;
import javax.faces.context.FacesContextFactory;
import javax.faces.lifecycle.Lifecycle;
import javax.faces.lifecycle.LifecycleFactory;
import javax.servlet.ServletContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper class for task booting operations
 */
public class TaskFacesHelper {

    /**
     * Logger under the "task" category, used for warnings when a principal model cannot be created
     * or a task client bean cannot be resolved.
     */
    private static Logger logger = LoggingUtils.getLogger("task", TaskFacesHelper.class);

    /**
     * Releases the specified task rules context and all associated resources
     * @param taskRuleContext
     */
    public static void releaseTaskRuleContext(TaskRuleContext taskRuleContext) throws PortalException {
        // Null input is ignored; otherwise only the wrapped faces context is released.
        if (taskRuleContext != null)
            releaseTaskFacesContext(taskRuleContext.getFacesContext());
    }
    
    /**
     * Releases the specified faces context and all associated resources
     * @param facesContext
     */
    public static void releaseTaskFacesContext(FacesContext facesContext) throws PortalException {
        // Skipping a context that is already released makes repeated release calls harmless, since
        // its attributes would no longer be readable.
        if ((facesContext != null) && (!facesContext.isReleased())) {
            Map<Object, Object> fcAttributes = facesContext.getAttributes();
            // The "_cl" and "_pfcd" attributes are present only when initTaskFacesContext built
            // the context; for any other context both come back null here.
            ClassLoader currentClassLoader = (ClassLoader) fcAttributes.remove("_cl");
            ContextUtils.FacesContextDetails pfcd = (ContextUtils.FacesContextDetails)
                                                    fcAttributes.remove("_pfcd");
            // The context is released first, and only then are the saved details put back, so the
            // restore is the last change made to the thread's faces state.
            facesContext.release();
            if (pfcd != null)
                ContextUtils.restoreFacesContextDetails(pfcd);
            // If no "_cl" attribute was stored, the thread context class loader is set to null.
            Thread.currentThread().setContextClassLoader(currentClassLoader);
        }
    }
    
    /**
     * Creates the appropriate task content provider for use within the web task ui
     * @param facesContext
     * @param taskURI Associated task
     * @param taskClientName Name of the managed bean the task client implements
     * @param newName Name of the managed bean to create cast to the task content provider
     * @param data The data associated with the task
     */
    public static void createTaskContentProvider(FacesContext facesContext, IURI taskURI,
                                                 String taskClientName, String newName,
                                                 ITask taskInfo, Object data) throws PortalException {
        // The client name is wrapped as an EL expression, e.g. "myTask" becomes "#{myTask}", so
        // the managed bean is resolved through the application's EL resolvers.
        String taskClientBindingExpr = "#{" + taskClientName + "}";
        ELContext elContext = facesContext.getELContext();
        ExpressionFactory expressionFactory = facesContext.getApplication().getExpressionFactory();
        ValueExpression ve = expressionFactory.createValueExpression(elContext, taskClientBindingExpr,
                                                                     TaskContentProvider.class);
        // The resolved bean only serves as a template for its class, so it must not be null.
        TaskContentProvider tcp = (TaskContentProvider) ve.getValue(facesContext.getELContext());
        try {
            // A fresh instance of the same class is built with its no-arg constructor, so the
            // resolved managed bean is not re-initialized with this task's data; any failure, such
            // as a missing constructor, becomes a PortalException.
            tcp = (TaskContentProvider) tcp.getClass().newInstance();
            // The task URI must be an IThingID, whose database ID string identifies the task to
            // the provider; data must be an ITaskData or the cast fails inside this try.
            tcp.init(((IThingID)taskURI).getDbID().toString(),
                     new TaskInfoExtended(taskInfo),
                     (ITaskData) data,
                     false);
            // Pages can reach the new provider under newName for the rest of the request.
            facesContext.getExternalContext().getRequestMap().put(newName, tcp);
        } catch (Exception ex) {
            throw new PortalException(ex);
        }
    }
    
    /**
     * Sets up the specified faces context with the principal info from a principalURI
     * @param facesContext
     * @param principalURI Principal URI
     */
    @SuppressWarnings("unchecked")
	public static void setTaskFacesContextPrincipalInfo(FacesContext facesContext,
                                                        IURI principalURI) throws PortalException {
        // A null context makes this a no-op, unlike the other setters, which dereference it
        // directly.
        if (facesContext == null)
            return;
        Map<String,Object> requestMap = facesContext.getExternalContext().getRequestMap();
        // A null lookup result falls through to clearing both request entries.
        IDirPrincipal dirPrincipal = (IDirPrincipal) PortalSystem.getPortalSystem().lookup(principalURI);
        if (dirPrincipal != null) {
            Object principalModel = null;
            int principalType = dirPrincipal.getType();
            // Model classes are loaded by name through reflection; a load or construction failure
            // is only logged and leaves principalModel null, as does any type other than 0, 1 or
            // 2.
            try {
                // principal types: 0 = user, 2 = role, 1 = group
                if (principalType == 0)
                    principalModel = Class.forName("com.talrero.caf.faces.data.dir.UserModel").newInstance();
                else if (principalType == 2)
                    principalModel = Class.forName("com.talrero.caf.faces.data.dir.RoleModel").newInstance();
                else if (principalType == 1)
                    principalModel = Class.forName("com.talrero.caf.faces.data.dir.GroupModel").newInstance();
            } catch (Exception ex) {
                logger.warn(ex.getMessage(), ex);
            }
            if (principalModel != null) {
                // The model is bound to the principal by setting its principalURI property.
                ObjectUtil.setProperty(principalModel, "principalURI", principalURI);
                // The same model object is published under both "currentUser" and "currentRole",
                // whatever the principal type.
                requestMap.put("currentUser", principalModel);
                requestMap.put("currentRole", principalModel);
                return;
            }
        }
        // Reached for an unknown principal, an unhandled type or a failed model creation, so
        // values left by an earlier principal do not remain in the request map.
        requestMap.remove("currentUser");
        requestMap.remove("currentRole");
    }
    
    /**
     * Sets up the specified faces context with the originating Event for a task
     * @param facesContext
     * @param event The event that corresponds to the task
     */
    @SuppressWarnings("unchecked")
	public static void setTaskFacesContextEventInfo(FacesContext facesContext, IEvent event) throws PortalException {
        // facesContext must not be null here; the event is stored as given, including null.
        Map<String,Object> requestMap = facesContext.getExternalContext().getRequestMap();
        requestMap.put("event", event);
    }
    
    /**
     * Initializes a faces context for use with a task UI
     * @param taskDefURI Associated task definition
     */
    public static FacesContext initTaskFacesContext(IURI taskDefURI) throws PortalException {
        // The thread's current context is reused only if it was built for the same task
        // definition.
        FacesContext facesContext = FacesContext.getCurrentInstance();
        if (facesContext != null) {
            Map<Object,Object> fcAttributes = facesContext.getAttributes();
            IURI currentTaskDefURI = (IURI)fcAttributes.get("_taskDefURI");
            // taskDefURI must not be null, since equals is called on it; for example, a current
            // context tagged with definition A is returned for A, but a request for B releases it
            // and builds a new one.
            if (taskDefURI.equals(currentTaskDefURI)) {
                try {
                    // getExternalContext throws IllegalStateException on a context that was
                    // already released, so such a context is not returned and a new one is built
                    // below.
                    facesContext.getExternalContext();
                    return facesContext;
                } catch (IllegalStateException ex) {   
                }
            }
            // Releasing here also restores the loader and faces details saved by the earlier init,
            // so the new context saves the caller's real state.
            releaseTaskFacesContext(facesContext);
            facesContext = null;
        }
        ITaskDefinition taskDef =
                TaskHelper.getTaskDefinitionService().getTaskDefinition(taskDefURI);
        // With no class loader the method returns before any thread state is changed, so nothing
        // needs restoring.
        ClassLoader cl = TaskHelper.getClassLoaderIfExists(taskDef);
        if (cl == null)
        	// no need to initialize the faces context if cl is null
        	return null;
        // The current faces context details are cleared so the new context can become current; the
        // saved copy is stored on the new context and restored when it is released.
        ContextUtils.FacesContextDetails cfcd = ContextUtils.clearFacesContextDetails();
        ClassLoader currentClassLoader = Thread.currentThread().getContextClassLoader();
        // The task loader is the thread context loader while factories and the context are
        // created, so they resolve classes of the task application.
        Thread.currentThread().setContextClassLoader(cl);
        try {
	        // Outside a TE library the context is built over the task application's servlet
	        // context, with in-process request and response objects in place of real servlet ones.
	        if (!PortalSystem.isTELibrary()) {
	            ServletContext servletContext =  RuntimeUtilOsgi.getServletContext(taskDef.getTaskApplicationName());
	            // If the task application has no servlet context, facesContext stays null and the
	            // else branch below undoes the thread changes.
	            if (servletContext != null) {
	                FacesContextFactory facesContextFactory = (FacesContextFactory)
	                    FactoryFinder.getFactory(FactoryFinder.FACES_CONTEXT_FACTORY);
	                // The acquired portal context backs both the in-process request and response.
	                IContext ctx = ContextFactory.acquireContext(true);
	                PortalInprocRequest request = new PortalInprocRequest(ctx);
	                PortalInprocResponse response = new PortalInprocResponse(ctx);
	                LifecycleFactory lifecycleFactory = (LifecycleFactory)
	                    FactoryFinder.getFactory(FactoryFinder.LIFECYCLE_FACTORY);
	                Lifecycle lifecycle = lifecycleFactory.getLifecycle("DEFAULT");
	                facesContext = facesContextFactory.getFacesContext(
	                        servletContext, request, response, lifecycle);
	            }
	        }
	        else {
	        	// TE library: the faces context comes from the task class loader factory
	        	facesContext = TaskClassLoaderFactory.createFacesContext(taskDef.getTaskApplicationName());
	        }

	        // Only a context built here carries these attributes; if no servlet context was found,
	        // the cleared details and the caller's class loader are restored before null is returned.
	        if (facesContext != null) {
	            Map<Object,Object> fcAttributes = facesContext.getAttributes();
	            // These three attributes are what releaseTaskFacesContext and the reuse check at
	            // the start of this method read back.
	            fcAttributes.put("_pfcd", cfcd);
	            fcAttributes.put("_cl", currentClassLoader);
	            fcAttributes.put("_taskDefURI", taskDefURI);
	        }
	        else {
	            if (cfcd != null)
	                ContextUtils.restoreFacesContextDetails(cfcd);
	            Thread.currentThread().setContextClassLoader(currentClassLoader);
	        }
	        
	        // When a context is returned, the thread keeps the task class loader until
	        // releaseTaskFacesContext restores the saved one.
	        return facesContext;
        } catch (Exception ex) {
        	// Any failure puts the caller's class loader back before being wrapped in a
        	// PortalException.
        	Thread.currentThread().setContextClassLoader(currentClassLoader);
        	throw new PortalException(ex);
        }
    }
    
    /**
     * Beans registered here are copied into the application map of every rule context initialized
     * afterwards; registering the same name again replaces the earlier bean.
     */
    private static Map<String, Object> additionalRuleBeans = new HashMap<String, Object>();

    /**
     * Register an object to be added to the FacesContext application scope 
     * when a new rule context is initialized
     * @param bindingName The name of the binding by which the specified object will be accessible from within rules
     * @param beanInstance
     */
    public static void registerAdditionalRuleContextBean(String bindingName, Object beanInstance) {
        // Only rule contexts initialized later see this bean; contexts already built keep what was
        // copied into them.
        additionalRuleBeans.put(bindingName, beanInstance);
    }
    
    /**
     * Initialize the rule context for a webtask.  It initializes the rule context from the portal rules mechanics.
     * @param taskDefURI Associated task definition
     * @return a task rule context
     * @throws PortalException
     */
    public static TaskRuleContext initTaskRuleContext(IURI taskDefURI) throws PortalException {
        // A null faces context, from a definition with no class loader or no servlet context,
        // yields a null rule context.
        FacesContext facesContext = initTaskFacesContext(taskDefURI);
        if (facesContext == null)
            return null;
        try {
            IPortalRulesMechanics rulesMech = TaskHelper.getRuleMechanics(); 
            IRuleContext rulesContext = rulesMech.getRuleContext(false);
            TaskRuleContext taskRuleContext = new TaskRuleContext(rulesContext, facesContext);
            BindingExpressionResolver resolver = new BindingExpressionResolver(facesContext);
            // The same resolver is stored under "_fc" and set as the binding evaluator, so binding
            // expressions in rules are evaluated against this faces context.
            rulesContext.setObject("_fc", resolver);
            rulesContext.setBindingExpressionEvaluator(resolver);
            // This is the application map, so "RoutingRules" and the registered beans are visible
            // to every request of the task application, not just this one.
            Map<String, Object> requestMap = facesContext.getExternalContext().getApplicationMap();
            // RulesMapObject ties the rule context and the task definition to the "routing"
            // category.
            requestMap.put("RoutingRules", new RulesMapObject(taskRuleContext, taskDefURI, "routing"));
            // putAll runs after "RoutingRules" is set, so a registered bean with that name would
            // replace it.
            requestMap.putAll(additionalRuleBeans);
            rulesContext.setLogger(LoggerFactory.getLogger("task"));
            return taskRuleContext;
        } catch (RuleException ex) {
            throw new PortalException(ex);
        }
    }
    
    /**
     * Sets up the specified faces context with the parent task info from a task
     * @param facesContext
     * @param taskURI Task URI
     */
    @SuppressWarnings("unchecked")
	public static void setTaskFacesContextParentTaskInfo(
            FacesContext facesContext, IURI taskURI) throws PortalException {
        // No task means nothing is published under "parentTask".
        ITask task = TaskHelper.getTaskService().getTask(taskURI);
        if (task == null)
            return;
        ITaskDefinition taskDef =
                TaskHelper.getTaskDefinitionService().getTaskDefinition(task.getTaskDefinitionURI());
        // The definition's parent task type ID names the definition an ancestor must have; without
        // one the search is skipped.
        IURI parentTaskDefURI = PortalSystem.getPortalSystem().acquireURI(taskDef.getParentTaskTypeID());
        if (parentTaskDefURI == null)
            return;
        // Walks up the parent chain while parent IDs are above 0 until an ancestor of the parent
        // definition is found; for example, task 30 with parent 20 of another type and grandparent
        // 10 of the parent type publishes task 10.
        while ((task != null) && (task.getParentTaskID() > 0)) {
            taskURI = TaskHelper.getURI(task.getParentTaskID());
            if (taskURI == null)
                return;
            task = TaskHelper.getTaskService().getTask(taskURI);
            if (task.getTaskDefinitionURI().equals(parentTaskDefURI)) {
                // The ancestor's data is loaded with that task's own class loader, so its data
                // classes resolve.
                ClassLoader cl = TaskHelper.getClassLoader(task);
                ITaskData taskData = (ITaskData)
                        TaskHelper.getTaskService().getTaskData(taskURI, true, cl);
                // Publishing goes through setTaskFacesContextTaskInfo, so an existing "parentTask"
                // provider is reused and re-initialized.
                setTaskFacesContextTaskInfo(facesContext, "parentTask", task, taskData);
                return;
            }
        }
    }
    
    /**
     * Sets up the specified faces context to create a new child task
     * @param facesContext
     * @param taskURI Task URI
     */
    @SuppressWarnings("unchecked")
	public static void setTaskFacesContextChildTaskInfo(FacesContext facesContext, final IURI taskURI)
      																	throws PortalException {
    	try {
    		// The parent ID is taken once, as the database ID string of the given task URI, which
    		// must be an IThingID.
    		final String parentTaskID = ((IThingID)taskURI).getDbID().toString();
    		// The anonymous provider overrides queueNewTask so every task it queues gets this task
    		// as its parent.
    		TaskContentProviderExtended tcp = new TaskContentProviderExtended() {
				private static final long serialVersionUID = 917349287515361592L;

				@Override
				public void queueNewTask() throws ContentProviderException {
	    				try {
	                        getTaskInfo().setParentTaskID(parentTaskID);
	                        // While the task is queued, the portal context's user is switched to
	                        // the parent task's last modifier; the finally block puts the previous
	                        // user back even if queuing fails.
	                        IContext context = ContextFactory.acquireContext(true);
		                    IThingID userID = context.getUserID();
		                    try {
			                    ITask task = TaskHelper.getTaskService().getTask(taskURI);
			                    context.setUserID((IThingID) task.getLastModifiedBy());
			                    super.queueNewTask();
			                    // Clearing m_taskID after queuing leaves the provider without the
			                    // ID of the task just queued.
			                    m_taskID = null;
		                    } finally {
		                    	context.setUserID(userID);
		                    }
	    				} catch (Exception ex) {
	    					// Any failure, including one while looking up the parent task,
	    					// surfaces as a ContentProviderException.
	    					throw new ContentProviderException(ex);
	    				}
	    			
	    			}
    			};
	        Map<String,Object> requestMap = facesContext.getExternalContext().getRequestMap();
	        // The provider is only published here; nothing is queued until its queueNewTask is
	        // called.
	        requestMap.put("newChildTask", tcp);
    	} catch (Exception ex) {
    		throw new PortalException(ex);
    	}
    }
    
    /**
     * Initialize the comments part of faces context.
     * @param facesContext
     * @param taskURI
     * @throws PortalException
     */
    @SuppressWarnings("unchecked")
	public static void setTaskFacesContextCommentsInfo(FacesContext facesContext, IURI taskURI) throws PortalException {
    	// The "task" mechanics must be a TaskMechanics or the cast fails.
    	IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
    	TaskMechanics tm = (TaskMechanics) mm.getMechanics("task");
		
    	IURI commentsContainer = tm.getTaskCommentsContainer(taskURI);
		// Comments are published only when the task has a comments container; otherwise any
		// existing "comments" entry is left as it was.
		if (commentsContainer != null) {
			try {
				@SuppressWarnings("deprecation")
				ICommentsListProvider commentsProvider = (ICommentsListProvider)Class.
						forName("com.talrero.caf.faces.data.task.TaskCommentsListProvider").newInstance();
	    		// The container ID given to the provider is the task URI string, not the container
	    		// URI returned above.
	    		commentsProvider.setContainerID(taskURI.toString());
	    		Map<String,Object> requestMap = facesContext.getExternalContext().getRequestMap();
	            requestMap.put("comments", commentsProvider);
			} catch (Exception e) {
				throw PortalException.reuseOrWrapException(e);
			}
		}
    }
    
    /**
     * Sets up the specified faces context with the task data associated with a task
     * @param facesContext
     * @param name
     * @param task
     * @param taskData
     */
    @SuppressWarnings("unchecked")
	public static void setTaskFacesContextExtendedTaskInfo(FacesContext facesContext, String name, ITask task,
                                                           ITaskData taskData) throws PortalException {
        if (task != null) {
            Map<String,Object> requestMap =  facesContext.getExternalContext().getRequestMap();
            // Unlike setTaskFacesContextTaskInfo, this always makes a new
            // SimpleTaskContentProvider and replaces any entry under name; a null task publishes
            // nothing.
            SimpleTaskContentProvider tcp = new SimpleTaskContentProvider();
            tcp.init(((IThingID)task.getURI()).getDbID().toString(), new TaskInfoExtended(task),
                     taskData, false);
            requestMap.put(name, tcp);
        }
    }
    
    /**
     * Sets up the specified faces context with the task data associated with a task
     * @param facesContext
     * @param name
     * @param task
     * @param taskData
     */
    @SuppressWarnings("unchecked")
	public static void setTaskFacesContextTaskInfo(FacesContext facesContext, String name, ITask task,
                                                   ITaskData taskData) throws PortalException {
        if (task != null) {
            Map<String,Object> requestMap =  facesContext.getExternalContext().getRequestMap();
            // An existing provider under name is reused and only re-initialized below.
            TaskContentProvider currentTask = (TaskContentProvider) requestMap.get(name);
            if (currentTask == null) {
                try {
                    IURI taskDefURI = task.getTaskDefinitionURI();
                    ITaskDefinition taskDef =
                        TaskHelper.getTaskDefinitionService().getTaskDefinition(taskDefURI);
                    String taskClientName = taskDef.getTaskClientName();
                    // The task client bean may already be cached in the request map from an
                    // earlier call, which avoids another EL evaluation.
                    TaskContentProvider prototype = (TaskContentProvider) requestMap.get(taskClientName);
                    if (prototype == null) {
                        String taskClientBindingExpr = "#{" + taskClientName + "}";
                        ELContext elContext = facesContext.getELContext();
                        ExpressionFactory expressionFactory =
                            facesContext.getApplication().getExpressionFactory();
                        ValueExpression ve = expressionFactory.createValueExpression(
                                                 elContext, taskClientBindingExpr, TaskContentProvider.class);
                        prototype = (TaskContentProvider) ve.getValue(facesContext.getELContext());
                        // A null bean means the expression resolved to nothing; the
                        // PortalException thrown here is caught below and wrapped in another
                        // PortalException.
                        if (prototype == null) {
                            logger.warn("Unable to load task application bean from: " +
                                         facesContext.getExternalContext().getContext());
                            throw new PortalException(TaskUi.class, "POP.017.0018",
                                                      new Object[] {taskClientBindingExpr});
                        }
                        // The prototype is initialized with this task and cached under the client
                        // name, so later calls in the same request find it in the request map.
                        prototype.init(((IThingID)task.getURI()).getDbID().toString(),
                                new TaskInfoExtended(task),                       
                                taskData, false);
                        requestMap.put(taskClientName, prototype);
                    }
                    // The published provider is a separate instance of the prototype's class,
                    // built with its no-arg constructor.
                    currentTask = (TaskContentProvider) prototype.getClass().newInstance();
                    requestMap.put(name, currentTask);
                } catch (Exception ex) {
                    throw new PortalException(ex);
                }
            }
            // Runs for reused and new providers alike, so the entry always reflects the latest
            // task and data.
            currentTask.init(((IThingID)task.getURI()).getDbID().toString(),
                             new TaskInfoExtended(task),
                             taskData,
                             false);
        }
    }
    /**
     * This method is deprecated. Use ContextUtils.setCurrentFacesContext instead.
     * @param facesContext
     * @throws Exception
     */
    @Deprecated
    @SuppressWarnings("unchecked")
	public static void setFacesContextInstance(FacesContext facesContext) throws Exception {
    	// Only delegates to ContextUtils.setCurrentFacesContext.
    	ContextUtils.setCurrentFacesContext(facesContext);
    }
}
