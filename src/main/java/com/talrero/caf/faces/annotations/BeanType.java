package com.talrero.caf.faces.annotations;

/**
 * Role of a managed bean in a CAF application.
 */
public enum BeanType
{
    APPLICATION,
    PORTLET,
    /**
     * The default role in DTManagedBean.
     */
    PAGE
}
