/*
 * Lets an import command take part in recording by receiving a visitor in acceptRecord, which it
 * may drive over its elements.
 */
package com.talrero.portal.bizPolicy.command.system.xml.record;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.mech.access.PortalAccessException;

public interface IXMLImportRecord {
    public void acceptRecord(IXMLImportElementVisitor visitor) throws BizException, PortalException, PortalAccessException;
}
