package com.talrero.portal.service.dir;

import com.talrero.portal.PortalException;
import com.talrero.rtl.util.DynamicExpressionTools;

import java.util.Comparator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sorts principals (or any objects with properties) by the string value of a property expression
 * such as "{name}". A bare property name such as "Key" is read as "{Key}". The comparison ignores
 * case, and missing or empty values sort last in ascending order.
 */
public class PrincipalSortComparator implements Comparator<Object>
{
	private static final Logger logger = LoggerFactory.getLogger(PrincipalSortComparator.class);

	/** Used for null values, so they come after real values. */
	private static final String NULL_SORT_VALUE = "ZZZZ";

	protected String m_sortExpression;

	protected boolean m_ascending;

	public PrincipalSortComparator(String sortExpression, boolean ascending)
	{
		if (sortExpression == null || sortExpression.length() == 0)
		{
			sortExpression = "{name}";
		}
		else if (sortExpression.indexOf('{') == -1)
		{
			// Any '{' marks a full expression, so "a{b}" is used exactly as written.
			sortExpression = "{" + sortExpression + "}";
		}
		m_sortExpression = sortExpression;
		m_ascending = ascending;
	}

	public int compare(Object o1, Object o2)
	{
		int cmp = getSortValue(o1).compareToIgnoreCase(getSortValue(o2));
		// Descending order negates the result, so missing values sorted as "ZZZZ" then come first.
		return m_ascending ? cmp : -cmp;
	}

	protected String getSortValue(Object obj)
	{
		String value = NULL_SORT_VALUE;
		if (obj == null)
		{
			return value;
		}
		try
		{
			Object objVal = DynamicExpressionTools.evaluate(m_sortExpression, obj, null, null, null);
			// Null and empty values keep "ZZZZ". A real value that sorts after it still comes
			// later; for example "zzzzz" is greater because it matches the first four letters and
			// is longer.
			if (objVal != null && objVal.toString().length() > 0)
			{
				value = objVal.toString();
			}
		}
		catch (PortalException e)
		{
			// A failed evaluation is logged and the object is sorted as missing, so one bad object
			// does not stop the sort.
			logger.warn("Cannot evaluate sort expression " + m_sortExpression + " on " + obj + ": " + e.getMessage());
		}
		return value;
	}
}
