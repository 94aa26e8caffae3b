/*
 * Presents one portal task as a bean of readable and writable task properties; it is serializable
 * and bound to XML through its JAXB-annotated getters. Most getters look first for a pending value
 * in the change map, keyed by property name, then fall back to the wrapped task, and finally to
 * null, false or 0 when there is no task. Setters only record values in that map, and no method
 * here writes to the task, so edits stay separate from the task's own values. Principal lists are
 * stored in the map as directory principal IDs resolved from names by principalsURIs, and
 * principalNames turns them back into names. Most getters pass task read failures to logException
 * and return a fallback value instead of throwing.
 */
package com.talrero.portal.bizPolicy.biz.task.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.data.task.ITaskInfo;
import com.talrero.caf.faces.data.task.ITaskServiceProvider;
import com.talrero.caf.faces.data.task.impl.TaskServiceProviderFactory;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.task.ITaskBizPolicy;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.portlet.IPortletMechanics;
import com.talrero.portal.mech.task.impl.TaskHelper;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.portlet.IPortletBean;
import com.talrero.portal.service.portlet.IPortletURL;
import com.talrero.portal.service.task.ITask;
import com.talrero.portal.service.task.ITaskDefinition;
import com.talrero.portal.service.task.ITaskInboxEntry;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.io.Serializable;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@XmlRootElement
public class TaskInfo implements ITaskInfo, Serializable
{
    //////////////////////////////////////////////////////////
    // Fields
    //////////////////////////////////////////////////////////

    private static final long serialVersionUID = 246807229763234569L;

    /**
     * Created from the runtime class, so a subclass logs under its own name; it is used by
     * logException and by the unresolved-user warning in principalsURIs.
     */
    private Logger logger = LoggerFactory.getLogger(this.getClass());
    /**
     * Delegates to this task object, if set
     */
    protected ITask m_task;

    /**
     * Integer.MIN_VALUE marks "not set", which lets getTaskVersionNumber fall back to the task's
     * own version; explicitly setting MIN_VALUE has the same effect as never setting it.
     */
    protected int m_versionNumber = Integer.MIN_VALUE;
    
    /**
     * Changes for the task
     */
    protected Map<String, Object> m_changedProperties = new HashMap<String, Object>();;

    //////////////////////////////////////////////////////////
    // Construction and initialization
    //////////////////////////////////////////////////////////

    public TaskInfo()
    {
        // Without a task every getter returns only values stored through the setters, or null,
        // false or 0.
        super();
    }

    public TaskInfo(ITask task)
    {
        super();
        // The task is kept by reference and read on demand by each getter; nothing here changes
        // it.
        m_task = task;
    }

    @XmlElement
    public int getTaskVersionNumber() throws Exception
    {
        if (null == m_task)
        {
            return m_versionNumber;
        }
        else
        {
            // An explicit version wins over the task's: after setTaskVersionNumber(3) this returns
            // 3 even if the task reports 5.
            return m_versionNumber!= Integer.MIN_VALUE ?  m_versionNumber : m_task.getVersionNumber();
        }
    }

    /**
     * The version is held in its own field and not in the change map, so toString for a taskless
     * instance does not show it.
     */
    public void setTaskVersionNumber(int versionNumber) throws Exception
    {
        this.m_versionNumber = versionNumber;
    }
    
    @XmlElement
    public boolean isCurrentUserAccepted() throws Exception
    {
    	// The current user ID comes from the task service provider, not from the portal context
    	// used by the delegation methods.
    	ITaskServiceProvider tp = TaskServiceProviderFactory.getTaskServiceProvider();
	      String currentUser = tp.getCurrentUserID();
	      String acceptedList[] = getAcceptedByList();

	      boolean found = false;
	      // A null list, which happens with no task or a failed read, leaves found false; the
	      // comparison ignores case, so "JDoe" matches "jdoe".
	      if (acceptedList != null) {
				for (int i = 0; i < acceptedList.length; i++)
				{
					if (currentUser.equalsIgnoreCase(acceptedList[i]))
					{
						found= true;
						break;
					}
				}
			}
	     
	      return found;
	}
    @XmlElement
    public String[] getAcceptedByList()
    {
        // The override list is whatever principalsURIs stored, so setAcceptedByList(null) stores
        // an empty list. That empty list is not null, so the getter returns an empty array instead
        // of falling back to the task.
        List acceptedBy = (List)m_changedProperties.get("acceptedByList");
        if (acceptedBy == null)
        {
            try
            {
                acceptedBy = m_task != null ? m_task.getAcceptedByList() : null;
            }
            catch (PortalException e)
            {
                // After a logged failure acceptedBy stays null, and principalNames turns that into
                // a null result rather than an empty array.
                logException(  e);
            }
        }

        return principalNames(acceptedBy);
    }

