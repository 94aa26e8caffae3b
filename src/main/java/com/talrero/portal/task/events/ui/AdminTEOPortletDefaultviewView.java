package com.talrero.portal.task.events.ui;

import com.talrero.caf.faces.bean.BasePageBean;
import com.talrero.caf.faces.component.panel.BaseHideablePanel;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.context.DateUtils;
import com.talrero.caf.faces.data.ISelectItemGroupProvider;
import com.talrero.caf.faces.data.ISelectItemProvider;
import com.talrero.caf.faces.data.object.DefaultSelectItemGroupProvider;
import com.talrero.caf.faces.data.object.DefaultSelectItemProvider;
import com.talrero.caf.faces.data.object.ResourceBundleContentProvider;
import com.talrero.caf.faces.data.object.SelectableListTableContentProvider;
import com.talrero.portal.PortalException;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.view.system.IScheduleView;
import com.talrero.portal.service.task.ITaskDefinition;
import com.talrero.portal.service.task.ITaskSystem;
import com.talrero.portal.service.task.impl.TaskDefinitionView;
import com.talrero.portal.system.IComponent;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.task.events.ITaskOrchestratorServices;
import com.talrero.portal.task.events.ITaskTypeReschedule;
import com.talrero.portal.task.events.StorageConfig;
import com.talrero.portal.task.events.StorageConfig.StorageType;
import com.talrero.portal.task.events.utils.TaskOrchestratorUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.faces.application.FacesMessage;
import javax.faces.event.ValueChangeEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Controller for the Admin Task Event Orchestrator popup window.
 */
@SuppressWarnings("unchecked")
public class AdminTEOPortletDefaultviewView extends BasePageBean
{
    /**
     * The logger name is taken from the runtime class, so a subclass logs under its own name.
     */
    private Logger logger = LoggerFactory.getLogger(getClass());
    
    /**
     * Metadata bindings for initialize.
     */
    private static final String[][] INITIALIZE_PROPERTY_BINDINGS = new String[][]
    {
    };
    private static final long serialVersionUID = 1L;
    /**
     * Metadata bindings for taskdefProvider.
     */
    private static final String[][] TASKDEFPROVIDER_PROPERTY_BINDINGS = new String[][]
         {
               { "#{taskdefProvider.rowVariable}", "taskdefinition" },
               { "#{taskdefProvider.rowIdExpression}", "#{taskdefinition.thingID}" },
               { "#{taskdefProvider.list}",
                    "#{AdminTEOPortletDefaultviewView.taskDefinitions}" },
               { "#{taskdefProvider.canTemplateRow}", "false" },
         };

    /**
     * The position in this array plus one gives the select item value, so sunday is 1 and saturday
     * is 7. The order must stay as it is.
     */
    protected static final String[] DAYS_OF_WEEK =
    {
         "sunday", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday"
    };

    /**
     * Each entry becomes two label keys, value-1 and value-2, in getIntervalValueLabels.
     */
    protected static final String[] INTERVAL_VALUES =
    {
         "yearly",
         "monthly",
         "weekly",
         "daily",
         "hourly",
         "minutely",
         "none"
    };
    
    /**
     * The pattern splits a label at the first {0} placeholder into the text before it and the text
     * after it. For example, "every {0} days" gives "every " and " days".
     */
    protected static final Pattern RE_SPLIT_INTERVAL_VALUE_LABELS =
        Pattern.compile("(.*?)\\{0\\}(.*)");
    
    private static final String  BN_LBL_RESUME      = "g11n.AdminTEO.default.teoresume";
    private static final String  BN_LBL_PAUSE       = "g11n.AdminTEO.default.teopause";
    private static final String  LBL_TEO_PAUSED      = "g11n.AdminTEO.default.teopaused";
    private static final String  LBL_TEO_RUNNING     = "g11n.AdminTEO.default.teorunning";
    /**
     * Cached provider of the days of week.
     */
    public ISelectItemGroupProvider m_daysOfWeekProvider;

