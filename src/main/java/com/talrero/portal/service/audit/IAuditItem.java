/*
 * Describes one configurable audit entry, with its family, class string, name, enabled and
 * security-audit flags, and ordering through Comparable.
 */
package com.talrero.portal.service.audit;

public interface IAuditItem extends Comparable<IAuditItem>
{
    public String getFamily();

    public void setFamily(String family);

    public String getClassString();

    public void setClassString(String aClassString);

    public boolean isSecurityAudit();

    public void setSecurityAudit(boolean securityAudit);

    public boolean isEnabled();

    public void setEnabled(boolean enabled);

    /**
     * The change flag stays set until resetChanged clears it.
     */
    public boolean hasChanged();

    public void resetChanged();

    public String getName();
}
