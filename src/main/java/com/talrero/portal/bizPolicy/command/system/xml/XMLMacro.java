package com.talrero.portal.bizPolicy.command.system.xml;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.system.ISystemPolicy;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.FileUtil;
import com.talrero.rtl.util.xml.XMLUtil;

import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Executes an XML configuration snippet, substituting local dynamic variables
 * using a map of name/value pairs. For documentation of the XML format of a
 * configuration snippet, refer to the xmlImport command.
 *
 * @command.parameter xmlTemplate URI the URI of a file resource template, in
 *                    which any '&name;' patterns will be replaced with the
 *                    corresponding values in properties.
 *
 * @command.parameter properties Map a map of template property names mapped
 *                    onto String values.
 */
@Component(service = ICommand.class, property = {"name:String=xmlMacro", "category:String=system",
        "securityRealm:String=securityrealm.command.restricted", "axsrft:Boolean=true"}, immediate = true)
public class XMLMacro extends Command {
    private Logger logger = LoggerFactory.getLogger(this.getClass());
    public static final String COMMAND_NAME = "xmlMacro";

    @Override
    @Activate
    protected void activate(Map<String, Object> config) throws InitializationException {
        super.activate(config);
    }

    @Override
    @Deactivate
    protected void deactivate() {
        super.deactivate();
    }

    public static class XmlMacroBean extends CommandBean {

        private static final long serialVersionUID = -3087367950628841084L;
        protected IURI m_xmlTemplate;

        public IURI getXmlTemplate() {
            return m_xmlTemplate;
        }

        public void setXmlTemplate(IURI xmlTemplate) {
            m_xmlTemplate = xmlTemplate;
        }
    }

    @Override
    protected String getCommandBeanClassName() {
        return XmlMacroBean.class.getName();
    }

    @Override
    public Class<?> getReturnType() {
        return List.class;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object handle(IContext context, ICommandBean commandBean) throws BizException {
        XmlMacroBean bean = (XmlMacroBean) commandBean;
        return xmlMacro(context, bean.getXmlTemplate(), bean.getProperties());
    }

    /**
     * Execute a command
     * 
     * @param context
     * @param xmlTemplate
     * @param properties
     * @return List the details of each XML object imported
     * @throws BizException
     */
    public List<IURI> xmlMacro(IContext context, IURI xmlTemplate, Map<?, ?> properties) throws BizException {
        // Kept outside the try block so the error log in the catch can show the template text, or
        // null if loading failed before any text was read.
        String xmlText = null;
        try {
            IBizPolicyManager bizPolicyManager =
                    PortalSystem.getComponentProvider(IBizPolicyManager.class);
            // The template URI is resolved under the "meta:/" scheme, so a template URI of
            // "a/b.xml" is read from "meta:/a/b.xml".
            InputStream inputStream = FileUtil.getInputStream("meta:/" + xmlTemplate.toString());
            xmlText = com.talrero.caf.common.StringTools.toString(inputStream);
            inputStream.close();
            // replace each entity with it's value
            for (Iterator<?> it = properties.entrySet().iterator(); it.hasNext();) {
                Map.Entry<?, ?> entry = (Map.Entry<?, ?>) it.next();
                Object keyObj = entry.getKey();
                Object valueObj = entry.getValue();
                // Entries whose key or value is not a String are skipped, so their "&name;"
                // pattern stays in the text and has to parse as an XML entity reference.
                if ((keyObj instanceof String) && (valueObj instanceof String)) {
                    // Escape valueObj, if needed
                    valueObj = escapeStringIfNeeded(valueObj);
                    // Each "&key;" pattern is replaced with the escaped value. For key "alias" and
                    // value "a<b", "&alias;" becomes "a&lt;b".
                    xmlText =
                            com.talrero.caf.common.StringTools.change(xmlText, '&' + (String) keyObj + ';',
                                    (String) valueObj);
                }
            }
            logger.debug("Executing xmlMacro: " + xmlText);
            // Parsing happens only after every substitution, so the template on its own may hold
            // entity references that would not resolve as XML.
            Document document = XMLUtil.loadDocumentFromXML(xmlText); // load
            Element configElement = document.getDocumentElement();
            ISystemPolicy systemPolicy = (ISystemPolicy) bizPolicyManager.getBizPolicy("system");
            return systemPolicy.xmlImport(context, configElement, null);
        } catch (Exception e) {
            logger.error("Exeption with xmlMacro: " + xmlText);
            if (e instanceof BizException)
                throw (BizException) e;
            else
                throw new BizException(e, COMMAND_NAME);
        }
    }

    /**
     * Escape String value if needed.
     * 
     * @param valueObj
     * @return escaped valueObj
     */
    private String escapeStringIfNeeded(Object valueObj) {
        String value = (String) valueObj;
        if (value.equals(StringEscapeUtils.unescapeXml(value))) {
            return StringEscapeUtils.escapeXml(value);
        }
        return value;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isWebServiceEnabled() throws PortalException {
        return false;
    }
}