    @XmlElement
    public String[] getAssignedToList()
    {
        // The override and fallback rules are the same as in getAcceptedByList: a stored empty
        // list hides the task's list.
        List assignedTo = (List)m_changedProperties.get("assignedToList");
        if (assignedTo == null)
        {
            try
            {
                assignedTo = m_task != null ? m_task.getAssignedToList() : null;
            }
            catch (PortalException e)
            {
                logException(  e);
            }
        }

        return principalNames(assignedTo);
    }

    @XmlElement
    public String[] getDelegatedToList()
    {
        // The override and fallback rules are the same as in getAcceptedByList; this list is also
        // read by getDelegatedFromList and getDelegationMap.
        List delegatedTo = (List)m_changedProperties.get("delegatedToList");
        if (delegatedTo == null)
        {
            try
            {
                delegatedTo = m_task != null ? m_task.getDelegatedToList() : null;
            }
            catch (PortalException e)
            {
                logException(  e);
            }
        }

        return principalNames(delegatedTo);
    }

    @XmlElement
    public String[] getDelegatedFromList()
    {
        // With an override, its names are returned directly at the end of the method, and the
        // business policy below is not consulted.
        List delegatedFrom = (List)m_changedProperties.get("delegatedFromList");
        if (delegatedFrom == null)
        {
            if (m_task == null)
            {
                return null;
            }

            try
            {
                delegatedFrom = m_task.getDelegatedFromList();
            }
            catch (PortalException e)
            {
                logException(  e);
                // An empty list makes the result length zero, so a failed read yields an empty
                // array, not null.
                delegatedFrom = new ArrayList();
            }

            List delegatedTo = null;
            try
            {
                delegatedTo = m_task.getDelegatedToList();
            }
            catch (PortalException e)
            {
            	logException(  e);
                delegatedTo = new ArrayList();
            }

            // Entries are paired by index and the result is sized to the shorter list. Example:
            // from=[A,B,C], to=[X,Y] gives two slots; if the policy names P for X and nothing for
            // Y, the result is ["P", name of B], and C is dropped.
            int size = Math.min(delegatedFrom.size(), delegatedTo.size());
            String[] result = new String[size];
            try
            {
                IBizPolicyManager bpm = PortalSystem.getComponentProvider(IBizPolicyManager.class);
                ITaskBizPolicy tbp = (ITaskBizPolicy)bpm.getBizPolicy("task");
                IContextProvider cp = PortalSystem.getComponentProvider(IContextProvider.class);
                // The context is acquired once and reused for every policy call in the loop.
                IContext context = cp.acquireContext(true);

                //  For each delegatedTo, get the delegatedBy from bizPolicy. If null, use it from the task
                for (int i = 0; i < result.length; i++)
                {
                    // List elements are taken as IURI values; the delegator lookup is keyed by
                    // this task's URI and the delegate at the same index.
                    IURI delegatedToURI = (IURI)delegatedTo.get(i);
                    IURI delegatedByURI = tbp.getTaskDelegatedBy(context, m_task.getURI(), delegatedToURI);
                    if (delegatedByURI != null)
                    {
                        // A delegator reported by the task business policy takes precedence over
                        // the task's recorded delegatedFrom entry.
                        result[i] = TaskHelper.principalName(delegatedByURI);
                    }
                    else
                    {
                        IURI delegatedFromURI = (IURI)delegatedFrom.get(i);
                        result[i] = TaskHelper.principalName(delegatedFromURI);
                    }
                }
            }
            catch (Exception e)
            {
            	// Any failure in the lookup or loop is logged and the partly filled array is still
            	// returned, so later slots can be null.
            	logException(  e);
            }


            // The returned array can hold null entries, which is why getDelegationMap checks each
            // element before using it.
            return result;
        }

        return principalNames(delegatedFrom);
    }

    /**
     * This reports who delegated the task to the context's current user, via the task business
     * policy; it ignores the change map and returns null with no task, no delegation or any
     * failure.
     */
    @XmlElement
    public String getDelegatedFrom()
    {
        if (m_task != null)
        {
            try
            {
                IBizPolicyManager bpm = PortalSystem.getComponentProvider(IBizPolicyManager.class);
                ITaskBizPolicy tbp = (ITaskBizPolicy)bpm.getBizPolicy("task");
                IContextProvider cp = PortalSystem.getComponentProvider(IContextProvider.class);
                IContext context = cp.acquireContext(true);

                IURI delegatedFrom = tbp.getTaskDelegatedBy(context, m_task.getURI(), context.getUserID());

                return delegatedFrom != null ? TaskHelper.principalName(delegatedFrom) : null;
            }
            catch (Exception e)
            {
            	logException(  e);
                return null;
            }
        }

        return null;
    }

