/*
 * Visits one import configuration element by looking up the xmlImport subcommand named by the
 * element's tag and handing control back to that command through acceptRecord. The shared
 * RecordingContext supplies the user context, context URI and output parent. For the length of the
 * call, its current element is set to the visited element, and the previous one is restored
 * afterwards so that nested visits unwind correctly.
 */
package com.talrero.portal.bizPolicy.command.system.xml.record;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.command.ICommandManager;
import com.talrero.portal.bizPolicy.command.system.xml.XMLImport;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.system.PortalSystem;

import org.apache.jackrabbit.util.ISO9075;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

public class ImportCommandVisitor implements IXMLImportElementVisitor {
    private Logger logger = LoggerFactory.getLogger(getClass());
    protected RecordingContext context = null;
    public static final boolean DEBUG = false;

    public ImportCommandVisitor(RecordingContext ptdContext) {
        this.context = ptdContext;
    }

    @Override
    public RecordingContext getContext() {
        return context;
    }

    @Override
    public void visit(Element configElem) throws BizException, PortalException, PortalAccessException {
        // Saved so the finally block can restore it; otherwise a nested visit would leave the
        // context pointing at a child element.
        Element oldElement = this.context.getCurrentElement();
        try {
            this.context.setCurrentElement(configElem);
            // The tag is lowercased, then ISO 9075 decoded, to form the subcommand type key for
            // the xmlImport lookup.
            String type = ISO9075.decode(configElem.getTagName().toLowerCase());
            ICommandManager cmdMgr = PortalSystem.getComponentProvider(ICommandManager.class);
            XMLImport actualCommand =
                    (XMLImport) cmdMgr.getCommand(this.context.getUserContext(), "xmlImport", type);
            if (actualCommand instanceof IXMLImportRecord) {
                IXMLImportRecord cmd = (IXMLImportRecord) actualCommand;
                cmd.acceptRecord(this);
            } else {
                // fall back to visiting the children directly
                logger.warn("Command hasn't implemented the IXMLImportRecord interface: "
                        + actualCommand.getClass().getName());
                // Without record support, the children of the current element are visited with
                // this same visitor, keeping the current context URI and output parent.
                RecordingTools.visitChildren(this, this.context.getContextURI(), this.context.getOutputParent(), true);
            }
        } finally {
            this.context.setCurrentElement(oldElement);
        }
    }
}
