package com.talrero.portal.service.task;

import static org.junit.Assert.assertTrue;

import com.talrero.caf.rules.IBindingExpression;
import com.talrero.caf.rules.IBindingExpressionEvaluator;
import com.talrero.caf.rules.IRuleContext;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class TaskSearchQueryTermTest {

    /**
     * Resolves an expression by its exact text, and unknown expressions give null.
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
        // The task name is read through this expression, so the term sees "Invoice (Q1) final".
        values.put("#{currentTask.taskInfo.name}", "Invoice (Q1) final");
        // '*' matches any tail, while the parentheses must be matched as plain characters.
        TaskSearchQueryTerm term = new TaskSearchQueryTerm("name", "like", "Invoice (Q1)*");
        assertTrue(term.matches(values, resolver(values)));
    }

    @Test
    public void inUsesEvaluatedExpressionValue() throws Exception {
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("#{currentTask.taskInfo.name}", "bob");
        values.put("#{allowedNames}", new String[] { "alice", "bob" });
        // The value of "in" is an expression that evaluates to an array, and the name must equal
        // one of its elements.
        TaskSearchQueryTerm term = new TaskSearchQueryTerm("name", "in", "#{allowedNames}");
        assertTrue(term.matches(values, resolver(values)));
    }
}