    /**
     * Parent portlet bean reference.
     */
    private transient AdminTEOPortlet adminTEOPortlet = null;

    /**
     * Does the UI think the data source is a db
     */
    private boolean dbDataSource = true;

    /**
     * Starts as an empty schedule so pages can bind to it before any edit link is used.
     */
    private EditedSchedule editedSchedule = new EditedSchedule();

    /**
     * property for current task definition scheduled
     */
    private boolean scheduled;

    /**
     * property for selected task definition
     */
    private TaskDefinitionView selectedTaskDef;

    /**
     * List component bean reference.
     * This is the root object for the list.
     */
    private transient SelectableListTableContentProvider taskdefProvider = null;

    private ITaskOrchestratorServices taskOrchestratorService;

    /**
     * Terracotta options
     */
    private String terracottaServerHost;
    
    /**
     * Terracotta options. 
     */
    private String terracottaServerPort;

    /**
     * List of interval value labels.
     */
    protected Map<String, String> m_intervalValueLabels;

    /**
     * Obtains the resources from the resource bundle.
     * messageResources.<key>
     * 
     * @return the application's resources.
     */
    public ResourceBundleContentProvider getMessageResources()
    {
        // Fully qualified bundle name that getResourcesProvider resolves; renaming the resource
        // file breaks the lookup.
        final String resourceBundle =
             "com.talrero.portal.task.events.resources.TaskOrchestratorResources";
        return this.getResourcesProvider(resourceBundle);
    }

    /**
     * Deletes the schedule for the edited task definition.
     */
    public String deleteSchedule_action()
    {
        try
        {
            ITaskOrchestratorServices teoService = this.getTaskOrchestratorService();
            if (teoService != null)
            {
                ITaskTypeReschedule taskTypeReschedule = teoService.getRescheduler();
                if (taskTypeReschedule != null)
                {
                    // Removes the schedule of the definition stored by the last edit, not of the
                    // table's current row.
                    taskTypeReschedule.removeAutoRecalculate(editedSchedule.getTaskDefinition());
                }
            }
        }
        catch (Exception ex)
        {
            ContextUtils.error(ex);
        }

        return null;
    }

    /**
     * The handler to open the edit schedule window with the selected task definition's schedule.
     */
    public String editScheduleLink_action()
    {
        try
        {
            ITaskOrchestratorServices teoService = this.getTaskOrchestratorService();
            if (teoService != null)
            {
                // grab the schedule & setup edit object
                ITaskTypeReschedule taskTypeReschedule = teoService.getRescheduler();
                if (taskTypeReschedule != null)
                {
                    // The current row is read from the #{taskdefinition} row variable, so this
                    // only works while a table row is being processed.
                    TaskDefinitionView taskDef = this.getCurrentTaskDef();
                    IScheduleView scheduleView = 
                        taskTypeReschedule.getAutoRecalculateSchedule(taskDef);
                    editedSchedule = new EditedSchedule(scheduleView, taskDef);
                    // The next-scheduled panel is hidden when the interval type is "none".
                    this.getPanelNextScheduled()
                        .setVisible(!"none".equals(editedSchedule.getIntervalType()));
                }
            }
            
        }
        catch (Exception ex)
        {
            ContextUtils.error(ex);
        }

        return null;
    }

    /**
     * @return the parent portlet bean
     */
    public AdminTEOPortlet getAdminTEOPortlet()
    {
        if (adminTEOPortlet == null)
        {
            adminTEOPortlet = (AdminTEOPortlet) resolveExpression("#{AdminTEOPortlet}");
        }
        return adminTEOPortlet;
    }

    public TaskDefinitionView getCurrentTaskDef()
    {
        TaskDefinitionView view = null;
        // Returns null when the row variable is not set or holds another type, and no exception is
        // raised.
        Object obj = resolveExpression("#{taskdefinition}");
        if (obj instanceof TaskDefinitionView)
        {
            view = (TaskDefinitionView) obj;
        }
        return view;
    }

