package com.talrero.portal.service.audit;

import com.talrero.portal.system.IComponentProvider;

import java.util.List;

public interface IAuditManager extends IComponentProvider {

    public boolean isAuditEnabled();

    /***
     * Return the list of available audit configurations
     * @return
     */
    public List<IAuditItem> getAvailableAuditItems();

    /***
     * Update audit configuration
     * @param isAuditEnabled
     * @throws Exception
     */
    public void updateAuditing(boolean isAuditEnabled) throws Exception;

    /**
     * Update the audit configuration to match the input list.
     * @param isAuditEnabled
     * @param auditItems
     * @throws Exception
     */
    public void updateAuditing(boolean isAuditEnabled, List<IAuditItem> auditItems) throws Exception;

    /**
     * Restarts auditing so that the current configuration takes effect.
     */
    public void restartAuditing();

}
