/*
 * Holds a join operator and its condition terms as a serializable bean.
 */
package com.talrero.portal.bizPolicy.command.task.webservice;

import java.io.Serializable;

/**
 * The event type conditions of a schedule rule: condition terms joined by one operator
 * ("&&" or "||").
 */
public class ConditionJoin implements Serializable {

    private static final long serialVersionUID = 1587707719306386153L;

    String joinCondition;
    /**
     * Starts as an empty array rather than null, and the setter below also turns null into an
     * empty array, so a rule with no terms can be iterated without a null check.
     */
    ConditionTerm[] conditionTerms = new ConditionTerm[0];

    public String getJoinCondition() {
        return joinCondition;
    }

    public void setJoinCondition(String joinCondition) {
        this.joinCondition = joinCondition;
    }

    public ConditionTerm[] getConditionTerms() {
        return conditionTerms;
    }

    public void setConditionTerms(ConditionTerm[] conditionTerms) {
        this.conditionTerms = conditionTerms != null ? conditionTerms : new ConditionTerm[0];
    }
}
