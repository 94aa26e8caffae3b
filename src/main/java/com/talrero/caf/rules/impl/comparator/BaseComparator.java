package com.talrero.caf.rules.impl.comparator;

import com.talrero.caf.rules.IRuleContext;
import com.talrero.caf.rules.ITermDef;
import com.talrero.caf.rules.RuleException;
import com.talrero.caf.rules.impl.BaseTerm;
import com.talrero.caf.rules.impl.TermUtils;

import java.util.List;

/**
 * A comparison of two child terms. The comparison itself is supplied by {@link #getEvaluator()};
 * the built-in comparators are chosen by the definition ID (equals, notEquals, greaterThen,
 * greaterThenEquals, lessThen, lessThenEquals). When an operand is multi-valued (a collection or
 * an array) the comparison holds if it holds for any of its values; notEquals holds when no value
 * is equal.
 */
public class BaseComparator extends BaseTerm
{
    public static final String EQUALS = "equals";
    public static final String NOT_EQUALS = "notEquals";
    public static final String GREATER_THEN = "greaterThen";
    public static final String GREATER_THEN_EQUALS = "greaterThenEquals";
    public static final String LESS_THEN = "lessThen";
    public static final String LESS_THEN_EQUALS = "lessThenEquals";

    /**
     * Compares two operand values.
     */
    public interface IEvaluator
    {
        public boolean doCompare(Object obj1, Object obj2) throws RuleException;
    }

    public BaseComparator(ITermDef termDef)
    {
        super(termDef);
    }

    /**
     * IDs other than the four ordering ones use equality unless a subclass overrides this method.
     */
    protected IEvaluator getEvaluator()
    {
        String id = getTermDef().getID();
        if (GREATER_THEN.equals(id))
            return (a, b) -> TermUtils.compare(a, b) > 0;
        if (GREATER_THEN_EQUALS.equals(id))
            return (a, b) -> TermUtils.compare(a, b) >= 0;
        if (LESS_THEN.equals(id))
            return (a, b) -> TermUtils.compare(a, b) < 0;
        if (LESS_THEN_EQUALS.equals(id))
            return (a, b) -> TermUtils.compare(a, b) <= 0;
        // equals, and notEquals (negated in evaluate)
        return (a, b) -> TermUtils.areEqual(a, b);
    }

    public Object evaluate(IRuleContext ruleContext) throws RuleException
    {
        // The operand count is checked only here. The prefix form "equals(a)" parses but fails on
        // evaluation.
        if (m_terms.size() != 2)
            throw new RuleException("Comparator " + getTermDef().getID() + " needs two operands, has " + m_terms.size());
        Object obj1 = getTerm(0).evaluate(ruleContext);
        Object obj2 = getTerm(1).evaluate(ruleContext);
        boolean result = compareValues(getEvaluator(), obj1, obj2);
        // Negation comes after the any-match, so notEquals of [1, 2] against 1 is false and of [2,
        // 3] against 1 is true. An empty collection matches nothing, so notEquals is true.
        if (NOT_EQUALS.equals(getTermDef().getID()))
            result = !result;
        return Boolean.valueOf(result);
    }

    protected boolean compareValues(IEvaluator evaluator, Object obj1, Object obj2) throws RuleException
    {
        // The left side is expanded first and each element recurses, so it can still match a
        // multi-valued right side: [1, 2] against [2, 3] holds via 2.
        List<Object> values1 = TermUtils.asList(obj1);
        if (values1 != null)
        {
            for (Object each : values1)
            {
                if (compareValues(evaluator, each, obj2))
                    return true;
            }
            return false;
        }
        List<Object> values2 = TermUtils.asList(obj2);
        if (values2 != null)
        {
            for (Object each : values2)
            {
                // A right-side element that is itself a collection reaches the evaluator
                // unexpanded.
                if (evaluator.doCompare(obj1, each))
                    return true;
            }
            return false;
        }
        return evaluator.doCompare(obj1, obj2);
    }
}
