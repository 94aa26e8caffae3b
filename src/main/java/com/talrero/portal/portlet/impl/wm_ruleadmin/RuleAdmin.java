package com.talrero.portal.portlet.impl.wm_ruleadmin;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.rules.IRule;
import com.talrero.caf.rules.IRuleBuilder;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.ICommandManager;
import com.talrero.portal.framework.portlet.beans.JspWizardPortletBean;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.rules.IPortalRulesMechanics;
import com.talrero.portal.portlet.impl.wm_ruleadmin.commands.CloneRule;
import com.talrero.portal.portlet.impl.wm_ruleadmin.commands.SetRuleEvalOrder;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rule Administration Portlet Implementation.
 */
public class RuleAdmin extends JspWizardPortletBean {
   private static final long serialVersionUID = -7255781860130579893L;

   /**
    * Parameter holding the URI of the selected rule.
    */
   public final static String PARAM_RULEURI = "ruleURI";
   
   /**
    * Property for target picker.
    */
   public static final String PROPERTY_TARGET_PICKER = "targetPicker";

   /**
    * Property for rule folder uri.
    */
   public static final String PROPERTY_RULE_FOLDER_URI = "ruleFolderURI";
   
   public final static String PROPERTY_RULETEXTRESOURCEBUNDLE = "ruleTextResourceBundle";
   
   public final static String PROPERTY_VIEWRULESTEXTKEY = "viewRulesTextKey";
   
   public final static String PROPERTY_EVALORDERTEXTKEY = "evalOrderTextKey";
   
   public final static String PROPERTY_ADDRULETEXTKEY = "addRuleTextKey";
   
   public final static String PROPERTY_MODIFYRULETEXTKEY = "modifyRuleTextKey";
   
   public final static String PROPERTY_CLONERULETEXTKEY = "cloneRuleTextKey";
   
   public final static String PROPERTY_RULEEDITINGCONTEXTURI = "ruleEditingContextURI";
   
   public final static String PROPERTY_RULE_TYPE = "ruleType";
   
   /**
    * CSV String. Storage folder names of the task rule types.
    */
   private static final String RULE_FOLDER_URI_CSV = "schedule.rules.storage,change.rules.storage,routing.rules.storage,filter.rules.storage,delegation.rules.storage";
   
   /**
    * CSV String. Possible values for the rule types as Strings.
    */
   private static final String RULE_TASK_TYPES_CSV = "schedule,change,routing,filter,delegation";

   /**
    * Should the target picker be displayed
    */
   public String getTargetPicker() {
      return getPropertyAsString(PROPERTY_TARGET_PICKER);
   }

   /**
    * Should the target picker be displayed
    * 
    * @param targetPicker
    */
   public void setTargetPicker(String targetPicker) {
      setProperty(PROPERTY_TARGET_PICKER, targetPicker);
   }

   /**
    * Folder in which rules are stored.
    * 
    * @return String
    */
   public String getRuleFolderURI() {
      return getPropertyAsString(PROPERTY_RULE_FOLDER_URI);
   }

   /**
    * Folder in which rules are stored.
    * 
    * @param ruleFolderURI
    */
   public void setRuleFolderURI(String ruleFolderURI) {
      setProperty(PROPERTY_RULE_FOLDER_URI, ruleFolderURI);
   }

   @Override
   public void release() {
      super.release();
   }

   /**
    * 
    * @throws PortalException
    */
   public void cloneRule() throws PortalException {
      // Clone and eval order go through executeCommand with their command names, not through
      // executeRuleCommand.
      executeCommand(CloneRule.CLONERULE_COMMAND);
   }

   /**
    * 
    * @throws PortalException
    */
   public void removeRule() throws PortalException {
      // Delete and modify act on the rule chosen through the "ruleURI" property, while add targets
      // the configured rule folder.
      executeRuleCommand("delete", getPropertyAsString(PARAM_RULEURI));
   }

   /**
    * 
    * @throws PortalException
    */
   public void evalOrder() throws PortalException {
      executeCommand(SetRuleEvalOrder.SETRULEORDER_COMMAND);
   }

   /**
    * 
    * @throws PortalException
    */
   public void addRule() throws PortalException {
      // New rules are created as children of the rule folder, so that folder URI must be set
      // first.
      executeRuleCommand("createChildCommand", getRuleFolderURI());
   }

   /**
    * 
    * @throws PortalException
    */
   public void modifyRule() throws PortalException {
      executeRuleCommand("updateProperties", getPropertyAsString(PARAM_RULEURI));
   }

