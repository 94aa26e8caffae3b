package com.talrero.portal.service.task;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talrero.caf.faces.data.object.DateRange;
import com.talrero.caf.rules.IBindingExpression;
import com.talrero.caf.rules.IBindingExpressionEvaluator;
import com.talrero.caf.rules.IRuleContext;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * Checks how TaskSearchQueryTerm matches task values for the like, in and between operators. The
 * resolver looks up every expression in the same map the test fills. So a field such as name must
 * be read through #{currentTask.taskInfo.name}, and an operand written as an expression is
 * evaluated the same way.
 */
public class TaskSearchQueryTermTest {

    /**
     * The rule context and binding expression objects are ignored. An expression missing from the
     * map evaluates to null.
     */
    private static IBindingExpressionEvaluator resolver(final Map<String, Object> values) {
        return new IBindingExpressionEvaluator() {
            public Object evaluate(IRuleContext ruleContext, IBindingExpression bindingExpression, String expression) {
                return values.get(expression);
            }
        };
    }

    @Test
    public void likeMatchesParenthesesLiterally() throws Exception {
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("#{currentTask.taskInfo.name}", "Invoice (Q1) final");
        // The pattern ends in the wildcard "*", and its parentheses must match literally. "Invoice
        // (Q1)*" therefore matches "Invoice (Q1) final".
        TaskSearchQueryTerm term = new TaskSearchQueryTerm("name", "like", "Invoice (Q1)*");
        assertTrue(term.matches(values, resolver(values)));
    }

    @Test
    public void inUsesEvaluatedExpressionValue() throws Exception {
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("#{currentTask.taskInfo.name}", "bob");
        values.put("#{allowedNames}", new String[] { "alice", "bob" });
        // The operand is itself an expression. It evaluates to the array alice, bob, which
        // contains the task's name "bob".
        TaskSearchQueryTerm term = new TaskSearchQueryTerm("name", "in", "#{allowedNames}");
        assertTrue(term.matches(values, resolver(values)));
    }

    @Test
    public void betweenDateRangeMatchesDatesInRange() throws Exception {
        // The range runs from 1000 to 2000 ms. In the checks below, 1500 and 1000 match while 2000
        // and 500 do not, so the start is inclusive and the end exclusive.
        DateRange range = new DateRange(new Date(1000L), new Date(2000L));
        TaskSearchQueryTerm term = new TaskSearchQueryTerm("createdDate", "between", range);
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("#{currentTask.taskInfo.createdDate}", new Date(1500L));
        assertTrue(term.matches(values, resolver(values)));
        values.put("#{currentTask.taskInfo.createdDate}", new Date(1000L));
        assertTrue(term.matches(values, resolver(values)));
        values.put("#{currentTask.taskInfo.createdDate}", new Date(2000L));
        assertFalse(term.matches(values, resolver(values)));
        values.put("#{currentTask.taskInfo.createdDate}", new Date(500L));
        assertFalse(term.matches(values, resolver(values)));
    }
}
