/*
 * Manages schedule rules that resume a task once a computed date has passed. addScheduleRule and
 * updateScheduleRule validate and default a caller's property map, turn its condition terms and
 * actions into rule XML through the rule parser, and fill SCHEDULE_RULE_TEMPLATE through
 * createScheduleRuleXML. They then store the result as a rule thing and register a request-scoped
 * JSF managed bean whose resultDateTime the rule's condition compares with the current time.
 * listScheduleRule reads stored rule attributes back into maps with the same keys, and
 * deleteScheduleRule removes a rule by its numeric ID. Each of the three write methods enables the
 * event batch processor and submits it at the end of its success path.
 */
package com.talrero.portal.mech.schedule.task;

import com.zallador.mws.osgi.MWSServiceHelper;
import com.sun.faces.application.ApplicationAssociate;
import com.sun.faces.mgbean.BeanBuilder;
import com.sun.faces.mgbean.ManagedBeanBuilder;
import com.sun.faces.mgbean.ManagedBeanInfo;
import com.talrero.caf.common.StringTools;
import com.talrero.caf.rules.IRule;
import com.talrero.caf.rules.IRuleBuilder;
import com.talrero.caf.rules.IRuleParser;
import com.talrero.caf.rules.ITerm;
import com.talrero.caf.rules.ITermFactory;
import com.talrero.caf.rules.impl.RuleBuilder;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.dir.IDirSystemBizPolicy;
import com.talrero.portal.bizPolicy.biz.meta.IBasicPolicy;
import com.talrero.portal.bizPolicy.biz.meta.IContainerPolicy;
import com.talrero.portal.bizPolicy.command.task.webservice.ConditionJoin;
import com.talrero.portal.bizPolicy.command.task.webservice.ConditionTerm;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.schedule.ITaskScheduleMechanics;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.mech.storage.impl.BasicMechanics;
import com.talrero.portal.mech.task.ITaskHelper;
import com.talrero.portal.mech.task.impl.TaskFacesHelper;
import com.talrero.portal.mech.task.impl.TaskRuleContext;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.impl.ThingInfoBase;
import com.talrero.portal.service.task.ITaskDefinition;
import com.talrero.portal.service.task.resources.TaskUi;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.event.DeliveryService;
import com.talrero.rtl.event.EventBatchProcessor;
import com.talrero.rtl.util.obj.DifferenceMap;
import com.talrero.sc.calendar.CalendarSystemFactory;
import com.talrero.sc.calendar.ICalendarManager;
import com.talrero.sc.calendar.ICalendarSystem;
import com.talrero.sc.calendar.IWorkdayCalendar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registered as an OSGi component under both ITaskScheduleMechanics and IMechanics, with the name
 * and category properties shown. immediate = true makes the runtime activate it as soon as its
 * dependencies are satisfied, not on first lookup.
 */
@Component (service = {ITaskScheduleMechanics.class, IMechanics.class}, property = {"name:String=taskschedule", "category:String=schedule"}, immediate = true)
public class TaskScheduleMechanics extends BasicMechanics implements ITaskScheduleMechanics {
    // Per-instance SLF4J logger keyed on the runtime class, so a subclass logs under its own name.
    private Logger logger = LoggerFactory.getLogger(getClass());
    // Written as the xtype property of the rule thing in both addScheduleRule and
    // updateScheduleRule.
    final static String SCHEDULE_RULE_XTYPE = "wm_xt_portalrules";
    // Rule XML with 19 positional %s slots, filled by createScheduleRuleXML. The condition ANDs a
    // greaterThen of System.currentDateTime over the managed bean's resultDateTime with the
    // inserted event-type condition XML. The attributes repeat the inputs as labels that
    // listScheduleRule later reads back. The literal &amp; entities inside origConditionText are
    // written already escaped because this text is inserted as XML and never passes through
    // escapeXml. Adding or reordering a slot needs the same change to the argument list in
    // createScheduleRuleXML.
    final static String SCHEDULE_RULE_TEMPLATE =
            "\t<rule name=\"%s\" description=\"%s\" ruleEditingContextURI=\"%s.schedule.rule.editing.context\" ruleType=\"schedule\"> " +
                    "\t   <condition>    " +
                    "\t  <and displayName=\"and\" description=\"AND logical operator\">        " +
                    "\t  <greaterThen displayName=\"greaterThen\" description=\"greater then comparison\">            " +
                    "\t<bindingExpression constant=\"#{System.currentDateTime}\" displayName=\"bindingExpression\" description=\"an external binding expression\" variableInfo.enabled=\"false\" />             " +
                    "\t<bindingExpression constant=\"#{%s.resultDateTime}\" displayName=\"bindingExpression\" description=\"an external binding expression\" variableInfo.enabled=\"false\" /> " +
                    "\t         </greaterThen> " +
                    "\t\t\t\t%s" +
                    "\t\t      </and> " +
                    "\t   </condition> " +
                    "\t   <result>    " +
                    "\t   %s    " +
                    "\t</result>    " +
                    "\t<attributes> " +
                    "\t      <attribute name=\"taskDefinitionURI\">%s</attribute> " +
                    "\t      <attribute name=\"origConditionText\">(#{System.currentDateTime} &gt; #{%s.resultDateTime}) &amp;&amp; %s &amp;&amp;(true)</attribute>    " +
                    "\t  <attribute name=\"date_event_type_date_offset_fs_bean_name\">%s</attribute> " +
                    "\t      <attribute name=\"ruleSet\">%s</attribute> " +
                    "\t      <attribute name=\"origResultText\">%s</attribute> " +
                    "\t      <attribute name=\"eventType\">datetime.based</attribute> " +
                    "\t      <attribute name=\"eventTypeConditionsJoin\">0</attribute> " +
                    "\t      <attribute name=\"calendarDateExprLabel\">%s</attribute> " +
                    "\t      <attribute name=\"actionType\">true</attribute> " +
                    "\t      <attribute name=\"ruleEditingContextID\">task.rule.schedule.context</attribute> " +
                    "\t      <attribute name=\"checkTime\">%s</attribute> " +
                    "\t      <attribute name=\"ruleType\">schedule</attribute> " +
                    "\t      <attribute name=\"startTime\">00:00</attribute> " +
                    "\t      <attribute name=\"daysExprLabel\">%s</attribute> " +
                    "\t      <attribute name=\"bizCalendarExprLabel\">%s</attribute> " +
                    "\t      <attribute name=\"useUserPersonalCalendar\">%s</attribute> " +
                    "\t      <attribute name=\"hoursExprLabel\">%s</attribute> " +
                    "\t      <attribute name=\"minutesExprLabel\">%s</attribute> " +
                    "\t      <attribute name=\"scheduleRuntime\">true</attribute> " +
                    "\t      <attribute name=\"actions\">actiontype.resumetask~#{currentTask.resumeTask}~Resume Task~original.editor.type=</attribute> " +
                    "\t      <attribute name=\"eventTypeConditions\" /> " +
                    "\t   </attributes> " + "\t</rule> ";
    final static String RELATION_SCHEDULE = "schedule_rule";
    final static String RELATION_FROM_TIMESTAMP = "fromTimestamp_rule";
    final static String RELATION_TO_TIMESTAMP = "toTimestamp_rule";
    // Keys of the property maps exchanged with callers. addScheduleRule and updateScheduleRule
    // read them from the input map, and listScheduleRule writes the same keys, plus RuleID, into
    // each map it returns.
    final static String RULE_NAME = "RuleName";
    final static String RULE_DESCRIPTION = "RuleDescription";
    final static String TASK_TYPE_ID = "TaskTypeID";
    final static String RULE_SET = "RuleSet";
    final static String START_DATE = "StartDate";
    final static String DAYS_AFTER_START_DATE = "DaysAfterStartDate";
    final static String HOURS_AFTER_START_DATE = "HoursAfterStartDate";
    final static String MINUTES_AFTER_START_DATE = "MinutesAfterStartDate";
    final static String EVENTTYPE_CONDITIONS = "EventTypeConditions";
    final static String ACTIONS = "Actions";
    final static String CALENDAR_LOOKUP = "CalendarLookup";
    final static String RULEID = "RuleID";
    final static String TASKID = "TaskID";
    final static String SCHEDULETIME = "ScheduleTime";