    @XmlElement
    public Map<String, String> getDelegationMap()
    {
    	// A LinkedHashMap keeps index order, so setDelegationMap can later split keys and values
    	// back into matching positions.
    	Map<String, String> delegationMap = new LinkedHashMap<String, String>();

        String[] delegatedFrom = getDelegatedFromList();
        String[] delegatedTo = getDelegatedToList();

        // Pairs delegatedFrom and delegatedTo by index, up to the length of the shorter array.
        // Extra entries in the longer array are dropped.
        if ((delegatedFrom != null) && (delegatedTo != null))
        {
            for (int ix = 0; ix < Math.min(delegatedFrom.length, delegatedTo.length); ix++)
            {
            	// Pairs with a null side are skipped. Duplicate delegators overwrite: from=[A,A],
            	// to=[X,Y] gives {A=Y}.
            	if((delegatedFrom[ix] != null) && (delegatedTo[ix] != null))
            	{
            		delegationMap.put(delegatedFrom[ix], delegatedTo[ix]);            		
            	}
            }
        }
        return delegationMap;
    }

    /**
     * Map keys go to the delegatedFrom list and values to the delegatedTo list, the same way
     * getDelegationMap fills its map.
     */
    public void setDelegationMap(Map<String, String> delegationMap) throws Exception
    {
        // Starting from empty arrays means a null or empty map stores empty lists for both keys,
        // which hides the task's delegation lists instead of falling back to them.
        String[] delegatedToArray = new String[0];
        String[] delegatedFromArray = new String[0];
        
        if (null != delegationMap && delegationMap.size()>0)
        {
        	// keySet and values of the same map iterate in the same order, so index i in both
        	// arrays comes from one entry.
        	delegatedFromArray = delegationMap.keySet().toArray(delegatedFromArray);
        	delegatedToArray = delegationMap.values().toArray(delegatedToArray);
        }

        // Each name list is resolved separately by principalsURIs, which drops names it cannot
        // resolve, so the two stored lists can end up with different lengths. If resolving the
        // delegatedTo names throws, the delegatedFrom list is not updated.
        setDelegatedToList(delegatedToArray);
        setDelegatedFromList(delegatedFromArray);
    }


    @XmlElement
    public String[] getDelegatedByList()
    {
        // Only the task is read here; a delegatedFrom override in the change map is not consulted.
        if (m_task == null)
            return null;

        //  For each delegatedFrom that is a rule, the result holds the rule's ID
        List delegatedFrom = null;
        try
        {
            delegatedFrom = m_task.getDelegatedFromList();
        }
        catch (PortalException e)
        {
        	logException(  e);
            // A failed read gives an empty result array rather than null.
            delegatedFrom = new ArrayList();
        }

        String[] result = new String[delegatedFrom.size()];
        for (int i = 0; i < result.length; i++)
        {
            IURI delegatedFromURI = (IURI)delegatedFrom.get(i);

            // Only entries that are thing IDs of rule type get a value; all others stay null.
            // Example: [user U, rule R with database ID 42] gives [null, "42"].
            if (delegatedFromURI instanceof IThingID && TaskHelper.isRuleType((IThingID)delegatedFromURI))
            {
                result[i] = String.valueOf(((IThingID)delegatedFromURI).getDbID());
            }
        }

        return result;
    }

    public void setAcceptedByList(String[] acceptedBy) throws Exception
    {
        String currentList[] = getAcceptedByList();
        // Arrays.equals compares in order, so the same names in a new order count as a change. If
        // the list equals the current one, which may already be an earlier override, nothing is
        // recorded and the getter keeps its present source.
        if ((currentList == null) || (Arrays.equals(currentList, acceptedBy) == false))
        {
            m_changedProperties.put("acceptedByList", principalsURIs(acceptedBy));
        }
    }

    public void setAssignedToList(String[] assignedTo) throws Exception
    {
        // Unlike setAcceptedByList, this records the list even when it equals the current one;
        // null stores an empty list.
        m_changedProperties.put("assignedToList", principalsURIs(assignedTo));
    }

    public void setDelegatedToList(String[] delegatedTo) throws Exception
    {
        // Names are resolved to principal IDs now, so a name that cannot be found is dropped at
        // set time, not when the list is read.
        m_changedProperties.put("delegatedToList", principalsURIs(delegatedTo));
    }

    public void setDelegatedFromList(String[] delegatedFrom) throws Exception
    {
        m_changedProperties.put("delegatedFromList", principalsURIs(delegatedFrom));
    }

    public void setProcessInstanceID(String processInstanceID) throws Exception
    {
        // As with every plain string setter here, storing null does not clear the value: the
        // getter treats a null entry as absent and falls back to the task.
        m_changedProperties.put("processInstanceID", processInstanceID);
    }

