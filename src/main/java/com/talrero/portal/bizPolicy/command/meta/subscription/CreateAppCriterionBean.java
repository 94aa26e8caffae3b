/*
 * Carries the fields of one new application criterion: the parent criteria folder ID, the
 * criterion's name and info, an operation given both as a name and as an integer code, and a
 * property string. CreateAppCriterionCommand reads them all and forwards them in that order to the
 * subscribable mechanics.
 */
package com.talrero.portal.bizPolicy.command.meta.subscription;

import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.service.meta2.thing.IThingID;

public class CreateAppCriterionBean
    extends CommandBean
{
    private static final long serialVersionUID = 5999706058359810603L;

    public void release()
    {
        super.release();
        m_appCriteriaFolderID = null;
        m_criterionName = null;
        m_criterionInfo = null;
        m_operationName = null;
        // The code resets to 0, the same value the constructor sets. A bean whose code was never
        // set and one just released therefore look the same.
        m_operationCode = 0;
        m_property = null;
    }

    public IThingID getCriteriaFolderID()
    {
        return m_appCriteriaFolderID;
    }

    public void setCriteriaFolderID(IThingID appCriteriaFolderID)
    {
        m_appCriteriaFolderID = appCriteriaFolderID;
    }

    public String getCriterionName()
    {
        return m_criterionName;
    }

    public void setCriterionName(String criterionName)
    {
        m_criterionName = criterionName;
    }

    public String getCriterionInfo()
    {
        return m_criterionInfo;
    }

    public void setCriterionInfo(String criterionInfo)
    {
        m_criterionInfo = criterionInfo;
    }

    public String getOperationName()
    {
        return m_operationName;
    }

    public void setOperationName(String operationName)
    {
        m_operationName = operationName;
    }

    public int getOperationCode()
    {
        return m_operationCode;
    }

    public void setOperationCode(int operationCode)
    {
        m_operationCode = operationCode;
    }

    public String getProperty()
    {
        return m_property;
    }

    public void setProperty(String property)
    {
        m_property = property;
    }

    /**
     * Stored as m_appCriteriaFolderID but read and written through getCriteriaFolderID and
     * setCriteriaFolderID.
     */
    protected IThingID m_appCriteriaFolderID;
    protected String m_criterionName;
    protected String m_criterionInfo;
    protected String m_operationName;
    /**
     * A primitive int, so a code that was never supplied is indistinguishable from an explicit 0.
     */
    protected int m_operationCode;
    protected String m_property;

    public CreateAppCriterionBean()
    {
        m_appCriteriaFolderID = null;
        m_criterionName = null;
        m_criterionInfo = null;
        m_operationName = null;
        m_operationCode = 0;
        m_property = null;
    }
}