    public TaskScheduleMechanics() {
        super();
    }

    // Delegates to BasicMechanics so the inherited setup runs with the component configuration; an
    // InitializationException from it fails activation.
    @Activate
    @Override
    protected void activate(Map<String, Object> config) throws InitializationException {
        super.activate(config);
    }

    // Delegates teardown to BasicMechanics when the OSGi runtime deactivates the component.
    @Override
    @Deactivate
    protected void deactivate() {
        super.deactivate();
    }

    /**
     * <p>
     * This method will be used to add a new schedule rule to an existing Task.
     * ScheduleTaskProperty object should have the following configuration, Key and Value.
     * RuleName,RuleDescription,TaskTypeID, RuleSet, StartDate,
     * DaysAfterStartDate, HoursAfterStartDate, MinutesAfterStartDate,
     * EventTypeConditions, Actions, CalendarLookup
     * </p>
     *
     * @param userId                A user's id
     * @param scheduleTaskProperty  scheduleTaskProperty properties which are needed to add a schedule rule
     * @return scheduleRuleID
     * @throws PortalException
     */
    @Override
    public IThingID addScheduleRule(String userId, Map<String, Object> scheduleTaskProperty) throws PortalException {
        // Stays null when the task type ID does not resolve to a URI; the method then returns null
        // without creating anything.
        IThingID ruleThingID = null;
        try {
            // Required keys are checked in the order name, task type ID, start date, actions, so a
            // map missing several keys reports only the first. Each PortalException thrown here is
            // caught below and rethrown wrapped.
            if (scheduleTaskProperty.get(RULE_NAME) == null) {
                throw new PortalException(TaskUi.class, "POP.017.0120");
            }
            if (scheduleTaskProperty.get(TASK_TYPE_ID) == null) {
                throw new PortalException(TaskUi.class, "POP.017.0121");
            }
            if (scheduleTaskProperty.get(START_DATE) == null) {
                throw new PortalException(TaskUi.class, "POP.017.0122");
            }
            if (scheduleTaskProperty.get(ACTIONS) == null) {
                throw new PortalException(TaskUi.class, "POP.017.0123");
            }

            // Optional keys are defaulted by writing into the caller's map, so the map must be
            // mutable and the caller sees the defaults afterwards. Offsets default to the string
            // 0, which getCheckTime and the int managed properties both accept.
            if (scheduleTaskProperty.get(DAYS_AFTER_START_DATE) == null) {
                scheduleTaskProperty.put(DAYS_AFTER_START_DATE, "0");
            }
            if (scheduleTaskProperty.get(HOURS_AFTER_START_DATE) == null) {
                scheduleTaskProperty.put(HOURS_AFTER_START_DATE, "0");
            }
            if (scheduleTaskProperty.get(MINUTES_AFTER_START_DATE) == null) {
                scheduleTaskProperty.put(MINUTES_AFTER_START_DATE, "0");
            }
            if (scheduleTaskProperty.get(RULE_DESCRIPTION) == null) {
                scheduleTaskProperty.put(RULE_DESCRIPTION, "");
            }
            if (scheduleTaskProperty.get(RULE_SET) == null) {
                scheduleTaskProperty.put(RULE_SET, "");
            }

            // Logs the inputs after defaulting, so missing offsets show as 0 and a missing
            // description or rule set as empty text.
            logger.debug("Inside addScheduleRule with params, taskTypeID :" + scheduleTaskProperty.get(TASK_TYPE_ID) + "," +
                    RULE_NAME + " :" + scheduleTaskProperty.get(RULE_NAME) + "," +
                    RULE_DESCRIPTION + " :" + scheduleTaskProperty.get(RULE_DESCRIPTION) + "," +
                    RULE_SET + " :" + scheduleTaskProperty.get(RULE_SET) + "," +
                    START_DATE + " :" + scheduleTaskProperty.get(START_DATE) + "," +
                    DAYS_AFTER_START_DATE + " :" + scheduleTaskProperty.get(DAYS_AFTER_START_DATE) + "," +
                    HOURS_AFTER_START_DATE + " :" + scheduleTaskProperty.get(HOURS_AFTER_START_DATE) + "," +
                    MINUTES_AFTER_START_DATE + " :" + scheduleTaskProperty.get(MINUTES_AFTER_START_DATE) + "," +
                    EVENTTYPE_CONDITIONS + " :" + scheduleTaskProperty.get(EVENTTYPE_CONDITIONS) + "," +
                    ACTIONS + " :" + scheduleTaskProperty.get(ACTIONS) + "," +
                    "");

            IURI taskTypeURI = PortalSystem.getPortalSystem().acquireURI((String) scheduleTaskProperty.get(TASK_TYPE_ID));
            // A null URI skips all the work below, so nothing is created or registered.
            if (taskTypeURI != null) {
                ITaskHelper taskHelper = MWSServiceHelper.lookupOSGIService(ITaskHelper.class);
                ITaskDefinition taskDef = taskHelper.getTaskDefinitionService().getTaskDefinition(taskTypeURI);
                // The task definition's schedule rules folder is the parent of the new rule thing.
                // Its URI is cast to IThingID because getBizPolicy and createChild below take it
                // in that form.
                IThingID scheduleRulesFolderThingID = (IThingID) taskDef.getScheduleRulesFolderURI();

                // The task rule context supplies the FacesContext whose external context selects
                // the JSF ApplicationAssociate. That associate owns the bean manager used both to
                // choose a new bean name and to register the bean at the end.
                TaskRuleContext taskRuleContext = TaskFacesHelper.initTaskRuleContext(taskTypeURI);
                ApplicationAssociate application = ApplicationAssociate.getInstance(taskRuleContext.getFacesContext().getExternalContext());

                // Scans every registered bean for the highest numeric suffix among
                // TaskBusinessCalendarModel beans named DateEventType_RunTime plus a number. For
                // example, DateEventType_RunTime3 and DateEventType_RunTime7 give a maximum of 7
                // and the new name DateEventType_RunTime8; with none registered the name is
                // DateEventType_RunTime1.
                Set<Map.Entry<String, BeanBuilder>> registerBeanSet = application.getBeanManager().getRegisteredBeans().entrySet();
                Integer maxBeanNumber = 0, currBeanNumber;
                for (Map.Entry<String, BeanBuilder> registerBean : registerBeanSet) {
                    // Every bean builder is cast to ManagedBeanBuilder, so another BeanBuilder
                    // type in the manager raises ClassCastException.
                    ManagedBeanBuilder mgBeanBuilder = (ManagedBeanBuilder) registerBean.getValue();
                    if (mgBeanBuilder.getManagedBeanInfo().getClassName().equals("com.talrero.caf.faces.data.task.TaskBusinessCalendarModel")) {
                        String beanName = registerBean.getKey();
                        // The bare prefix is excluded because splitting it on itself leaves no
                        // element at index 1. A non-numeric suffix makes Integer.valueOf throw
                        // NumberFormatException, which ends up wrapped in PortalException.
                        if (beanName.startsWith("DateEventType_RunTime") && !"DateEventType_RunTime".equals(beanName)) {
                            currBeanNumber = Integer.valueOf(beanName.split("DateEventType_RunTime")[1]);
                            if (currBeanNumber > maxBeanNumber)
                                maxBeanNumber = currBeanNumber;
                        }
                    }
                }
                maxBeanNumber = maxBeanNumber + 1;
                String newManagedBeanName = "DateEventType_RunTime" + maxBeanNumber;

                // Derives the check interval from the three offsets. They were defaulted above, so
                // toString cannot meet null; see getCheckTime for which unit takes precedence.
                String checkTime = getCheckTime(scheduleTaskProperty.get(DAYS_AFTER_START_DATE).toString(),
                        scheduleTaskProperty.get(HOURS_AFTER_START_DATE).toString(), scheduleTaskProperty.get(MINUTES_AFTER_START_DATE).toString());

                // Stays empty when no conditions are given, leaving the template's and element
                // with only the time comparison.
                StringBuffer bufferCondition = new StringBuffer(256);

                // The caller supplies conditions as a ConditionJoin. Each term becomes (field
                // condition "value") and the pieces are joined with the join condition, so terms
                // status == Open and priority > 2 joined by and give ((status == "Open") and
                // (priority > "2")). This string replaces the ConditionJoin in the caller's map,
                // so the same map cannot be passed again without resetting that key.
                if (scheduleTaskProperty.get(EVENTTYPE_CONDITIONS) != null) {
                    ConditionJoin conditionJoin = (ConditionJoin) scheduleTaskProperty.get(EVENTTYPE_CONDITIONS);
                    List<String> listString = new ArrayList<String>();
                    Integer conditionCount = 0;
                    for (ConditionTerm conditionterm : conditionJoin.getConditionTerms()) {
                        StringBuilder output = new StringBuilder();
                        output.append("(");
                        output.append(conditionterm.getFieldName());
                        output.append(" " + conditionterm.getCondition() + " ");
                        output.append("\"" + conditionterm.getValue() + "\"");
                        output.append(")");

                        listString.add(output.toString());
                    }

                    StringBuilder finaloutput = new StringBuilder();
                    if (listString.size() > 1) {
                        finaloutput.append("(");
                        for (String str : listString) {
                            finaloutput.append(str);
                            // conditionCount counts the pieces already written, so the join text
                            // follows every piece but the last; with three pieces it is added
                            // after the first and the second only.
                            if ((listString.size() - 1) > conditionCount++) {
                                finaloutput.append(" " + conditionJoin.getJoinCondition() + " ");
                            }
                        }
                        finaloutput.append(")");
                    } else {
                        // A single piece is used without outer parentheses; with an empty term
                        // list, get(0) throws IndexOutOfBoundsException, which is rethrown as
                        // PortalException.
                        finaloutput.append(listString.get(0));
                    }
                    scheduleTaskProperty.put(EVENTTYPE_CONDITIONS, finaloutput.toString());
                }
                // The parser turns the condition text into a term, and that term's own factory
                // writes it as XML into bufferCondition, which is later inserted into the rule's
                // condition unescaped.
                IRuleBuilder ruleBuilder = new RuleBuilder();
                IRuleParser ruleParserInstance = ruleBuilder.getRuleParserInstance();
                if (scheduleTaskProperty.get(EVENTTYPE_CONDITIONS) != null) {
                    ITerm condition = ruleParserInstance.parseTerm((String) scheduleTaskProperty.get(EVENTTYPE_CONDITIONS));
                    ITermFactory termFactoryCondition = condition.getTermDef().getTermFactory();
                    termFactoryCondition.toXml(condition, bufferCondition);// bufferCondition has the condition to create a rule
                }

                StringBuffer bufferResult = new StringBuffer(256);
                // The action text is parsed and serialized the same way as the condition; its XML
                // becomes the rule's result element.
                if (scheduleTaskProperty.get(ACTIONS) != null) {
                    ITerm result = ruleParserInstance.parseTerm((String) scheduleTaskProperty.get(ACTIONS));
                    ITermFactory termFactoryResult = result.getTermDef().getTermFactory();
                    termFactoryResult.toXml(result, bufferResult);// bufferResult has the result to create a rule

                } else {
                    bufferResult = bufferResult.append("<boolean constant=\"true\" displayName=\"boolean\" description=\"a boolean value (true or false)\" variableInfo.enabled=\"false\" />");
                }

                String calendarName = "";
                Boolean useBusinessCalendar = false;
                // Without a CalendarLookup entry the calendar label stays empty and
                // useUserPersonalCalendar is written as false. With an entry, its value is stored
                // as given, whereas updateScheduleRule resolves it to the calendar's name.
                if (scheduleTaskProperty.get(CALENDAR_LOOKUP) == null) {
                    useBusinessCalendar = false;

                } else {
                    useBusinessCalendar = true;
                    calendarName = (String) scheduleTaskProperty.get(CALENDAR_LOOKUP);
                }
                // Ampersands are escaped only after parsing, so the parser sees the original text.
                // escapeXmlMarkup then handles only angle brackets, so each & ends up escaped once
                // in origConditionText.
                if (scheduleTaskProperty.get(EVENTTYPE_CONDITIONS) != null) {
                    scheduleTaskProperty.put(EVENTTYPE_CONDITIONS, ((String) scheduleTaskProperty.get(EVENTTYPE_CONDITIONS)).replaceAll("&", "&amp;"));
                }

                // Taken through toString, so any start date object works; it fills
                // calendarDateExprLabel and the bean's baseDateTime.
                String startDate = scheduleTaskProperty.get(START_DATE).toString();


                // Both buffers go in as finished XML, while the scalar values are escaped inside
                // createScheduleRuleXML.
                String scheduleRuleXML = createScheduleRuleXML(scheduleTaskProperty, checkTime, newManagedBeanName, startDate, calendarName, useBusinessCalendar,  bufferCondition.toString(), bufferResult.toString());

                // The context for userId is used by the principal lookup and by createChild.
                IContext context = ContextFactory.acquireContext(userId);
                IBizPolicyManager bpm = PortalSystem.getComponentProvider(IBizPolicyManager.class);
                // When present, SourceUserID must be a String[]; its first entry is looked up as a
                // principal of type 0 through the directorysystem policy.
                if (scheduleTaskProperty.get("SourceUserID") != null) {
                    ((IDirSystemBizPolicy) bpm.getBizPolicy("directorysystem")).lookupPrincipalByID(context, ((String[]) scheduleTaskProperty.get("SourceUserID"))[0], 0);
                }

                // ruleStorage carries the full rule XML. ruleEditingContextURI is built from the
                // task type ID the same way the template builds its ruleEditingContextURI
                // attribute, so the two agree.
                Map<String, Object> properties = new HashMap<String, Object>();
                properties.put("name", (String) scheduleTaskProperty.get(RULE_NAME));
                properties.put("description", (String) scheduleTaskProperty.get(RULE_DESCRIPTION));
                properties.put("ruleStorage", scheduleRuleXML);
                properties.put("ruleEditingContextURI", scheduleTaskProperty.get(TASK_TYPE_ID) + ".schedule.rule.editing.context");
                properties.put("ruleType", "schedule");
                properties.put("info", "1");
                properties.put("xtype", SCHEDULE_RULE_XTYPE);

                // The folder's business policy is cast to IContainerPolicy to create the rule as
                // its child. The event batch is enabled before creation and submitted only after
                // the bean is registered, so an exception in between leaves submit unreached.
                IContainerPolicy cp = (IContainerPolicy) bpm.getBizPolicy(scheduleRulesFolderThingID);
                EventBatchProcessor eventBatchProcessor = DeliveryService.getInstance().getEventBatchProcessor();
                eventBatchProcessor.setBatchEnabled(true);
                ruleThingID = cp.createChild(context, scheduleRulesFolderThingID, properties);
                // A null child ID is logged and reported as POP.017.0124, and like the other
                // PortalExceptions here it is rethrown wrapped.
                if (ruleThingID == null) {
                    logger.warn("ContainerPolicy child has not been created");
                    throw new PortalException(TaskUi.class, "POP.017.0124");
                }
                // The managed bean carries the offsets as int workdays, workhours and workminutes,
                // the start date as baseDateTime, and the calendar as corporateCalendar with the
                // buscal. prefix. A lookup value of Holidays becomes buscal.Holidays; every value
                // is taken as text from the map.
                List<ManagedBeanInfo.ManagedProperty> managedProperties = new ArrayList<ManagedBeanInfo.ManagedProperty>();
                ManagedBeanInfo.ManagedProperty managedProperty1 = new ManagedBeanInfo.ManagedProperty(
                        "workdays", "int", scheduleTaskProperty.get(DAYS_AFTER_START_DATE).toString(), null, null);
                managedProperties.add(managedProperty1);

                ManagedBeanInfo.ManagedProperty managedProperty2 = new ManagedBeanInfo.ManagedProperty(
                        "workhours", "int", scheduleTaskProperty.get(HOURS_AFTER_START_DATE).toString(), null, null);
                managedProperties.add(managedProperty2);

                ManagedBeanInfo.ManagedProperty managedProperty3 = new ManagedBeanInfo.ManagedProperty(
                        "workminutes", "int", scheduleTaskProperty.get(MINUTES_AFTER_START_DATE).toString(), null, null);
                managedProperties.add(managedProperty3);

                ManagedBeanInfo.ManagedProperty managedProperty4 = new ManagedBeanInfo.ManagedProperty(
                        "baseDateTime", null, scheduleTaskProperty.get(START_DATE).toString(), null, null);
                managedProperties.add(managedProperty4);
                ManagedBeanInfo.ManagedProperty managedProperty5 = new ManagedBeanInfo.ManagedProperty(
                        "corporateCalendar", null, "buscal." + scheduleTaskProperty.get(CALENDAR_LOOKUP), null, null);
                managedProperties.add(managedProperty5);

                // Registered in request scope under the new name, this TaskBusinessCalendarModel
                // bean is the one the rule's condition reads through #{name.resultDateTime}. The
                // name in the XML and the registered name must therefore stay identical.
                ManagedBeanInfo managedBeanInfo = new ManagedBeanInfo(newManagedBeanName,
                        "com.talrero.caf.faces.data.task.TaskBusinessCalendarModel",
                        "request", null, null, managedProperties, null);

                application.getBeanManager().register(managedBeanInfo);
                eventBatchProcessor.submit();
            }
        } catch (PortalException e) {
            e.printStackTrace();
            throw new PortalException(new Throwable(e));
        } catch (RuntimeException re) {
            re.printStackTrace();
            throw new PortalException(re);
        } catch (Exception e) {
            e.printStackTrace();
            throw new PortalException(e);
        }
        return ruleThingID;
    }