    public void setRootProcessInstanceID(String rootProcessInstanceID) throws Exception
    {
        m_changedProperties.put("rootProcessInstanceID", rootProcessInstanceID);
    }

    @XmlElement
    public String getCreatedBy()
    {
        // Creator and audit fields are read from the task only; there is no override key for them.
        if (m_task != null)
        {
            try
            {
                IURI createdBy = m_task.getCreatedBy();
                return createdBy != null ? TaskHelper.principalName(createdBy) : null;
            }
            catch (Exception e)
            {
            	logException(  e);
                return null;
            }
        }

        return null;
    }

    @XmlElement
    public Date getCreatedDate()
    {
        if (m_task != null)
        {
            try
            {
                return m_task.getCreatedDate();
            }
            catch (PortalException e)
            {
            	logException(  e);
                return null;
            }
        }

        return null;
    }

    @XmlElement
    public String getDescription()
    {
        try
        {
            String description = (String)m_changedProperties.get("description");
            // The nested conditional gives override, then task value, then null when there is no
            // task.
            return description != null ? description : m_task != null ? m_task.getDescription() : null;
        }
        catch (PortalException e)
        {
        	logException(  e);
            return null;
        }
    }

    @XmlElement
    public String getLastAcceptedBy()
    {
        if (m_task != null)
        {
            try
            {
                IURI lastAcceptedBy = m_task.getLastAcceptedBy();
                return lastAcceptedBy != null ? TaskHelper.principalName(lastAcceptedBy) : null;
            }
            catch (Exception e)
            {
            	logException(  e);
                return null;
            }
        }

        return null;
    }

    @XmlElement
    public String getLastModifiedBy()
    {
        if (m_task != null)
        {
            try
            {
                IURI lastModifiedBy = m_task.getLastModifiedBy();
                return lastModifiedBy != null ? TaskHelper.principalName(lastModifiedBy) : null;
            }
            catch (Exception e)
            {
            	logException(  e);
                return null;
            }
        }

        return null;
    }

    @XmlElement
    public Date getLastModifiedDate()
    {
        if (m_task != null)
        {
            try
            {
                return m_task.getLastModifiedDate();
            }
            catch (PortalException e)
            {
            	logException(  e);
                return null;
            }
        }

        return null;
    }

    @XmlElement
    public Date getLastAcceptedDate()
    {
        if (m_task != null)
        {
            try
            {
                return m_task.getLastAcceptedDate();
            }
            catch (PortalException e)
            {
            	logException(  e);
                return null;
            }
        }

        return null;
    }

    @XmlElement
    public String getName()
    {
        try
        {
            String name = (String)m_changedProperties.get("name");
            // A name set to null or never set falls back to the task's name.
            return name != null ? name : m_task != null ? m_task.getName() : null;
        }
        catch (PortalException e)
        {
        	logException(  e);
            return null;
        }
    }

    @XmlElement
    public String getPriority()
    {
        try
        {
            Integer priority = (Integer)m_changedProperties.get("priority");
            // Priority is stored as an int code from TaskHelper.getIntPriority and turned back
            // into text here, so the string returned is the one getStringPriority produces for
            // that code, not necessarily the exact text passed to setPriority.
            return priority != null ? TaskHelper.getStringPriority(priority.intValue()) :
                                      m_task != null ? TaskHelper.getStringPriority(m_task.getPriority()) : null;
        }
        catch (PortalException e)
        {
        	logException(  e);
            return null;
        }
    }

    @XmlElement
    public String getStatus()
    {
        try
        {
            Integer status = (Integer)m_changedProperties.get("status");
            // Status uses the same int-code round trip as priority, through getIntStatus and
            // getStringStatus.
            return status != null ? TaskHelper.getStringStatus(status.intValue()) :
                                    m_task != null ? TaskHelper.getStringStatus(m_task.getStatus()) : null;
        }
        catch (PortalException e)
        {
        	logException(  e);
            return null;
        }
    }

    @Override
    @XmlElement
    public String getTaskID()
    {
        String taskID = null;

        if (m_task != null)
        {
            try
            {
                // The task URI is taken to be a thing ID and its database ID becomes the task ID.
                // Only PortalException is caught, so other failures here reach the caller.
                taskID = ((IThingID)m_task.getURI()).getDbID().toString();
            }
            catch (PortalException e)
            {
            	logException(  e);
            }
        }

        return taskID;
    }

