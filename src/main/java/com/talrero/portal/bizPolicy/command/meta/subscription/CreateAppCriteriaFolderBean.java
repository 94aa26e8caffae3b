/*
 * Carries the name, layout and description for a new application criteria folder into
 * CreateAppCriteriaFolderCommand, which reads the name through geFolderName.
 */
package com.talrero.portal.bizPolicy.command.meta.subscription;

import com.talrero.portal.bizPolicy.command.impl.CommandBean;

public class CreateAppCriteriaFolderBean
    extends CommandBean
{
    private static final long serialVersionUID = -9075073832844798173L;

    public void release()
    {
        super.release();
        m_folderName = null;
        m_layout = null;
        m_description = null;
    }

    public String geFolderName()
    {
        return m_folderName;
    }

    public void setFolderName(String folderName)
    {
        m_folderName = folderName;
    }

    public String getLayout()
    {
        return m_layout;
    }

    public void setLayout(String layout)
    {
        m_layout = layout;
    }

    public String getDescription()
    {
        return m_description;
    }

    public void setDescription(String description)
    {
        m_description = description;
    }

    protected String m_folderName;
    protected String m_layout;
    protected String m_description;

    /**
     * All three fields start as null and release nulls them again. Any value the request leaves
     * unset therefore reaches the mechanics as null, because the command forwards the fields
     * unchanged.
     */
    public CreateAppCriteriaFolderBean()
    {
        m_folderName = null;
        m_layout = null;
        m_description = null;
    }
}