    /**
     * @return days of week provider for user's locale
     */
    public ISelectItemGroupProvider getDaysOfWeekProvider()
    {
        // Built once and cached, so a later locale change is not reflected until a new bean is
        // created.
        if (m_daysOfWeekProvider == null)
        {
            int dayNum = 1;
            List<ISelectItemProvider> items = new ArrayList<ISelectItemProvider>(7);
            for (String day : AdminTEOPortletDefaultviewView.DAYS_OF_WEEK)
            {
                String label = 
                    (String) getAdminTEOPortlet().getPortletResourcesProvider().getValue("dayOfWeek." + day);
                items.add(new DefaultSelectItemProvider(label, Integer.valueOf(dayNum++)));
            }

            // the item values keep sunday=1; rotate the list so it starts
            // at the user's first day of week
            int firstDayOfWeek = DateUtils.getUserCalendar(getFacesContext()).getFirstDayOfWeek();
            // Calendar first-day values start at 1 for Sunday, so the list is rotated
            // firstDayOfWeek minus one times. For Monday (2), one rotation puts sunday last while
            // its value stays 1.
            for (int i = 1; i < firstDayOfWeek; ++i) // shift N times to correct for start day
            {
                items.add(items.remove(0));
            }

            m_daysOfWeekProvider = new DefaultSelectItemGroupProvider(items);
        }
        return m_daysOfWeekProvider;
    }

    /**
     * @return the editedSchedule
     */
    public EditedSchedule getEditedSchedule()
    {
        return editedSchedule;
    }

    /**
     * @return table containing key-value pairs, one per each interval type-value pair in INTERVAL_VALUES
     */
    public Map<String, String> getIntervalValueLabels()
    {
        if (m_intervalValueLabels == null)
        {
            // The map is sized for two entries per interval value.
            m_intervalValueLabels = new HashMap<String, String>(INTERVAL_VALUES.length * 2);
            for (String value : INTERVAL_VALUES)
            {
                String label = 
                    (String) getAdminTEOPortlet().getPortletResourcesProvider()
                        .getValue("view.default.edit.interval.value." + value);
                String labelOne = label;
                String labelTwo = "";

                Matcher m = RE_SPLIT_INTERVAL_VALUE_LABELS.matcher(label);
                // When a label has no {0}, the whole label becomes part one and part two is empty.
                if (m.matches())
                {
                    labelOne = (m.group(1) != null) ? m.group(1) : "";
                    labelTwo = (m.group(2) != null) ? m.group(2) : "";
                }

                // Keys look like "daily-1" and "daily-2" and are read by the page on each side of
                // the interval input.
                m_intervalValueLabels.put(value + "-1", labelOne);
                m_intervalValueLabels.put(value + "-2", labelTwo);
            }
        }
        return m_intervalValueLabels;
    }

    /**
     * @return the selectedTaskDef
     */
    public TaskDefinitionView getSelectedTaskDef()
    {
        return selectedTaskDef;
    }

    /**
     * Returns the list of all task definitions that have a rule
     * @return
     * @throws PortalException
     */
    public List<ITaskDefinition> getTaskDefinitions()
    throws PortalException
    {
        return TaskOrchestratorUtil.getAllTaskDefinitionsWithRules();
    }

    /**
     * Returns component bean reference for TaskdefProvider.
     * This is the root object for the list.
     * 
     * @return the TaskdefProvider.
     */
    public SelectableListTableContentProvider getTaskdefProvider()
    {
        if (taskdefProvider == null)
        {
            // Resolved once, but the bindings below are applied again on every call so the row
            // variable stays linked.
            taskdefProvider =
                 (SelectableListTableContentProvider) resolveExpression("#{TaskdefProvider}");
        }

        // Link the list's row variable to the list.
        this.resolveDataBinding(TASKDEFPROVIDER_PROPERTY_BINDINGS, taskdefProvider,
             "taskdefProvider", false, false);
        return taskdefProvider;
    }