    @XmlElement
    public String getTaskURL()
    {
        try
        {
        	// get task details page URI
        	String taskDetailsPageID = getTaskDetailsPageID();
        	// Page and portlet IDs are derived from the task type ID, and acquireURI is used to
        	// check that each one exists before a portlet URL is built.
        	IURI pageURI = PortalSystem.getPortalSystem().acquireURI(taskDetailsPageID);
        	
        	// get task view portlet URI
        	String taskViewPortletID = getTaskViewPortletID();
        	IURI portletURI = PortalSystem.getPortalSystem().acquireURI(taskViewPortletID);
        	
        	// create render URL if page and portlet exists
        	String url = null;
        	if ((pageURI != null) && (portletURI != null))
        	{
        		// retrieve a portlet bean for the render URL
        		IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
        		// Mechanics for the portlet URI give the portlet bean that creates the render URL.
        		IPortletMechanics pm = (IPortletMechanics)mm.getMechanics(portletURI);
        		IPortletBean portletBean = pm.getPortletBean(portletURI, null);
        		
        		// create the URL, and set the task ID parameter
            	IPortletURL portletUrl = portletBean.createRenderUrl();
    	    	portletUrl.clearState();
    	    	portletUrl.clearParameters();
    	    	// Base URL and portlet are set from the ID strings, which are recomputed here and
    	    	// so repeat the task definition lookup.
    	    	portletUrl.setBaseURL(getTaskDetailsPageID());
    	    	portletUrl.setPortlet(getTaskViewPortletID());
    	    	portletUrl.setParameter("taskID", getTaskID());
    	    	
    			// A fresh random double becomes the requestID parameter, so two URLs built for the
    			// same task differ in that parameter.
    			SecureRandom random = new SecureRandom();
    			double randomSeed = random.nextDouble();
    			portletUrl.setParameter("requestID", String.valueOf(randomSeed));
        		url = portletUrl.toString();
        	}
        	else
        	{
        		// otherwise, supply task URI
        		url = m_task.getURI().toString();
        	}
        	
        	return url;
        }
        catch (Exception e)
        {
        	logException(  e);
            return null;
        }
    }

    @XmlElement
    public String getTaskViewPortletID()
    {
        // The type-specific ID has the form "<typeID>.task.app.details.portlet"; for type
        // "expense" that is "expense.task.app.details.portlet".
        String uriString = getTaskTypeID() + ".task.app.details.portlet";
        try {
			IURI uri = PortalSystem.getPortalSystem().acquireURI(uriString);			
			// A null URI means no type-specific portlet, so the fixed task-search view portlet is
			// used instead; if acquireURI throws, the type-specific string is still returned.
			if(uri == null){
				uriString = "/portlet/wm_task_search___taskViews";
			}
		} catch (PortalException e) {
			logException(  e);
		}
        return uriString;
    }

    public String getTaskDetailsPageID()
    {
        // No existence check or fallback happens here; getTaskURL checks whether the page
        // resolves.
        return getTaskTypeID() + ".task.app.details.page";
    }

    @XmlElement
    public String getTaskTypeID()
    {
        if (m_task != null)
        {
            try
            {
                // The type ID comes from the task's definition, looked up through the task
                // definition service by the definition URI.
                IURI taskDefURI = m_task.getTaskDefinitionURI();
                ITaskDefinition taskDef = TaskHelper.getTaskDefinitionService().getTaskDefinition(taskDefURI);
                return taskDef.getTaskTypeID();
            }
            catch (PortalException e)
            {
            	logException(  e);
                return null;
            }
        }

        return null;
    }

    //////////////////////////////////////////////////////////
    // Modifications
    //////////////////////////////////////////////////////////
    public void setDescription(String description) throws Exception
    {
        m_changedProperties.put("description", description);
    }

    public void setName(String name) throws Exception
    {
        m_changedProperties.put("name", name);
    }

    public void setPriority(String priority) throws Exception
    {
        // An unrecognised priority string is stored as whatever code getIntPriority returns for
        // it.
        m_changedProperties.put("priority", new Integer(TaskHelper.getIntPriority(priority)));
    }

    public void setCreatedDate(java.util.Date createdDate) throws Exception
    {
        // The stored date sits in the change map only; getCreatedDate reads the task.
        m_changedProperties.put("createdDate", createdDate);
    }

    public void setStatus(String status) throws Exception
    {
        m_changedProperties.put("status", new Integer(TaskHelper.getIntStatus(status)));
    }

    @XmlElement
    public Date getExpireDate()
    {
        try
        {
        	Date expireDate = (Date)m_changedProperties.get("expireDate");
            // A stored expiry date takes precedence; with neither override nor task the result is
            // null.
            return expireDate != null ? expireDate : m_task != null ? m_task.getExpireDate() : null;
        }
        catch (PortalException e)
        {
        	logException(  e);
            return null;
        }
    }


    public void setExpireDate(Date expireDate) throws Exception
    {
        m_changedProperties.put("expireDate", expireDate);
    }

