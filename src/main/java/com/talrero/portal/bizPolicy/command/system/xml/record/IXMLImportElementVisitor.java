/*
 * Visitor contract for XML import elements: visit handles one configuration element, and
 * getContext exposes the shared RecordingContext that carries state between visits.
 */
package com.talrero.portal.bizPolicy.command.system.xml.record;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.mech.access.PortalAccessException;

import org.w3c.dom.Element;

public interface IXMLImportElementVisitor {
    public RecordingContext getContext();

    public void visit(Element configElem) throws BizException, PortalException, PortalAccessException;
}
