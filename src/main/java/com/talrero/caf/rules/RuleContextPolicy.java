package com.talrero.caf.rules;

/**
 * Evaluation options of a rule context.
 */
public class RuleContextPolicy
{
    /**
     * False by default, so a missing object fails evaluation unless this is turned on.
     */
    protected boolean m_shouldIgnoreMissingObjects = false;

    /**
     * When true, a reference to an object the context does not hold evaluates to null and marks
     * the context as having an undetermined object instead of failing the evaluation.
     */
    public boolean getShouldIgnoreMissingObjects()
    {
        return m_shouldIgnoreMissingObjects;
    }

    public void setShouldIgnoreMissingObjects(boolean shouldIgnoreMissingObjects)
    {
        m_shouldIgnoreMissingObjects = shouldIgnoreMissingObjects;
    }
}