    @XmlElement
    public String getProcessInstanceID()
    {
        try
        {
            String processInstanceID = (String)m_changedProperties.get("processInstanceID");
            return processInstanceID != null ? processInstanceID : m_task != null ? m_task.getProcessInstanceID() : null;
        }
        catch (PortalException e)
        {
        	logException(  e);
            return null;
        }
    }

    @XmlElement
    public String getRootProcessInstanceID()
    {
        try
        {
            String rootProcessInstanceID = (String)m_changedProperties.get("rootProcessInstanceID");
            return rootProcessInstanceID != null ? rootProcessInstanceID :
                                                  m_task != null ? m_task.getRootProcessInstanceID() : null;
        }
        catch (PortalException e)
        {
        	logException(  e);
            return null;
        }
    }

    @XmlElement
    public String getCustomTaskID()
    {
        try
        {
            String customTaskID = (String)m_changedProperties.get("customTaskID");
            // A custom task ID set here is returned instead of the task's.
            return customTaskID != null ? customTaskID : m_task != null ? m_task.getCustomTaskID() : null;
        }
        catch (PortalException e)
        {
        	logException(  e);
            return null;
        }
    }

    public void setCustomTaskID(String customTaskID) throws Exception
    {
        m_changedProperties.put("customTaskID", customTaskID);
    }

    @XmlElement
    public String getErrorCode()
    {
        try
        {
            String errorCode = (String)m_changedProperties.get("errorCode");
            return errorCode != null ? errorCode : m_task != null ? m_task.getErrorCode() : null;
        }
        catch (PortalException e)
        {
        	logException(  e);
            return null;
        }
    }

    @XmlElement
    public String getErrorMessage()
    {
        try
        {
            String errorMessage = (String)m_changedProperties.get("errorMessage");
            return errorMessage != null ? errorMessage : m_task != null ? m_task.getErrorMessage() : null;
        }
        catch (PortalException e)
        {
        	logException(  e);
            return null;
        }
    }

    public void setErrorCode(String errorCode) throws Exception
    {
        m_changedProperties.put("errorCode", errorCode);
    }

    public void setErrorMessage(String errorMessage) throws Exception
    {
        m_changedProperties.put("errorMessage", errorMessage);
    }

    public Map getAttributes() throws Exception
    {
        Map attributes = (Map)m_changedProperties.get("attributes");
        // Unlike most getters, task read failures propagate here, as the method declares throws
        // Exception.
        return attributes != null ? attributes : m_task != null ? m_task.getAttributes() : null;
    }

    public void setAttributes(Map attributes) throws Exception
    {
        m_changedProperties.put("attributes", attributes);
    }

    public String getAuditContext() throws Exception
    {
        String auditContext = (String)m_changedProperties.get("auditContext");
        // Task read failures propagate to the caller, as in getAttributes.
        return auditContext != null ? auditContext : m_task != null ? m_task.getAuditContext() : null;
    }

    public void setAuditContext(String auditContext) throws Exception
    {
        m_changedProperties.put("auditContext", auditContext);
    }

    @XmlElement
    public String getProcessModelID()
    {
        try
        {
            String processModelID = (String)m_changedProperties.get("processModelID");
            return processModelID != null ? processModelID : m_task != null ? m_task.getProcessModelID() : null;
        }
        catch (PortalException e)
        {
        	logException(  e);
            return null;
        }
    }

    public void setProcessModelID(String processModelID) throws Exception
    {
        m_changedProperties.put("processModelID", processModelID);
    }

    @XmlElement
    public String getProcessModelVersion()
    {
        try
        {
            String processModelVersion = (String)m_changedProperties.get("processModelVersion");
            return processModelVersion != null ? processModelVersion :
                                                 m_task != null ? m_task.getProcessModelVersion() : null;
        }
        catch (PortalException e)
        {
        	logException(  e);
            return null;
        }
    }

    public void setProcessModelVersion(String processModelVersion) throws Exception
    {
        m_changedProperties.put("processModelVersion", processModelVersion);
    }

    @XmlElement
    public String getStepID()
    {
        try
        {
            String sourceStepID = (String)m_changedProperties.get("stepID");
            return sourceStepID != null ? sourceStepID : m_task != null ? m_task.getStepID() : null;
        }
        catch (PortalException e)
        {
        	logException(  e);
            return null;
        }
    }

    public void setStepID(String sourceStepID) throws Exception
    {
        m_changedProperties.put("stepID", sourceStepID);
    }

    @XmlElement
    public int getProcessIteration()
    {
        try
        {
            Integer processIteration = (Integer)m_changedProperties.get("processIteration");
            // The stored Integer is unboxed; 0 is returned when there is neither an override nor a
            // task, and after a logged failure.
            return processIteration != null ? processIteration :
                                                 m_task != null ? m_task.getProcessIteration() : 0;
        }
        catch (PortalException e)
        {
        	logException(  e);
            return 0;
        }
    }

