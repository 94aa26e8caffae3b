/*
 * Assigns a value to the context variable named by the result attribute. The value comes either
 * from the value attribute or from the return_result variable after the element's children are
 * imported. A value attribute is first looked up as a context variable and is otherwise used as a
 * literal string. The element itself produces no URI.
 */
package com.talrero.portal.bizPolicy.command.system.xml;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.system.xml.record.IXMLImportElementVisitor;
import com.talrero.portal.bizPolicy.command.system.xml.record.RecordingContext;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.xml.XMLUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.w3c.dom.traversal.NodeIterator;

/**
 * Registered as the xmlImport command of type set, under the restricted command security realm.
 */
@Component(service=ICommand.class, property = {"name:String=xmlImport", "type:String=set", "category:String=system", "securityRealm:String=securityrealm.command.restricted", "axsrft:Boolean=true" }, immediate=true)
public class XMLImportSet extends XMLImport
{
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    @Activate
    protected void activate(Map<String, Object> config) throws InitializationException
    {
        super.activate(config);
    }

    @Deactivate
    protected void deactivate()
    {
        super.deactivate();
    }

    protected IURI importNode(IContext context, Element configElem, IURI parent,
        List<IURI> uriList) throws BizException, PortalException, PortalAccessException
    {
        String resultName = configElem.getAttribute("result");
        String valueName = configElem.getAttribute("value");
        Object value = null;
        // For value="count" with a context variable count holding 5, the result gets 5; for
        // value="hello" when getContextVariable returns null, it gets the string "hello".
        if (StringTools.notEmpty(valueName))
        {
            value = getContextVariable(context, valueName);
            if (value == null)
                value = valueName;
        }
        else
        {
            // Clearing return_result first keeps a value left by an earlier element from being
            // read back as the result of these children.
            removeContextVariable(context, "return_result");
            NodeIterator nodeIterator = new XMLUtil.NodeListIterator(configElem
                .getChildNodes());
            // Children are imported with a null parent and share the caller's uriList.
            super.xmlImportList(context, nodeIterator, null, uriList);            
            value = getContextVariable(context, "return_result");
        }
        // Without a result attribute the children still run and the value is still computed, but
        // nothing is stored.
        if (StringTools.notEmpty(resultName))
            setContextVariable(context, resultName, value);
        return null;
    }

    // importNode runs with the recording context's user, element and context URI, and any URIs the
    // children add to the new list are discarded.
    public void acceptRecord(IXMLImportElementVisitor visitor) throws BizException, PortalException,
            PortalAccessException
    {
        logger.debug("recordState called for: " + this.getClass().getSimpleName());

        RecordingContext recordingContext = visitor.getContext();
        IContext userContext = recordingContext.getUserContext();
        Element currentElement = recordingContext.getCurrentElement();
        IURI currentContextURI = recordingContext.getContextURI();
        // the set never affects the xml output directly, but it could run commands which
        // do. the set import is run so those commands run, and recording goes on from there.
        importNode(userContext, currentElement, currentContextURI, new ArrayList<IURI>());
    }
}
