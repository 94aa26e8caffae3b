package com.talrero.caf.rules;

/**
 * A term holding a fixed value.
 */
public interface IConstant extends ITerm
{
    /**
     * May be null. RuleEditingContext fills a null constant from a bound variable's default value.
     */
    public Object getConstant();

    public void setConstant(Object constant);
}