    public void setProcessIteration(int processIteration) throws Exception
    {
        // Zero is ignored rather than stored, so 0 cannot override the task's value. Example: task
        // iteration 2, setProcessIteration(0), and getProcessIteration still returns 2.
        if (processIteration != 0)
        {
            m_changedProperties.put("processIteration", processIteration);
        }
    }

    @XmlElement
    public int getStepIteration()
    {
        try
        {
            Integer stepIteration = (Integer)m_changedProperties.get("stepIteration");
            // The step iteration follows the same rules as the process iteration: 0 when absent or
            // on failure.
            return stepIteration != null ? stepIteration : m_task != null ? m_task.getStepIteration() : 0;
        }
        catch (PortalException e)
        {
        	logException(  e);
            return 0;
        }
    }

    public void setStepIteration(int stepIteration) throws Exception
    {
        // As with setProcessIteration, 0 counts as "no value" and leaves any earlier override or
        // the task's value in place.
        if (stepIteration != 0)
        {
            m_changedProperties.put("stepIteration", stepIteration);
        }
    }

    @XmlElement
    public String getCollaborationProcessID() {
        try {
            String collabProcessID = (String) m_changedProperties.get("collaborationProcessID");
            // The collaboration process ID is also what decides isForProcess when no forProcess
            // override exists.
            return collabProcessID != null ? collabProcessID : m_task != null ? m_task.getCollaborationProcessID() : null;
        }
        catch (PortalException e) {
            logException(e);
            return null;
        }
    }

    @XmlElement
    public String getParentTaskID() {
        try {
            Integer refTaskID = (Integer) m_changedProperties.get("parentTaskID");
            // An override is returned as a string, while the task's parent ID is reported only
            // when it is greater than 0; 0 or a negative value gives null, as does having no task.
            return refTaskID != null ? String.valueOf(refTaskID) : m_task != null ? m_task.getParentTaskID() > 0 ? String.valueOf(m_task.getParentTaskID()) : null : null;
        }
        catch (PortalException e) {
            logException(e);
            return null;
        }
    }

    @XmlElement
    public boolean isForProcess() throws Exception {
        Boolean forProcess = (Boolean) m_changedProperties.get("forProcess");
        // Without an override, a task counts as for-process when its collaboration process ID is
        // non-empty; no task gives false. Task read failures propagate here.
        return forProcess != null ? forProcess : m_task != null ? StringTools.notEmpty(m_task.getCollaborationProcessID()) : false;
    }

    @XmlElement
    public String getCollaborationStepID() {
        try {
            String stepID = (String) m_changedProperties.get("collaborationStepID");
            return stepID != null ? stepID : m_task != null ? m_task.getCollaborationStepID() : null;
        }
        catch (PortalException e) {
            logException(e);
            return null;
        }
    }

    public void setCollaborationStepID(String collaborationStepID) throws Exception {
        m_changedProperties.put("collaborationStepID", collaborationStepID);
    }

    public void setCollaborationProcessID(String collaborationProcessID) throws Exception {
        m_changedProperties.put("collaborationProcessID", collaborationProcessID);
    }

    public void setForProcess(boolean forProcess) throws Exception {
        // The flag is stored boxed, so once set it always takes precedence over the
        // collaboration-based check in isForProcess.
        m_changedProperties.put("forProcess", forProcess);
    }

    @Override
    public void setParentTaskID(String parentTaskID) throws Exception {
        // The string is parsed to an Integer, so a non-numeric value throws NumberFormatException
        // and nothing is stored; null stores null, which makes the getter fall back to the task.
        m_changedProperties.put("parentTaskID", parentTaskID == null ? null : Integer.parseInt(parentTaskID));
    }

    public Integer getIsMandatory() {
        try {
            Integer isMandatory =  (Integer) m_changedProperties.get("isMandatory");
            // Returns null when there is neither an override nor a task, but 0 when reading the
            // task fails.
            return  isMandatory != null ?isMandatory: m_task!=null? m_task.getIsMandatory(): null;
        }
        catch (PortalException e) {
            logException(e);
            return 0;
        }
    }

    public void setIsMandatory(Integer isMandatory) {
    	 m_changedProperties.put("isMandatory", isMandatory);
    }

    public Integer getIsVotable() {
    	try {
    		Integer isVotable =(Integer) m_changedProperties.get("isVotable");
            // Unlike getIsMandatory, this returns 0 when there is neither an override nor a task.
            return isVotable != null ? isVotable: m_task != null ? m_task.getIsVotable(): 0;
        } catch (PortalException e) {
            logException(e);
            return 0;
        }
    }

