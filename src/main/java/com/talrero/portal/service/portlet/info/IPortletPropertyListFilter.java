/*
 * Answers, per property definition, whether it is hidden or read-only.
 */
package com.talrero.portal.service.portlet.info;

public interface IPortletPropertyListFilter
{
	boolean isHidden(IPortletPropertyInfo pi);
	boolean isReadonly(IPortletPropertyInfo pi);
}
