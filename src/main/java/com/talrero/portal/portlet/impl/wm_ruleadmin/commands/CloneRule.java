/*
 * Copies a rule into its own parent container, then sets the copy's name and description and
 * returns the copy's ID. The command framework hands handle a bean; handle unpacks the source
 * rule, new name and new description and passes them to cloneRule. The copy must exist before its
 * properties can be updated, so copying and renaming run in that order through the same container
 * policy.
 */
package com.talrero.portal.portlet.impl.wm_ruleadmin.commands;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.meta.IContainerPolicy;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;

import java.util.HashMap;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * Clones a Rule object.
 *
 */
@Component(service = ICommand.class, property = {"name:String=cloneRule", "category:String=wm_ruleadmin", "securityRealm:String=securityrealm.command.restricted", "axsrft:Boolean=true"}, immediate = true)
public class CloneRule extends Command {

   /**
    * Command Name
    */
   public static final String CLONERULE_COMMAND = "cloneRule";

   /**
    * Activate
    * 
    * @param settings
    * @throws InitializationException
    */
   @Override
   @Activate
   protected void activate(Map<String, Object> settings) throws InitializationException {
      super.activate(settings);
   }

   /**
    * Deactivate
    * 
    */
   @Override
   @Deactivate
   protected void deactivate() {
      super.deactivate();
   }

   /**
    * @see com.talrero.portal.bizPolicy.command.ICommand#getCommandBeanClassName()
    */
   protected String getCommandBeanClassName() {
      // handle casts its bean to CloneRuleCommandBean, so this class name and that cast must stay
      // in step.
      return CloneRuleCommandBean.class.getName();
   }

   /* (non-Javadoc)
    * @see com.talrero.portal.bizPolicy.command.ICommand#getReturnType()
    */
   public Class<?> getReturnType() {
      // Matches what cloneRule returns: the new rule's ID, an IThingID that is used as an IURI.
      return IURI.class;
   }

   /**
    * handle the command
    * 
    * @param context the current IContext
    * @param commandBean command bean
    * @return new rule uri
    * @throws BizException On error
    */
   public Object handle(IContext context, ICommandBean commandBean) throws BizException {
      CloneRuleCommandBean bean = (CloneRuleCommandBean)commandBean;
      return cloneRule(context, bean.getSourceRule(), bean.getNewRuleName(), bean.getNewRuleDescription());
   }

   /**
    * @param context
    * @param srcRule
    * @param newRuleName
    * @param newRuleDescription
    * @return new rule uri
    * @throws BizException
    */
   public IURI cloneRule(IContext context, IThingID srcRule, String newRuleName, String newRuleDescription) throws BizException {
      try {
         // The copy goes into the source rule's own parent, so the clone and the original share a
         // folder.
         IURI parentID = srcRule.getThing().getParentID();
         IBizPolicyManager bizManager = PortalSystem.getComponentProvider(IBizPolicyManager.class);
         // The parent's policy is cast to IContainerPolicy because both copy and updateProperties
         // are called on it.
         IContainerPolicy policy = (IContainerPolicy)bizManager.getBizPolicy(parentID);
         // The ID returned here is used both for the property update and as the command's result.
         IThingID newRule = policy.copy(context, parentID, srcRule);
         Map<String, String> properties = new HashMap<String, String>();
         // A null name or description from the bean goes into the map unchanged.
         properties.put("name", newRuleName);
         properties.put("description", newRuleDescription);
         policy.updateProperties(context, newRule, properties);
         return newRule;
      } catch (PortalException e) {
         // Only PortalException is wrapped, tagged with the command name; runtime exceptions pass
         // through unchanged.
         throw new BizException(e, CLONERULE_COMMAND);
      }
   }
}