	public void setIsVotable(Integer isVotable) {
		m_changedProperties.put("isVotable", isVotable); 
	}

    public Date getTaskScheduleDate() {
        try {
        	Date taskScheduleDate = (Date) m_changedProperties.get("taskScheduleDate");
            // The schedule date follows the usual order: override, then task, then null.
            return taskScheduleDate != null ? taskScheduleDate : m_task != null ? m_task.getTaskScheduleDate() : null;
        } catch (PortalException e) {
            logException(e);
            return null;
        }
    }
    
    public void setTaskScheduleDate(Date taskScheduleDate) {
    	m_changedProperties.put("taskScheduleDate", taskScheduleDate);
    }
    
    @Override
    public String getTaskVotingTable() {
    	try {
    		String taskVotingTable= (String) m_changedProperties.get("taskVotingTable");
            // Returns null when neither source has a value, but an empty string after a logged
            // read failure.
            return taskVotingTable != null ? taskVotingTable : m_task != null ? m_task.getTaskVotingTable() : null;
        } catch (PortalException e) {
            logException(e);
            return "";
        }
    }
    
    public void setTaskVotingTable(String taskVotingTable) {
    	m_changedProperties.put("taskVotingTable", taskVotingTable);
    }
    
    public String getReferenceTaskIDForUser(String user)
    {
        try
        {
            // The user name is resolved to a thing ID first; an unknown user or a missing task
            // ends with null.
            IThingID userID = TaskHelper.lookupUser(user);
            if (userID != null && m_task != null)
            {
                // The inbox listing is scoped to this user and this task.
                List inboxes = TaskHelper.getTaskDistributionService().listTaskInboxes(userID, m_task.getURI(), null, 7);
                for (int i = 0; i < inboxes.size(); i++)
                {
                    ITaskInboxEntry ie = (ITaskInboxEntry)inboxes.get(i);
                    // The first inbox entry whose reference is a task-type thing ID gives the
                    // result as that ID's database ID; entries are checked in list order.
                    if (TaskHelper.isTaskType((IThingID)ie.getReferenceURI()))
                    {
                        return String.valueOf(((IThingID)ie.getReferenceURI()).getDbID());
                    }
                }

                return null;
            }
        }
        catch (PortalException e)
        {
        	logException(  e);
        }

        return null;
    }
    //////////////////////////////////////////////////////////
    // Helper methods
    //////////////////////////////////////////////////////////
    protected List principalsURIs(String[] names) throws Exception
    {
        // Null input gives an immutable empty list. That list is not null, so getters return an
        // empty array for it rather than falling back to the task.
        if (names == null)
        {
            return Collections.emptyList();
        }

        List result = new ArrayList(names.length);
        for (int i = 0; i < names.length; i++)
        {
            // Empty names are skipped silently, names that do not resolve are logged as warnings
            // and dropped, and names whose principal lookup returns null are dropped without a
            // log. Example: ["alice", "", "ghost"] gives only alice's principal ID.
            if (!StringTools.isEmpty(names[i]))
            {
                IURI principalURI = TaskHelper.lookupPrincipal(names[i]);
                if (principalURI != null)
                {
                	IDirPrincipal principal = (IDirPrincipal)PortalSystem.getPortalSystem().lookup(principalURI);
                    if (principal != null)
                    {
                        // The list holds each principal's directory ID, which principalNames later
                        // reads back as an IURI.
                        result.add(principal.getDirectoryPrincipalID());
                    }
                }
                else
                {
                	logger.warn("Could not find user : '" + names[i] + "', for task: " + getTaskID());
                }
            }
        }

        return result;
    }

    protected String[] principalNames(List uris)
    {
        // Null is passed through so callers can tell "no data" from an empty list.
        if (uris == null)
        {
            return null;
        }

        List<String> result = new ArrayList<String>(uris.size());
        for (int i = 0; i < uris.size(); i++)
        {
            IURI principalURI = (IURI)uris.get(i);
            try
            {
                // Entries whose name lookup fails or returns null are skipped, so the array can be
                // shorter than the list and positions can shift.
                String principalName = TaskHelper.principalName(principalURI);
                if (principalName != null)
                {
                    result.add(principalName);
                }
            }
            catch (Exception e)
            {
            	logException(  e);
            }
        }

        return result.toArray(new String[result.size()]);
    }

	@Override
	public String toString() {
		// With a task, only the task's text is shown and pending changes are not; without one, the
		// change map is printed.
		if(m_task!= null){
			return m_task.toString();
		}else{
			return StringTools.toString(m_changedProperties);
		}
	}
	
	private void logException( Exception e) {
		// The message and full stack trace are logged at error level; callers then return their
		// own fallback value.
		logger.error(e.getMessage(), e);
		
	}
	
 }
