package com.talrero.bpm.process;

/**
 * One condition of a process search: a "table.field" name, an operator and a value.
 */
public class BpmProcessSearchQueryTerm
{
	private String field;
	private String operator;
	private Object value;

	/**
	 * The values are kept as given; nothing here checks the field name, operator or value.
	 */
	public BpmProcessSearchQueryTerm(String field, String operator, Object value)
	{
		this.field = field;
		this.operator = operator;
		this.value = value;
	}

	public String getField()
	{
		return field;
	}

	public String getOperator()
	{
		return operator;
	}

	public Object getValue()
	{
		return value;
	}
}
