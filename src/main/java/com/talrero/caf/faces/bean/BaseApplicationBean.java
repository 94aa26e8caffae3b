/*
 * Holds a category and a subcategory name for an application bean as plain properties, null until
 * set; this class itself does not read them.
 */
package com.talrero.caf.faces.bean;

/**
 * Base of application scoped beans, grouped by category for design tools.
 */
public abstract class BaseApplicationBean extends BaseFacesBean
{
    private static final long serialVersionUID = 1L;

    private String m_categoryName;
    private String m_subCategoryName;

    public String getCategoryName()
    {
        return m_categoryName;
    }

    public void setCategoryName(String categoryName)
    {
        m_categoryName = categoryName;
    }

    public String getSubCategoryName()
    {
        return m_subCategoryName;
    }

    public void setSubCategoryName(String subCategoryName)
    {
        m_subCategoryName = subCategoryName;
    }
}
