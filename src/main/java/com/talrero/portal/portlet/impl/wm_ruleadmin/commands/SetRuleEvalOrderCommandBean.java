package com.talrero.portal.portlet.impl.wm_ruleadmin.commands;

import com.talrero.portal.bizPolicy.command.impl.CommandBean;

/**
 * Bean used to set rule evaluation order.
 * 
 *
 */
public class SetRuleEvalOrderCommandBean extends CommandBean {

   private static final long serialVersionUID = -6512979853048749824L;

   /**
    * csv of rule uris
    */
   protected String m_orderedRulesCSV = null;

   /**
    * @return csv string with ordered rules
    */
   public String getOrderedRulesCSV() {
      return m_orderedRulesCSV;
   }

   /**
    * @param orderedRulesCSV string with ordered rule uris
    */
   public void setOrderedRulesCSV(String orderedRulesCSV) {
      m_orderedRulesCSV = orderedRulesCSV;
   }
}
