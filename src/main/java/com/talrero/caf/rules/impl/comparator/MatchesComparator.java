/*
 * Matches a value against a regular expression, ignoring case. A per-thread flag can swap which
 * operand is the pattern. The flag is read each time getEvaluator is called, and the inherited
 * evaluate calls it once per evaluation, before multi-valued operands are expanded.
 */
package com.talrero.caf.rules.impl.comparator;

import com.talrero.caf.rules.ITermDef;
import com.talrero.caf.rules.RuleException;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Regular expression match, ignoring case. By default the first operand is the pattern and the
 * second the value; {@link #setArgumentsReverseOrder(boolean)} swaps them for the current thread.
 */
public class MatchesComparator extends BaseComparator
{
    /**
     * Only TRUE is ever stored. Turning the flag off removes the entry, so no value is left on the
     * thread.
     */
    private static final ThreadLocal<Boolean> s_reverseOrder = new ThreadLocal<Boolean>();

    public MatchesComparator(ITermDef termDef)
    {
        super(termDef);
    }

    public static void setArgumentsReverseOrder(boolean reverse)
    {
        if (reverse)
            s_reverseOrder.set(Boolean.TRUE);
        else
            s_reverseOrder.remove();
    }

    public static boolean isArgumentsReverseOrder()
    {
        return Boolean.TRUE.equals(s_reverseOrder.get());
    }

    @Override
    protected IEvaluator getEvaluator()
    {
        // The flag is captured once, so changing it later does not affect an evaluator that
        // already exists.
        final boolean reverse = isArgumentsReverseOrder();
        return new IEvaluator()
        {
            public boolean doCompare(Object obj1, Object obj2) throws RuleException
            {
                Object pattern = reverse ? obj2 : obj1;
                Object value = reverse ? obj1 : obj2;
                if (pattern == null || value == null)
                    return false;
                try
                {
                    // matches() needs the whole value to match: the pattern "ab" fails on "ABC",
                    // while "ab.*" succeeds. The pattern is compiled on every call.
                    return Pattern.compile(pattern.toString(), Pattern.CASE_INSENSITIVE)
                        .matcher(value.toString()).matches();
                }
                catch (PatternSyntaxException e)
                {
                    // A malformed pattern is reported as a RuleException instead of an unchecked
                    // exception.
                    throw new RuleException(e);
                }
            }
        };
    }
}
