package com.talrero.rtl.event;

/**
 * Marks events whose classes come from a portlet application; remote copies are read with the
 * object creation class loader, which sees the portlet classes.
 */
public interface IUsingPortletClassloader {
}