   /**
    * 
    * @param commandName
    * @param ruleURIStr
    * @return result of the command
    * @throws PortalException
    */
   protected Object executeRuleCommand(String commandName, String ruleURIStr) throws PortalException {
      ICommandManager commandManager = PortalSystem.getComponentProvider(ICommandManager.class);
      IURI resourceURI = PortalSystem.getPortalSystem().acquireURI(ruleURIStr);
      // The command is looked up by name for the given resource, so the same helper serves delete,
      // create and update.
      ICommand command = commandManager.getCommand(getPortletContext(), commandName, resourceURI);
      // create the context sensitive command bean & populate it from the ones we already have,
      // including the resource URI
      Map<String, Object> map = new HashMap<String, Object>(getProperties());
      map.put("resourceURI", ruleURIStr);
      ICommandBean commandBean = command.createBean(getPortletContext(), map);
      return command.handle(getPortletContext(), commandBean);
   }

   /**
    * Determine the resource bundle to use for the UI Text keys.
    * 
    * @param ruleTextResourceBundle
    */
   public void setRuleTextResourceBundle(String ruleTextResourceBundle) {
      setProperty(PROPERTY_RULETEXTRESOURCEBUNDLE, ruleTextResourceBundle);
   }

   /**
    * Determine the resource bundle to use for the UI Text keys.
    * 
    * @return resource bundle to use for the UI Text keys.
    * @throws PortalException
    */
   public String getRuleTextResourceBundle() throws PortalException {
      // An empty string is returned as null, the same as an unset property, so callers need only
      // test for null; the other text key getters follow the same rule.
      String strValue = getPropertyAsString(PROPERTY_RULETEXTRESOURCEBUNDLE, null);
      if (StringTools.isEmpty(strValue)) {
         return null;
      }
      return strValue;
   }

   /**
    * Text key to use for the view rules text.
    * 
    * @param viewRulesTextKey
    */
   public void setViewRulesTextKey(String viewRulesTextKey) {
      setProperty(PROPERTY_VIEWRULESTEXTKEY, viewRulesTextKey);
   }

   /**
    * Text key to use for the view rules text.
    * 
    * @return text key for view rules text.
    * @throws PortalException
    */
   public String getViewRulesTextKey() throws PortalException {
      String strValue = getPropertyAsString(PROPERTY_VIEWRULESTEXTKEY, null);
      if (StringTools.isEmpty(strValue)) {
         return null;
      }
      return strValue;
   }

   /**
    * Text key to use for the evaluate order text.
    * 
    * @param evalOrderTextKey
    */
   public void setEvalOrderTextKey(String evalOrderTextKey) {
      setProperty(PROPERTY_EVALORDERTEXTKEY, evalOrderTextKey);
   }

   /**
    * Text key to use for the evaluate order text.
    * 
    * @return text key for the evaluate order text.
    * @throws PortalException
    */
   public String getEvalOrderTextKey() throws PortalException {
      String strValue = getPropertyAsString(PROPERTY_EVALORDERTEXTKEY, null);
      if (StringTools.isEmpty(strValue)) {
         return null;
      }
      return strValue;
   }

   /**
    * Text key to use for the add rule text.
    * 
    * @param addRuleTextKey
    */
   public void setAddRuleTextKey(String addRuleTextKey) {
      setProperty(PROPERTY_ADDRULETEXTKEY, addRuleTextKey);
   }

   /**
    * Text key to use for the add rule text.
    * 
    * @return text key for the add rule text.
    * @throws PortalException
    */
   public String getAddRuleTextKey() throws PortalException {
      String strValue = getPropertyAsString(PROPERTY_ADDRULETEXTKEY, null);
      if (StringTools.isEmpty(strValue)) {
         return null;
      }
      return strValue;
   }

   /**
    * Text key to use for the modify rule text.
    * 
    * @param modifyRuleTextKey
    */
   public void setModifyRuleTextKey(String modifyRuleTextKey) {
      setProperty(PROPERTY_MODIFYRULETEXTKEY, modifyRuleTextKey);
   }

   /**
    * Text key to use for the modify rule text.
    * 
    * @return text key for the modify rule text.
    * @throws PortalException
    */
   public String getModifyRuleTextKey() throws PortalException {
      String strValue = getPropertyAsString(PROPERTY_MODIFYRULETEXTKEY, null);
      if (StringTools.isEmpty(strValue)) {
         return null;
      }
      return strValue;
   }

   /**
    * Text key to use for the clone rule text.
    * 
    * @param cloneRuleTextKey
    */
   public void setCloneRuleTextKey(String cloneRuleTextKey) {
      setProperty(PROPERTY_CLONERULETEXTKEY, cloneRuleTextKey);
   }

   /**
    * Text key to use for the clone rule text.
    * 
    * @return text key for the clone rule text.
    * @throws PortalException
    */
   public String getCloneRuleTextKey() throws PortalException {
      String strValue = getPropertyAsString(PROPERTY_CLONERULETEXTKEY, null);
      if (StringTools.isEmpty(strValue)) {
         return null;
      }
      return strValue;
   }

