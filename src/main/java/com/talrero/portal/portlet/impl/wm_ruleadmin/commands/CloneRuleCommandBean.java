package com.talrero.portal.portlet.impl.wm_ruleadmin.commands;

import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.service.meta2.thing.IThingID;

/**
 * Make a copy of a rule.
 * 
 *
 */
public class CloneRuleCommandBean extends CommandBean {

   private static final long serialVersionUID = -5727504107054517303L;

   /**
    * the rule to clone
    */
   protected IThingID m_sourceRule = null;

   /**
    * the new rule name
    */
   protected String m_newRuleName = null;

   /**
    * the new description
    */
   protected String m_newRuleDescription = null;

   /**
    * Get the source rule to clone.
    * 
    * @return the id of the rule to clone.
    */
   public IThingID getSourceRule() {
      return m_sourceRule;
   }

   /**
    * Set the rule to clone.
    * 
    * @param sourceRule the id of the rule to clone.
    */
   public void setSourceRule(IThingID sourceRule) {
      m_sourceRule = sourceRule;
   }

   /**
    * Get the new rule name.
    * 
    * @return the new rule name
    */
   public String getNewRuleName() {
      return m_newRuleName;
   }

   /**
    * Set the new rule name.
    * 
    * @param newRuleName the new rule name
    */
   public void setNewRuleName(String newRuleName) {
      m_newRuleName = newRuleName;
   }

   /**
    * Get the new description
    * 
    * @return the new rule description
    */
   public String getNewRuleDescription() {
      return m_newRuleDescription;
   }

   /**
    * Set the new rule description.
    * 
    * @param newRuleDescription the new rule description
    */
   public void setNewRuleDescription(String newRuleDescription) {
      m_newRuleDescription = newRuleDescription;
   }
}
