/*
 * Imports an X.509 certificate element, replacing any stored certificate with the same identity
 * and optionally mapping it to a user. importNode reads and strips the certificateuser element
 * first. It then deletes the stored certificate that matches on issuer DN, serial number and type,
 * and runs the base import. When a user name was found, it maps the new certificate's URI to that
 * user.
 */
package com.talrero.portal.bizPolicy.command.system.xmlx;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.system.xml.XMLImport;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.xml.XMLUtil;
import com.talrero.sc.directory.DirectorySystemFactory;
import com.talrero.sc.directory.cert.CertificateMapping;
import com.talrero.sc.directory.cert.ICertificate;
import com.talrero.sc.directory.cert.ICertificateManager;
import com.talrero.sc.directory.cert.ICertificateMapper;
import com.talrero.sc.directory.cert.impl.CertificateManager;

import java.util.List;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

@Component(service = {ICommand.class}, property = {"name:String=xmlImport", "type:String=wm_xt_x509_cert", "category:String=system", "securityRealm:String=securityrealm.command.restricted", "axsrft:Boolean=true"}, immediate = true)
public class XMLImportCertificate extends XMLImport {
    @Activate
    protected void activate(Map<String, Object> config) throws InitializationException {
        super.activate(config);
    }

    @Deactivate
    protected void deactivate() {
        super.deactivate();
    }

    protected IURI importNode(IContext context, Element configElem, IURI parent, List<IURI> uriList) throws BizException, PortalException, PortalAccessException {
        // This single session's certificate manager serves both the deletion and the mapping
        // below.
        ICertificateManager certManager = DirectorySystemFactory.getDirectorySystem().createSession().getCertificateManager();
        // Runs before super.importNode because it removes the certificateuser elements from
        // configElem's owner document.
        String certificateUser = getCertificateUser(configElem);
        // Runs before the base import, so the matching stored certificate is deleted before the
        // new element is imported.
        findAndDeleteCertificate(configElem, certManager);
        IURI uri = super.importNode(context, configElem, parent, uriList);
        if (certificateUser != null) {
            ICertificateMapper mapper = certManager.getCertificateMapper();
            mapper.addMapping(new CertificateMapping(uri.toString(), certificateUser));
        }
        return uri;
    }

    private String getCertificateUser(Element configElem) {
        String certificateUser = null;
        // The // path searches the whole owner document. A name is taken only when exactly one
        // certificateuser exists, yet every such element is removed.
        NodeList children = XMLUtil.selectNodeList(configElem, "//certificateuser");
        if (children.getLength() == 1) {
            certificateUser = children.item(0).getAttributes().getNamedItem("name").getNodeValue();
        }
        XMLUtil.excludeElements(configElem.getOwnerDocument(), "//certificateuser");
        return certificateUser;
    }

    private void findAndDeleteCertificate(Element configElem, ICertificateManager certManager) {
        ICertificate certItem = null;
        // Takes the first certificate element in the whole document. It must carry issuerDN,
        // serialNumber and certificateType, or a NullPointerException is thrown.
        NamedNodeMap certNode = XMLUtil.selectNodeList(configElem, "//" + CertificateManager.CERTIFICATE_XTYPE).item(0).getAttributes();
        String issuerDN = certNode.getNamedItem("issuerDN").getNodeValue();
        String serialNumber = certNode.getNamedItem("serialNumber").getNodeValue();
        String certType = certNode.getNamedItem("certificateType").getNodeValue();
        for (ICertificate item : certManager.listCertificates()) {
            // Issuer DN and serial number match ignoring case, and the type must match exactly.
            // Only the first match is deleted.
            if (item.getIssuerDN().equalsIgnoreCase(issuerDN) && item.getSerialNumber().equalsIgnoreCase(serialNumber) && item.getType().equals(certType)) {
                certItem = item;
                break;
            }
        }
        if (certItem != null) {
            certManager.deleteCertificate(certItem.getID());
        }
    }
}