   /**
    * The context in which to perform rule edits
    * 
    * @param ruleEditingContextURI
    */
   public void setRuleEditingContextURI(String ruleEditingContextURI) {
      setProperty(PROPERTY_RULEEDITINGCONTEXTURI, ruleEditingContextURI);
   }

   /**
    * The context in which to perform rule edits
    * 
    * @return context string to be used to scope objects.
    * @throws PortalException
    */
   public String getRuleEditingContextURI() throws PortalException {
      String strValue = getPropertyAsString(PROPERTY_RULEEDITINGCONTEXTURI, null);
      if (StringTools.isEmpty(strValue)) {
         return null;
      }
      return strValue;
   }

   /**
    * Returns whether the rule type of the current rule is one of the task rule types.
    * 
    * @return true if the rule is a task type rule, else false.
    */
   public boolean isTaskType() {
      // Splits the task type list on every call and compares it with the rule's "ruleType"
      // attribute; a rule that cannot be loaded yields null, which matches no entry, so the answer
      // is false.
      return Arrays.asList(StringTools.getArrayFromCsvString(RULE_TASK_TYPES_CSV)).contains(getRuleAttribute(PROPERTY_RULE_TYPE));
   }

   /**
    * Returns whether rule folder URI refers to a specific task rule type.
    * 
    * @return true if the folder is a non-global task rule folder, else false.
    */
   public boolean isTaskRuleFolderUri() {
      String taskRuleFolderURI = getRuleFolderURI();
      // An empty or unset folder property is never a task rule folder.
      if (StringTools.notEmpty(taskRuleFolderURI)) {
         List<String> l = Arrays.asList(StringTools.getArrayFromCsvString(RULE_FOLDER_URI_CSV));
         for (String str : l) {
            // a global task folder is not a specific task type
            if (taskRuleFolderURI.contains(str) && !taskRuleFolderURI.contains("task.global")) {
               return true;
            }
         }
      }
      return false;
   }

   /*
    * Returns whether the rule uri is a true global rule for processing tasks.
    */
   public boolean isGlobalTaskRule() {
      // The constant goes first so a missing rule or attribute (null) gives false instead of
      // throwing.
      return "global.task.type".equals(getRuleAttribute("taskDefinitionURI"));
   }

   /**
    * PRM Accessor to keep code cleaner.
    * 
    * @return PortalRulesMechanics instance.
    * @throws Exception
    */
   private IPortalRulesMechanics getPRM() throws Exception {
      IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
      // Looks the mechanics up by this registered name on every call; nothing is cached.
      return (IPortalRulesMechanics)mm.getMechanics("wm_xt_portalrules");
   }

   /**
    * Accessor to get the default RuleBuilder of the rule editing context for the given URI.
    * 
    * @param uri
    * @return IRuleBuilder
    * @throws Exception
    */
   private IRuleBuilder getRuleBuilder(IURI uri) throws Exception {
      return getPRM().getRuleEditingContext(uri).getDefaultRuleBuilder();
   }

   /**
    * Accessor to get the IRule based on the rule uri passed in.
    * 
    * @param uri
    * @return IRule, or null if the uri is null
    * @throws Exception
    */
   private IRule getRule(IURI uri) throws Exception {
      IRule rule = null;
      if (uri != null) {
         // The rule builder comes from the editing context of the same URI, and the rule is then
         // resolved from that builder by its thing ID.
         rule = getPRM().getRuleFromThingID(getRuleBuilder(uri), getRuleID(uri.toString()));
      }
      return rule;
   }

   /**
    * Accessor to get the IThingID from the a Rule URI String.
    * 
    * @param ruleURI
    * @return IThingID
    * @throws PortalException
    */
   private IThingID getRuleID(String ruleURI) throws PortalException {
      // The cast assumes the URI acquired for a rule string is an IThingID; any other URI type
      // throws ClassCastException, which getRuleAttribute turns into null.
      return (IThingID)PortalSystem.getPortalSystem().acquireURI(ruleURI);
   }

   /**
    * Accessor to get attributes or fields from the current rule.
    * 
    * @param name
    * @return Value obtained from the rule depending on name of the field, or null if unavailable.
    */
   private String getRuleAttribute(String name) {
      try {
         // Every attribute lookup reloads the rule from the "ruleURI" property, so the rule-type
         // checks each fetch it again.
         IRule rule = getRule(getRuleID(getPropertyAsString(PARAM_RULEURI)));
         if (rule == null) {
            return null;
         }
         // The attribute map is raw, and non-string values are turned into text with toString.
         Map attributes = rule.getAttributes();
         Object object = attributes.get(name);
         if (object == null) {
            return null;
         }
         return object.toString();
      } catch (Exception e) {
         return null;
      }
   }
}
