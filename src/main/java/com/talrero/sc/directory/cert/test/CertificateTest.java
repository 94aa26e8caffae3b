/*
 * Checks certificate mapping for a user of one directory: it maps the first listed certificate to
 * the named user, then reads the certificate thing's owner. It needs the user and at least one
 * stored certificate, and fails with a message when either is missing. The expected owner is built
 * with the same user initialization the mapper uses, so both sides are thing IDs of the user's
 * portal object.
 */
package com.talrero.sc.directory.cert.test;

import com.talrero.portal.mech.dir.impl.DirMechanicsUtils;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.PortalSystem;
import com.talrero.sc.directory.IDirectoryPrincipal;
import com.talrero.sc.directory.IDirectorySession;
import com.talrero.sc.directory.cert.CertificateMapping;
import com.talrero.sc.directory.cert.ICertificate;
import com.talrero.sc.directory.cert.ICertificateManager;
import com.talrero.sc.directory.test.BaseDirectoryTest;

import java.util.List;

/**
 * Certificate mapping checks, run for users of a given directory (the name says which).
 */
public class CertificateTest extends BaseDirectoryTest
{
    public CertificateTest(String name)
    {
        super(name);
    }

    /**
     * Maps the first stored certificate to the user and checks that the certificate item is then
     * owned by that user's portal object.
     */
    public void testCertificateMapper(String userName) throws Exception
    {
        IDirectorySession session = getDirectorySession();
        IDirectoryPrincipal user = session.lookupPrincipalByName(userName, IDirectoryPrincipal.TYPE_USER);
        assertNotNull("should find user " + userName + " (" + getName() + ")", user);

        ICertificateManager certificateManager = session.getCertificateManager();
        List<ICertificate> certificates = certificateManager.listCertificates();
        assertFalse("there is no certificate stored in the portal", certificates.isEmpty());
        // Only the first certificate is used; the listing order decides which one.
        ICertificate certificate = certificates.get(0);

        certificateManager.getCertificateMapper().addMapping(new CertificateMapping(certificate.getID(), userName));

        IThingID certificateID = (IThingID)PortalSystem.getPortalSystem().acquireURI(certificate.getID());
        // The assertion holds only when this call yields the same thing ID the mapper set as
        // owner.
        IThingID userID = DirMechanicsUtils.initializeUserWithResult(PortalSystem.getPortalSystem().acquireURI(user.getID()));
        assertEquals("certificate " + certificate.getID() + " should be mapped to " + userName,
                userID, certificateID.getThing().getOwnerID());
    }
}