    /**
     * @return the button lable for pause/resume
     */
    public String getPauseTEOButtonText()
    {
        // When processing is paused the button offers resume, otherwise pause.
        String label = this.getTaskOrchestratorService().isScheduleProcessingPaused() ? 
            BN_LBL_RESUME : BN_LBL_PAUSE;
        return (String) getAdminTEOPortlet().getPortletResourcesProvider().getValue(label);
    }
    
    /**
     * @return pause status message text
     */
    public String getPauseMessageText()
    {
        String label = this.getTaskOrchestratorService().isScheduleProcessingPaused() ? 
            LBL_TEO_PAUSED : LBL_TEO_RUNNING;
        return (String) getAdminTEOPortlet().getPortletResourcesProvider().getValue(label);
    }
    
    /**
     * @return task orchestrator service reference if it exists
     */
    public ITaskOrchestratorServices getTaskOrchestratorService()
    {
        // short path on repeated calls
        if (taskOrchestratorService != null)
        {
            // Only a found service is cached; when it was missing, the lookup runs again on the
            // next call.
            return taskOrchestratorService;
        }

        ITaskSystem provider = PortalSystem.getComponentProvider(ITaskSystem.class);

        if (provider != null)
        {
            IComponent component = provider.getComponent("taskorchestrator");

            if (component != null)
            {
                taskOrchestratorService = (ITaskOrchestratorServices) component;
            }
        }

        if (taskOrchestratorService == null)
        {
            // Callers that check for null get the null here, but several getters dereference the
            // result directly and would throw.
            logger.warn("Could not find service component taskorchestrator");
        }

        return taskOrchestratorService;
    }

    /**
     * Loads properties data from the current storage config.
     * @throws PortalException
     */
    public void reloadStoredConfig()
    throws PortalException
    {
        StorageConfig config = this.getTaskOrchestratorService().getStorageConfig();
        // Only DATABASE sets the flag; any other storage type counts as the non-database choice.
        this.dbDataSource = (config.getStorageType() == StorageType.DATABASE);
        // Host and port are reloaded even when the database is selected, so the fields show the
        // stored values.
        this.reloadTCStoredConfig();
    }

    /**
     * @throws PortalException
     */
    public void reloadTCStoredConfig()
    throws PortalException
    {
        StorageConfig config = this.getTaskOrchestratorService().getStorageConfig();
        // These values are null when the stored parameters do not contain the keys.
        terracottaServerHost = config.getStorageParams().get("terracotta.host");
        terracottaServerPort = config.getStorageParams().get("terracotta.port");
    }

    /**
     * @return the terracottaServerHost
     */
    public String getTerracottaServerHost()
    {
        return terracottaServerHost;
    }

    /**
     * @return the terracottaServerPort
     */
    public String getTerracottaServerPort()
    {
        return terracottaServerPort;
    }

    /**
     * @return server paused status 
     */
    public boolean isSchedulerPaused()
    {
        return this.getTaskOrchestratorService().isScheduleProcessingPaused();
    }
    
    // pause/resume logic
    /**
     * set scheduler status according to user's input
     */
    public void toggleSchedulerPaused()
    {
        // Reads the current state and writes its opposite; two clicks close together can each read
        // the same state.
        boolean currentValue = this.getTaskOrchestratorService().isScheduleProcessingPaused();
        this.getTaskOrchestratorService().pauseScheduleProcessing(!currentValue);
    }
    
    /**
     * @return string represination of the current TEO data source
     * @throws PortalException 
     */
    public String getActiveConfig()
    throws PortalException
    {
        StringBuilder sb = new StringBuilder();

        StorageConfig activeConfig = this.getTaskOrchestratorService().getActiveStorageConfig();
        // getActiveStorageConfig can differ from getStorageConfig, which holds the saved setting
        // shown in the form.
        switch (activeConfig.getStorageType())
        {
        case DATABASE:
            sb.append("Database");
            break;
        case TERRACOTTA:
            sb.append("Terracotta at ");
            sb.append(activeConfig.getStorageParams().get("terracotta.host"));
            sb.append(':');
            sb.append(activeConfig.getStorageParams().get("terracotta.port"));
            break;
        default:
            sb.append("Unrecognized");
            break;
        }

        return sb.toString();
    }