    // Fills SCHEDULE_RULE_TEMPLATE positionally, with arguments in the same order as its 19 slots.
    // The bean name fills three slots and the task type ID two; the actions fill origResultText,
    // the calendar name bizCalendarExprLabel, and useBusinessCalendar useUserPersonalCalendar,
    // printed as true or false. The condition text uses escapeXmlMarkup because the caller already
    // escaped its ampersands.
    public static String createScheduleRuleXML(Map<String, Object> scheduleTaskProperty, String checkTime, String newManagedBeanName, String startDate, String calendarName, Boolean useBusinessCalendar, String conditionBuffer, String resultBuffer) {
        return String.format(SCHEDULE_RULE_TEMPLATE,
                // Arguments
                escapeXml(scheduleTaskProperty.get(RULE_NAME)), escapeXml(scheduleTaskProperty.get(RULE_DESCRIPTION)),
                escapeXml(scheduleTaskProperty.get(TASK_TYPE_ID)),
                escapeXml(newManagedBeanName), conditionBuffer,
                resultBuffer, escapeXml(scheduleTaskProperty.get(TASK_TYPE_ID)), escapeXml(newManagedBeanName),
                escapeXmlMarkup(scheduleTaskProperty.get(EVENTTYPE_CONDITIONS)), escapeXml(newManagedBeanName), escapeXml(scheduleTaskProperty.get(RULE_SET)),
                escapeXml(scheduleTaskProperty.get(ACTIONS)), escapeXml(startDate), escapeXml(checkTime),
                escapeXml(scheduleTaskProperty.get(DAYS_AFTER_START_DATE)), escapeXml(calendarName), useBusinessCalendar,
                escapeXml(scheduleTaskProperty.get(HOURS_AFTER_START_DATE)), escapeXml(scheduleTaskProperty.get(MINUTES_AFTER_START_DATE)));
    }

