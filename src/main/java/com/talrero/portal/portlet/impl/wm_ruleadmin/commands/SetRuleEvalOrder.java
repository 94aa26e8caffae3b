package com.talrero.portal.portlet.impl.wm_ruleadmin.commands;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.meta.IBasicPolicy;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * Set the order in which rules get evaluated.
 * 
 *
 */
@Component(service = ICommand.class, property = {"name:String=setRuleOrder", "category:String=wm_ruleadmin", "securityRealm:String=securityrealm.command.restricted", "axsrft:Boolean=true"}, immediate = true)
public class SetRuleEvalOrder extends Command {

   /**
    * Command Name
    */
   public static final String SETRULEORDER_COMMAND = "setRuleOrder";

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
      return SetRuleEvalOrderCommandBean.class.getName();
   }

   /* (non-Javadoc)
    * @see com.talrero.portal.bizPolicy.command.ICommand#getReturnType()
    */
   public Class<?> getReturnType() {
      return Void.TYPE;
   }

   /**
    * handle the command
    * 
    * @param context the current IContext
    * @param commandBean command bean
    * @return null
    * @throws BizException On error
    */
   public Object handle(IContext context, ICommandBean commandBean) throws BizException {
      SetRuleEvalOrderCommandBean bean = (SetRuleEvalOrderCommandBean)commandBean;
      setRuleOrder(context, bean.getOrderedRulesCSV());
      return null;
   }

   /**
    * Re-order the rules by storing each rule's 1-based position in its info property.
    * 
    * @param context set the rule order policy context.
    * @param orderedRules CSV of rules order from top to bottom.
    * @throws BizException
    */
   public void setRuleOrder(IContext context, String orderedRules) throws BizException {
      try {
         List<?> ruleList = StringTools.getListFromCsv(orderedRules);
         // One map is reused, and each pass overwrites "info" before the update, so every rule
         // receives only its own position.
         Map<String, String> properties = new HashMap<String, String>();
         // Positions are 1-based and follow CSV order; for the CSV "a,b,c", rule a gets info "1",
         // b gets "2" and c gets "3".
         for (int i = 0; i < ruleList.size(); i++) {
            // Each entry must be a rule URI string; a blank or unknown entry surfaces as a
            // PortalException wrapped in a BizException.
            IURI uri = PortalSystem.getPortalSystem().acquireURI((String)ruleList.get(i));
            IBizPolicyManager bizManager = PortalSystem.getComponentProvider(IBizPolicyManager.class);
            IBasicPolicy bizPolicy = (IBasicPolicy)bizManager.getBizPolicy(uri);
            properties.put("info", String.valueOf(i + 1));
            // Each rule is updated separately, so a failure partway through leaves the earlier
            // rules renumbered and the later ones unchanged.
            bizPolicy.updateProperties(context, uri, properties);
         }
      } catch (PortalException e) {
         throw new BizException(e, SETRULEORDER_COMMAND);
      }
   }
}