    /**
     * Called during window initialization, intended to do any data binding to the UI.
     */
    public String initialize()
    {
        try
        {

            // Initialize member properties data; reload
            this.resolveDataBinding(INITIALIZE_PROPERTY_BINDINGS, null, "initialize", true, false);
            // Load errors are shown and logged instead of thrown, so the window still renders.
            this.reloadStoredConfig();
        }
        catch (Exception e)
        {
            // Report the exception instead of throwing it.
            this.error(e);
            this.log(e);
        }
        return null;
    }

    /**
     * @return true if the DB data source is selected in the UI
     */
    public boolean isDbDataSource()
    {
        return dbDataSource;
    }

    /**
     * @return true if the DB data source is in use
     */
    public boolean isActiveDbDataSource()
    throws PortalException
    {
        return this.getTaskOrchestratorService().getActiveStorageConfig().getStorageType() ==
             StorageType.DATABASE;
    }

    /**
     * @return true if scheduled for the current task definition
     */
    public boolean isScheduled()
    {
        try
        {
            ITaskOrchestratorServices teoService = this.getTaskOrchestratorService();
            if (teoService != null)
            {
                // check whether an auto-recalculate schedule exists
                ITaskTypeReschedule taskTypeReschedule = teoService.getRescheduler();
                if (taskTypeReschedule != null)
                {
                    TaskDefinitionView taskDef = this.getCurrentTaskDef();
                    IScheduleView scheduleView =
                         taskTypeReschedule.getAutoRecalculateSchedule(taskDef);
                    // When the service or rescheduler is missing, or the lookup throws, the
                    // earlier value of the field is returned.
                    this.scheduled = scheduleView != null;
                }
            }
        }
        catch (Exception ex)
        {
            ContextUtils.error(ex);
        }

        return this.scheduled;
    }

    /**
     * @return the number of schedule entries bound to the current task definition
     */
    public int getScheduleCount()
    {
        int result = 0;
        try
        {
            ITaskOrchestratorServices teoService = this.getTaskOrchestratorService();
            if (teoService != null)
            {
                // Returns 0 when the service is missing or the count fails.
                result = teoService.getScheduleCount(this.getCurrentTaskDef());
            }
        }
        catch (Exception ex)
        {
            ContextUtils.error(ex);
        }

        return result;
    }

    /**
     * Remembers the current task definition for the recalculation confirmation.
     */
    public String recalcScheduleLink_action()
    {
        // The selected definition is kept so that the confirm action works on it after the dialog
        // round trip.
        setSelectedTaskDef(this.getCurrentTaskDef());
        return null;
    }

    /**
     * Recalculates the schedule entries for each rule of the selected task definition.
     */
    public String recalcScheduleLinkConfirm_action()
    {
        try
        {
            ITaskOrchestratorServices teoService = this.getTaskOrchestratorService();
            if (teoService != null)
            {
                // Each rule of the remembered definition is recalculated in turn, and one failure
                // stops the rest.
                List<IThingID> scheduleRules =
                    TaskOrchestratorUtil.getRules(this.getSelectedTaskDef(), false);
                for (IThingID ruleID : scheduleRules)
                {
                    teoService.updateByRule(ruleID);
                }
            }
        }
        catch (Exception ex)
        {
            ContextUtils.error(ex);
        }

        return null;
    }

