package com.talrero.portal.task.events.orchestrator.command;

import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.service.meta2.thing.IThingID;

import java.util.Collections;
import java.util.Map;

/**
 * Carries the ID of the rule whose schedule entries should be updated.
 */
public class UpdateByRuleBean extends CommandBean {
    private static final long serialVersionUID = -3638882867944006942L;

    protected IThingID m_ruleID;


    /**
     * Get rule ID
     * @return rule ID
     */
    public IThingID getRuleID() {
        return m_ruleID;
    }

    /**
     * Set rule ID
     * @param ruleID rule ID
     */
    public void setRuleID(IThingID ruleID) {
        m_ruleID = ruleID;
    }

    /**
     * Get the properties as a Map object.
     * @return the unmodifiable properties Map
     */
    public Map getProperties() {
        // Callers get a read-only view of the inherited properties.
        return Collections.unmodifiableMap(m_props);
    }

    @Override
    public void release() {
        // Clears the rule ID as well, so a released bean carries no stale rule into its next use.
        super.release();
        m_ruleID = null;
    }
}