    // Escapes the five XML special characters, replacing & first so the entities added later are
    // not escaped again. A null value becomes the text null through String.valueOf. For example,
    // a<b & 'c' becomes a&lt;b &amp; &apos;c&apos;.
    private static String escapeXml(Object value) {
        return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    // Escapes only < and >, leaving & and quotes unchanged, for text whose ampersands are already
    // &amp;. For example, (a &amp; b) > 1 keeps its entity and gains &gt;.
    private static String escapeXmlMarkup(Object value) {
        return String.valueOf(value).replace("<", "&lt;").replace(">", "&gt;");
    }

    // Picks the check interval string from the finest nonzero unit: nonzero minutes give 0DT00:01,
    // otherwise nonzero hours give 0DT00:30, otherwise nonzero days give 0DT01:00. Values that do
    // not parse as int are skipped, and when nothing nonzero parses the result is 0DT00:01. Days
    // 2, hours 0, minutes 0 give 0DT01:00; hours 3 with minutes abc give 0DT00:30.
    protected String getCheckTime(String sDays, String sHours, String sMinutes) {
        try {
            int nMinutes = Integer.parseInt(sMinutes);
            if (nMinutes != 0) {
                return "0DT00:01";
            }
        } catch (Exception ex) {
        }
        // Reached when minutes are zero or do not parse; a negative value counts as nonzero in
        // every branch.
        try {
            int nHours = Integer.parseInt(sHours);
            if (nHours != 0) {
                return "0DT00:30";
            }
        } catch (Exception ex) {
        }
        // Reached when minutes and hours are both zero or unparsable; every path of this last step
        // returns.
        try {
            int nDays = Integer.parseInt(sDays);
            if (nDays != 0) {
                return "0DT01:00";
            } else {
                return "0DT00:01";
            }
        } catch (Exception e) {
            return "0DT00:01";

        }
    }

    /**
     * <p>
     * This method will be used to update an existing schedule rule.
     * ScheduleTaskProperty object should have the following configuration, Key and Value.
     * RuleName,RuleDescription,TaskTypeID, RuleSet, StartDate,
     * DaysAfterStartDate, HoursAfterStartDate, MinutesAfterStartDate,
     * EventTypeConditions, Actions, CalendarLookup
     * </p>
     *
     * @param ruleID ID of the schedule rule to update
     * @throws PortalException
     */
    @Override
    public void updateScheduleRule(String userId, Map<String, Object> scheduleTaskProperty, String ruleID) throws PortalException {
        try {
            // Validation and defaulting match addScheduleRule step for step and likewise write
            // into the caller's map.
            if (scheduleTaskProperty.get(RULE_NAME) == null) {
                throw new PortalException(TaskUi.class, "POP.017.0120");
            }
            if (scheduleTaskProperty.get(TASK_TYPE_ID) == null) {
                throw new PortalException(TaskUi.class, "POP.017.0121");
            }
            if (scheduleTaskProperty.get(START_DATE) == null) {
                throw new PortalException(TaskUi.class, "POP.017.0122");
            }
            if (scheduleTaskProperty.get(ACTIONS) == null) {
                throw new PortalException(TaskUi.class, "POP.017.0123");
            }

            if (scheduleTaskProperty.get(DAYS_AFTER_START_DATE) == null) {
                scheduleTaskProperty.put(DAYS_AFTER_START_DATE, "0");
            }
            if (scheduleTaskProperty.get(HOURS_AFTER_START_DATE) == null) {
                scheduleTaskProperty.put(HOURS_AFTER_START_DATE, "0");
            }
            if (scheduleTaskProperty.get(MINUTES_AFTER_START_DATE) == null) {
                scheduleTaskProperty.put(MINUTES_AFTER_START_DATE, "0");
            }
            if (scheduleTaskProperty.get(RULE_DESCRIPTION) == null) {
                scheduleTaskProperty.put(RULE_DESCRIPTION, "");
            }
            if (scheduleTaskProperty.get(RULE_SET) == null) {
                scheduleTaskProperty.put(RULE_SET, "");
            }
            logger.debug("Inside updateScheduleRule with params, taskTypeID :" + scheduleTaskProperty.get(TASK_TYPE_ID) + "," +
                    RULE_NAME + " :" + scheduleTaskProperty.get(RULE_NAME) + "," +
                    RULE_DESCRIPTION + " :" + scheduleTaskProperty.get(RULE_DESCRIPTION) + "," +
                    RULE_SET + " :" + scheduleTaskProperty.get(RULE_SET) + "," +
                    START_DATE + " :" + scheduleTaskProperty.get(START_DATE) + "," +
                    DAYS_AFTER_START_DATE + " :" + scheduleTaskProperty.get(DAYS_AFTER_START_DATE) + "," +
                    HOURS_AFTER_START_DATE + " :" + scheduleTaskProperty.get(HOURS_AFTER_START_DATE) + "," +
                    MINUTES_AFTER_START_DATE + " :" + scheduleTaskProperty.get(MINUTES_AFTER_START_DATE) + "," +
                    EVENTTYPE_CONDITIONS + " :" + scheduleTaskProperty.get(EVENTTYPE_CONDITIONS) + "," +
                    ACTIONS + " :" + scheduleTaskProperty.get(ACTIONS) + "," +
                    "");

            // ruleID must be the text of an int. It is converted to a thing ID the same way as in
            // deleteScheduleRule and getURINew, and other text makes Integer.valueOf throw
            // NumberFormatException, rethrown as PortalException.
            IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
            IThingID thingID = mm.getDefaultContext().getThingIDService().convertToCurrentFormat(Integer.valueOf(ruleID));
            IContext context = ContextFactory.acquireContext(userId);
            IURI taskTypeURI = PortalSystem.getPortalSystem().acquireURI((String) scheduleTaskProperty.get(TASK_TYPE_ID));

            // The JSF application is found through the task type, as in addScheduleRule, so the
            // bean can be registered again at the end.
            TaskRuleContext taskRuleContext = TaskFacesHelper.initTaskRuleContext(taskTypeURI);
            ApplicationAssociate application = ApplicationAssociate.getInstance(taskRuleContext.getFacesContext().getExternalContext());

            ITaskHelper taskHelper = MWSServiceHelper.lookupOSGIService(ITaskHelper.class);
            // The stored bean name is reused instead of picking a new one. The rebuilt XML
            // therefore still refers to the same #{name.resultDateTime} bean, and the registration
            // below uses that name again.
            IRule rule = taskHelper.getRule(thingID);
            String newManagedBeanName = (String) rule.getAttributes().get("date_event_type_date_offset_fs_bean_name");

            // Check time, condition building, parsing and serialization repeat addScheduleRule,
            // including the replacement of the ConditionJoin by its string form in the caller's
            // map.
            String checkTime = getCheckTime(scheduleTaskProperty.get(DAYS_AFTER_START_DATE).toString(),
                    scheduleTaskProperty.get(HOURS_AFTER_START_DATE).toString(), scheduleTaskProperty.get(MINUTES_AFTER_START_DATE).toString());
            StringBuffer bufferCondition = new StringBuffer(256);

            if (scheduleTaskProperty.get(EVENTTYPE_CONDITIONS) != null) {
                ConditionJoin conditionJoin = (ConditionJoin) scheduleTaskProperty.get(EVENTTYPE_CONDITIONS);
                List<String> listString = new ArrayList<String>();
                Integer conditionCount = 0;
                for (ConditionTerm conditionterm : conditionJoin.getConditionTerms()) {
                    StringBuilder output = new StringBuilder();
                    output.append("(");
                    output.append(conditionterm.getFieldName());
                    output.append(" " + conditionterm.getCondition() + " ");
                    output.append("\"" + conditionterm.getValue() + "\"");
                    output.append(")");

                    listString.add(output.toString());
                }

                StringBuilder finaloutput = new StringBuilder();
                if (listString.size() > 1) {
                    finaloutput.append("(");
                    for (String str : listString) {
                        finaloutput.append(str);
                        if ((listString.size() - 1) > conditionCount++) {
                            finaloutput.append(" " + conditionJoin.getJoinCondition() + " ");
                        }
                    }
                    finaloutput.append(")");
                } else {
                    finaloutput.append(listString.get(0));
                }
                scheduleTaskProperty.put(EVENTTYPE_CONDITIONS, finaloutput.toString());

            }
            IRuleBuilder ruleBuilder = new RuleBuilder();
            IRuleParser ruleParserInstance = ruleBuilder.getRuleParserInstance();
            if (scheduleTaskProperty.get(EVENTTYPE_CONDITIONS) != null) {
                ITerm condition = ruleParserInstance.parseTerm((String) scheduleTaskProperty.get(EVENTTYPE_CONDITIONS));
                ITermFactory termFactoryCondition = condition.getTermDef().getTermFactory();
                termFactoryCondition.toXml(condition, bufferCondition);// bufferCondition has the condition to create a rule
            }

            StringBuffer bufferResult = new StringBuffer(256);
            if (scheduleTaskProperty.get(ACTIONS) != null) {

                ITerm result = ruleParserInstance.parseTerm((String) scheduleTaskProperty.get(ACTIONS));
                ITermFactory termFactoryResult = result.getTermDef().getTermFactory();
                termFactoryResult.toXml(result, bufferResult);// bufferResult has the result to create a rule

            } else {
                bufferResult = bufferResult.append("<boolean constant=\"true\" displayName=\"boolean\" description=\"a boolean value (true or false)\" variableInfo.enabled=\"false\" />");
            }

            String calendarName = "";
            Boolean useBusinessCalendar = false;

            if (scheduleTaskProperty.get(CALENDAR_LOOKUP) == null) {
                useBusinessCalendar = false;

            } else {
                // Unlike addScheduleRule, the lookup value is treated as a calendar ID or alias,
                // and the calendar's name is stored. getCalendarByID returns null when neither
                // matches; getName then throws NullPointerException, which is rethrown as
                // PortalException.
                useBusinessCalendar = true;
                calendarName = this.getCalendarByID((String) scheduleTaskProperty.get(CALENDAR_LOOKUP)).getName();
            }
            // Escaped after parsing for the same reason as in addScheduleRule.
            if (scheduleTaskProperty.get(EVENTTYPE_CONDITIONS) != null) {
                scheduleTaskProperty.put(EVENTTYPE_CONDITIONS, ((String) scheduleTaskProperty.get(EVENTTYPE_CONDITIONS)).replaceAll("&", "&amp;"));
            }

            String startDate = scheduleTaskProperty.get(START_DATE).toString();

            String scheduleRuleXML = createScheduleRuleXML(scheduleTaskProperty, checkTime, newManagedBeanName, startDate, calendarName, useBusinessCalendar, bufferCondition.toString(), bufferResult.toString());

            // Same property set as in addScheduleRule, here typed with String values for
            // updateNode.
            Map<String, String> properties = new HashMap<String, String>();
            properties.put("name", (String) scheduleTaskProperty.get(RULE_NAME));
            properties.put("description", (String) scheduleTaskProperty.get(RULE_DESCRIPTION));
            properties.put("ruleStorage", scheduleRuleXML);
            properties.put("ruleEditingContextURI", scheduleTaskProperty.get(TASK_TYPE_ID) + ".schedule.rule.editing.context");
            properties.put("ruleType", "schedule");
            properties.put("info", "1");
            properties.put("xtype", SCHEDULE_RULE_XTYPE);

            // Writes the properties through the rule's own mechanics and gets back the changes;
            // the event batch is enabled only afterwards, before the update event is fired.
            DifferenceMap diffMap = updateNode(context, thingID, properties);
            EventBatchProcessor eventBatchProcessor = DeliveryService.getInstance().getEventBatchProcessor();
            eventBatchProcessor.setBatchEnabled(true);
            // The properties-updated event is fired only when the rule's mechanics is
            // IBasicMechanics, with an empty DifferenceMap when updateNode returned null.
            IMechanics mechanics = getMechanics(thingID);
            if (mechanics instanceof IBasicMechanics) {
                IBasicMechanics basicMechanics = (IBasicMechanics) mechanics;
                basicMechanics.fireUpdatePropertiesEvent(thingID, context.getUserID(), 512,
                        diffMap == null ? new DifferenceMap() : diffMap);
            }

            // The managed properties are rebuilt from the new values and registered again under
            // the existing bean name, with the same prefix rule for corporateCalendar as in
            // addScheduleRule.
            List<ManagedBeanInfo.ManagedProperty> managedProperties = new ArrayList<ManagedBeanInfo.ManagedProperty>();
            ManagedBeanInfo.ManagedProperty managedProperty1 = new ManagedBeanInfo.ManagedProperty(
                    "workdays", "int", scheduleTaskProperty.get(DAYS_AFTER_START_DATE).toString(), null, null);
            managedProperties.add(managedProperty1);

            ManagedBeanInfo.ManagedProperty managedProperty2 = new ManagedBeanInfo.ManagedProperty(
                    "workhours", "int", scheduleTaskProperty.get(HOURS_AFTER_START_DATE).toString(), null, null);
            managedProperties.add(managedProperty2);

            ManagedBeanInfo.ManagedProperty managedProperty3 = new ManagedBeanInfo.ManagedProperty(
                    "workminutes", "int", scheduleTaskProperty.get(MINUTES_AFTER_START_DATE).toString(), null, null);
            managedProperties.add(managedProperty3);

            ManagedBeanInfo.ManagedProperty managedProperty4 = new ManagedBeanInfo.ManagedProperty(
                    "baseDateTime", null, scheduleTaskProperty.get(START_DATE).toString(), null, null);
            managedProperties.add(managedProperty4);
            ManagedBeanInfo.ManagedProperty managedProperty5 = new ManagedBeanInfo.ManagedProperty(
                    "corporateCalendar", null, "buscal." + scheduleTaskProperty.get(CALENDAR_LOOKUP), null, null);
            managedProperties.add(managedProperty5);
            ManagedBeanInfo managedBeanInfo = new ManagedBeanInfo(newManagedBeanName,
                    "com.talrero.caf.faces.data.task.TaskBusinessCalendarModel",
                    "request", null, null, managedProperties, null);
            application.getBeanManager().register(managedBeanInfo);
            eventBatchProcessor.submit();
        } catch (PortalException e) {
            e.printStackTrace();
            throw new PortalException(new Throwable(e));
        } catch (RuntimeException re) {
            re.printStackTrace();
            throw new PortalException(re);
        } catch (Exception e) {
            e.printStackTrace();
            throw new PortalException(e);
        }
    }

    /**
     * <p>
     * This method will return mechanics corresponding to given IURI
     * </p>
     * @param uri
     * @return the mechanics
     * @throws PortalException
     */
    protected IMechanics getMechanics(IURI uri) throws PortalException {
        // Looks up the IMechanicsManager component on every call; nothing is cached in this class.
        IMechanicsManager mechanicsManager = PortalSystem.getComponentProvider(IMechanicsManager.class);
        return mechanicsManager.getMechanics(uri);
    }

    /**
     * <p>
     * This method will be used to update node properties with specified properties map.
     * </p>
     * @param context the context
     * @param child node uri
     * @param properties node properties
     * @return differenceMap
     * @throws PortalException
     */
    protected DifferenceMap updateNode(IContext context, IURI child, Map<String, ?> properties) throws PortalException {
        // The mechanics is cast to IBasicMechanics and the URI to IThingID without checks, so
        // another type raises ClassCastException. After the property update, owner and date keys
        // from the same map are applied, and the DifferenceMap from updateProperties is returned.
        IMechanics mechanics = getMechanics(child);
        IBasicMechanics basicMechanics = (IBasicMechanics) mechanics;
        DifferenceMap diff = basicMechanics.updateProperties((IThingID) child, context.getUserID(), properties, context.getLocale());
        updateDateOwnerInfo(context, child, properties);
        return diff;
    }

    /**
     * <p>
     * This method will be used to update node's updateDateOwnerInfo info with
     * specified properties.
     * </p>
     * @param context the context
     * @param node node uri
     * @param properties node properties
     * @throws PortalException
     */
    protected void updateDateOwnerInfo(IContext context, IURI node, Map<String, ?> properties) throws PortalException {
        // ownerID, lastModifiedDate and creationDate are optional String entries; a non-String
        // value fails its cast. The map built by updateScheduleRule sets none of them, so that
        // call changes nothing and returns at the date check.
        String ownerID = (String) properties.get("ownerID");
        String lastModifiedDateStr = (String) properties.get("lastModifiedDate");
        String creationDateStr = (String) properties.get("creationDate");

        // Other URIs, and thing IDs whose mechanics is not IBasicMechanics, are left unchanged.
        if (!(node instanceof IThingID)) {
            return;
        }
        IThingID thingID = (IThingID) node;
        IMechanics mechanics = this.getMechanics(thingID);
        if (!(mechanics instanceof IBasicMechanics)) {
            return;
        }
        IBasicMechanics basicMechanics = (IBasicMechanics) mechanics;

        // update owner
        if (!StringTools.isEmpty(ownerID)) {
            IDirPrincipal dirPrincipal = this.lookupPrincipalByUID(context, ownerID);
            if (dirPrincipal != null) {
                basicMechanics.setOwner(thingID, dirPrincipal.getDirectoryPrincipalID());
            }
        }

        // update date
        if (StringTools.isEmpty(creationDateStr) && StringTools.isEmpty(lastModifiedDateStr)) {
            return;
        }
        IThing thing = thingID.getThing();
        // Only things backed by ThingInfoBase get new dates; others are left unchanged.
        if (!(thing instanceof ThingInfoBase)) {
            return;
        }
        ThingInfoBase thingInfoBase = (ThingInfoBase) thing;
        java.sql.Time creationDate = null;
        java.sql.Time lastModifiedDate = null;
        // creationDate and lastModifiedDate might be in "hh:mm:ss" format or timestamp format
        // if the format of them are "hh:mm:ss", we need to normalize them
        try {
            // Empty text keeps the current creation date. Text with a colon after its first
            // character goes to Time.valueOf as hh:mm:ss, and other text is read as milliseconds,
            // so 86400000 gives new Time(86400000). A leading colon or a non-number throws
            // NumberFormatException and keeps the current date; colon text like 10:15 makes
            // Time.valueOf throw IllegalArgumentException, which this catch does not handle.
            if (StringTools.isEmpty(creationDateStr)) {
                creationDate = thing.getCreationDate();
            } else if (creationDateStr.indexOf(":")>0) {
                creationDate = java.sql.Time.valueOf(creationDateStr);
            } else {
                creationDate = new java.sql.Time(Long.parseLong(creationDateStr));
            }
        } catch (NumberFormatException nfe) {
            creationDate = thing.getCreationDate();
        }
        try {
            // The last-modified date follows the same three cases and the same fallback as the
            // creation date.
            if (StringTools.isEmpty(lastModifiedDateStr)) {
                lastModifiedDate = thing.getLastModifiedDate();
            } else if (lastModifiedDateStr.indexOf(":") > 0) {
                lastModifiedDate = java.sql.Time.valueOf(lastModifiedDateStr);
            } else {
                lastModifiedDate = new java.sql.Time(Long.parseLong(lastModifiedDateStr));
            }
        } catch (NumberFormatException nfe) {
            lastModifiedDate = thing.getLastModifiedDate();
        }
        thingInfoBase.loadExtendedInfo();
        thing.putDates(creationDate, lastModifiedDate);
        thingInfoBase.saveExtendedInfo();
    }


    /**
     * <p>
     * Lookup principal by id, trying each principal type in turn
     * </p>
     * @param context the context
     * @param uid the principal ID
     * @return the principal
     * @throws PortalException
     */
    protected IDirPrincipal lookupPrincipalByUID(IContext context, String uid) throws PortalException {
        // Asks the directorysystem policy with principal type 0, then 1, then 2, and returns the
        // first non-null match, or null when none of the three matches.
        IBizPolicyManager bpm = PortalSystem.getComponentProvider(IBizPolicyManager.class);
        IDirSystemBizPolicy dirSystemBizPolicy = (IDirSystemBizPolicy) bpm.getBizPolicy("directorysystem");
        IDirPrincipal dirPrincipal = dirSystemBizPolicy.lookupPrincipalByID(context, uid, 0);
        if (dirPrincipal == null) {
            dirPrincipal = dirSystemBizPolicy.lookupPrincipalByID(context, uid, 1);
        }
        if (dirPrincipal == null) {
            dirPrincipal = dirSystemBizPolicy.lookupPrincipalByID(context, uid, 2);
        }
        return dirPrincipal;
    }

    /**
     * <p>
     * This method will be used to list all schedule rules existing for specified task
     * </p>
     * @param taskTypeID task type ID
     * @return the list of schedule rules
     * @throws PortalException
     */
    @Override
    public List<Map<String, Object>> listScheduleRule(String userId, String taskTypeID) throws PortalException {
        try {
            // taskTypeID is resolved here as a path, whereas addScheduleRule and
            // updateScheduleRule pass it to acquireURI; the result is cast to IThingID.
            IURI taskDefinitionURI = (IThingID) PortalSystem.getPortalSystem().resolveURIByPath(taskTypeID);
            ITaskHelper taskHelper = MWSServiceHelper.lookupOSGIService(ITaskHelper.class);
            ITaskDefinition taskDefinition = taskHelper.getTaskDefinitionService().getTaskDefinition(taskDefinitionURI);
            IURI rulesFolder = taskDefinition.getScheduleRulesFolderURI();

            // Lists the rule thing IDs held in the task definition's schedule rules folder, the
            // same folder addScheduleRule creates rules in.
            List<IThingID> list = taskHelper.getRulesList((IThingID) rulesFolder, false, false);
            List<Map<String, Object>> ruleList = new ArrayList<Map<String, Object>>();
                // Each rule becomes a map with the keys addScheduleRule reads, mostly filled from
                // the label attributes of SCHEDULE_RULE_TEMPLATE, and taskHelper.getRule is called
                // again for each key. A daysExprLabel of 2 yields Integer 2. A missing or
                // non-numeric label makes Integer.valueOf throw NumberFormatException, rethrown as
                // PortalException.
                for (IThingID ruleID : list) {
                Map<String, Object> scheduleRule = new HashMap<String, Object>();
                scheduleRule.put(RULE_NAME, taskHelper.getRule(ruleID).getAttributes().get("name"));
                scheduleRule.put(RULE_DESCRIPTION, taskHelper.getRule(ruleID).getAttributes().get("description"));
                scheduleRule.put(RULE_SET, taskHelper.getRule(ruleID).getAttributes().get("ruleSet"));
                // Offsets come back as Integer, which the write methods accept because they read
                // offsets through toString; EventTypeConditions, however, comes back as text while
                // they expect a ConditionJoin under that key.
                scheduleRule.put(DAYS_AFTER_START_DATE, Integer.valueOf((String) taskHelper.getRule(ruleID).getAttributes().get("daysExprLabel")));
                scheduleRule.put(HOURS_AFTER_START_DATE, Integer.valueOf((String) taskHelper.getRule(ruleID).getAttributes().get("hoursExprLabel")));
                scheduleRule.put(MINUTES_AFTER_START_DATE, Integer.valueOf((String) taskHelper.getRule(ruleID).getAttributes().get("minutesExprLabel")));
                scheduleRule.put(START_DATE, (String) taskHelper.getRule(ruleID).getAttributes().get("calendarDateExprLabel"));
                scheduleRule.put(TASK_TYPE_ID, (String) taskHelper.getRule(ruleID).getAttributes().get("taskDefinitionURI"));
                IRuleBuilder ruleBuilder = new RuleBuilder();
                // A new RuleBuilder per rule supplies the parser that renders the stored condition
                // and result terms back to text.
                String conditionText = ruleBuilder.getRuleParserInstance().toString(taskHelper.getRule(ruleID).getConditionTerm());
                scheduleRule.put(EVENTTYPE_CONDITIONS, conditionText);
                String resultText = ruleBuilder.getRuleParserInstance().toString(taskHelper.getRule(ruleID).getResultTerm());
                scheduleRule.put(ACTIONS, resultText);
                scheduleRule.put(RULEID, ruleID.getDbID());
                // Returns the stored bizCalendarExprLabel: the raw lookup value for rules made by
                // addScheduleRule, the calendar name after updateScheduleRule, and empty text when
                // no calendar was given.
                scheduleRule.put(CALENDAR_LOOKUP, (String) taskHelper.getRule(ruleID).getAttributes().get("bizCalendarExprLabel"));
                ruleList.add(scheduleRule);
            }
            return ruleList;
        } catch (PortalException e) {
            e.printStackTrace();
            throw new PortalException(new Throwable(e));
        } catch (RuntimeException re) {
            re.printStackTrace();
            throw new PortalException(re);

        } catch (Exception e) {
            e.printStackTrace();
            throw new PortalException(e);
        }

    }


    /**
     * <p>
     * This method will be used to get the IURI based on ID.
     * </p>
     * @param id
     * @return IURI
     * @throws PortalException
     */

    public static IURI getURINew(int id) throws PortalException {

        // Converts an integer ID to a thing ID through the default meta context's thing ID
        // service, the same conversion updateScheduleRule and deleteScheduleRule apply to their
        // ruleID.
        IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
        return mm.getDefaultContext().getThingIDService().convertToCurrentFormat(id);

    }

    /**
     * <p>
     * This method will be used to delete a schedule rule from a Task
     * </p>
     *
     * @param ruleID ruleID of schedule rule to delete
     * @throws PortalException
     */
    public void deleteScheduleRule(String userId, String ruleID) throws PortalException {
        // Unlike the other public methods, nothing here is caught, so a NumberFormatException from
        // a non-int ruleID and any PortalException reach the caller unchanged.
        IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
        IThingID thingID = mm.getDefaultContext().getThingIDService().convertToCurrentFormat(Integer.valueOf(ruleID));
        IContext context = ContextFactory.acquireContext(userId);
        // The batch is enabled before the delete and submitted after it, so submit is skipped when
        // the delete throws.
        EventBatchProcessor eventBatchProcessor = DeliveryService.getInstance().getEventBatchProcessor();
        eventBatchProcessor.setBatchEnabled(true);
        IBizPolicyManager bpm = PortalSystem.getComponentProvider(IBizPolicyManager.class);
        // The rule's business policy is cast to IBasicPolicy, and the delete runs with the user's
        // context.
        IBasicPolicy bp = (IBasicPolicy) bpm.getBizPolicy(thingID);
        bp.delete(context, thingID);
        eventBatchProcessor.submit();
    }

    /**
     * This method retrieves a business calendar using calendarID
     * @param calendarID the calendar ID
     * @return the business calendar
     */
    private IWorkdayCalendar getCalendarByID(String calendarID) {
        // The calendar manager is opened for each call and closed by try-with-resources, also when
        // a lookup throws.
        ICalendarSystem calendarSystem = CalendarSystemFactory.getCalendarSystem();
        try (ICalendarManager cm = calendarSystem.getCalendarManager()) {
            // An empty ID falls back to the default calendar ID. The value is tried first as an ID
            // and then as an alias, so text that is only an alias still resolves; null is returned
            // when neither matches.
            if (StringTools.isEmpty(calendarID)) {
                calendarID = cm.getDefaultCalendarID();
            }
            IWorkdayCalendar wdc = null;
            wdc = (IWorkdayCalendar) cm.getCalendarByID(calendarID);
            if (wdc == null) {
                wdc = (IWorkdayCalendar) cm.getCalendarByAlias(calendarID);
            }
            return wdc;
        }
    }
}