    /**
     * The handler to save the assigned schedule.
     */
    public String saveScheduleLink_action()
    {
        try
        {
            ITaskOrchestratorServices teoService = this.getTaskOrchestratorService();
            if (teoService != null)
            {
                ITaskTypeReschedule taskTypeReschedule = teoService.getRescheduler();
                if (taskTypeReschedule != null)
                {
                    // interval type 7 drops the schedule instead of saving it
                    if (editedSchedule.getIntervalConstType() == 7)
                    {
                        taskTypeReschedule.removeAutoRecalculate(editedSchedule.getTaskDefinition());
                    }
                    else
                    {
                        // The next run time is passed as epoch milliseconds.
                        long nextTime = editedSchedule.getNextTime().getTime();
                        taskTypeReschedule.setAutoRecalculate(editedSchedule.getTaskDefinition(),
                             String.valueOf(editedSchedule.getCalcedIntervalString()),
                             editedSchedule.getCalcedTimeString(), nextTime);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ContextUtils.error(ex);
        }
        return null;
    }

    /**
     * @param isDbDataSource the isDbDataSource to set
     */
    public void setDbDataSource(boolean isDbDataSource)
    {
        this.dbDataSource = isDbDataSource;
    }

    /**
     * @param editedSchedule the editedSchedule to set
     */
    public void setEditedSchedule(EditedSchedule editedSchedule)
    {
        this.editedSchedule = editedSchedule;
    }

    /**
     * @param selectedTaskDef the selectedTaskDef to set
     */
    public void setSelectedTaskDef(TaskDefinitionView selectedTaskDef)
    {
        this.selectedTaskDef = selectedTaskDef;
    }

    /**
     * @param terracottaServerHost the terracottaServerHost to set
     */
    public void setTerracottaServerHost(String terracottaServerHost)
    {
        this.terracottaServerHost = terracottaServerHost;
    }

    /**
     * @param terracottaServerPort the terracottaServerPort to set
     */
    public void setTerracottaServerPort(String terracottaServerPort)
    {
        this.terracottaServerPort = terracottaServerPort;
    }

    /**
     * Performs recalculation of all task scheduling rules.
     */
    public String updateByRule()
    {
        ITaskOrchestratorServices teoService;
        try
        {
            teoService = this.getTaskOrchestratorService();
            if (teoService != null)
            {
                teoService.recalculateAllRules();
            }
        }
        catch (PortalException e)
        {
            ContextUtils.error(e);
        }

        return null;
    }

    /**
     * Updates the data source.
     */
    public String updateDataSource()
    {
        ITaskOrchestratorServices teoService = this.getTaskOrchestratorService();
        if (teoService != null)
        {
            StorageConfig newConfig = new StorageConfig(this.dbDataSource ?
                StorageType.DATABASE : StorageType.TERRACOTTA);

            try
            {
                if (newConfig.getStorageType() == StorageType.TERRACOTTA)
                {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("terracotta.host", this.terracottaServerHost);
                    // String.valueOf turns a null port into the text "null" rather than leaving it
                    // null.
                    params.put("terracotta.port", String.valueOf(this.terracottaServerPort));           
                    newConfig.setStorageParams(params);
                }

                // The success message is added only when the update does not throw.
                teoService.updateStorageConfig(newConfig);
                this.getFacesContext().addMessage(null, new FacesMessage(
                    (String) this.getMessageResources()
                        .getValue("POP.012.0009.wm_task_orchestrator"), ""));
            }
            catch (PortalException e)
            {
                this.getFacesContext().addMessage(
                    null,
                    new FacesMessage(FacesMessage.SEVERITY_ERROR, e.getMessage(), e.getMessage()));
            }
        }

        return null;
    }

    /**
     * @return true if the system property task.schedule.use.teo is true
     */
    public boolean isTEOEnabled()
    {
        // The default is false, so the feature is off unless the property is set to "true",
        // ignoring case.
        return Boolean.parseBoolean(System.getProperty("task.schedule.use.teo", Boolean.FALSE.toString()));
    }

    /**
     * Toggle the tab 'value change' handler; reloads the stored configuration.
     * 
     * @param event
     * @throws PortalException 
     */
    public void toggleTabs_processValueChange(ValueChangeEvent event)
    throws PortalException
    {
        // Switching tabs discards unsaved form values by reloading the stored configuration.
        this.reloadStoredConfig();
    }
    
    public BaseHideablePanel getPanelNextScheduled()
    {
      return (BaseHideablePanel) this.findComponentInRoot("defaultForm:panelNextScheduled");
    }
}
