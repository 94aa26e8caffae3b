package com.talrero.portal.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;

import stubs.hosts.MailHost;

/**
 * E-mail delivery: subscription mails and GDPR notices of a profile change or a deletion
 * go through the general e-mail service and the wm_emaildeliverer's SMTP workers to the SMTP host
 * (config:/email.properties points at localhost:2525), here GreenMail started in-process. Privacy is enabled in
 * config:/gdpr.json.
 */
public class MailChecks {

    /**
     * These are shared by all checks of the class: started once in start, with the SMTP host
     * stopped in stop.
     */
    private static GreenMail smtp;

    private static PortalServer.Client admin;

    private static String token;

    @BeforeClass
    public static void start() throws Exception {
        PortalServer.start();
        smtp = MailHost.start(MailHost.PORT);
        admin = new PortalServer.Client();
        admin.post("/", "username", "sysadmin", "password", "manage");
        // Asked for after signing in, so the token belongs to admin's session. Every run call
        // sends it.
        token = admin.get("/?command=getAXSRFT&serializeResult=text").body.trim();
    }

    @AfterClass
    public static void stop() {
        smtp.stop();
    }

    private static int run(String command, String... pairs) throws Exception {
        // The token goes after the caller's name/value pairs, so pairs must come in whole pairs.
        String[] all = java.util.Arrays.copyOf(pairs, pairs.length + 2);
        all[pairs.length] = "axsrft";
        all[pairs.length + 1] = token;
        return admin.post("/?command=" + command, all).status;
    }

    /**
     * Waits up to 30 s for a mail to the address and answers the last one that reached its mailbox. The mailbox is
     * read, not the To headers: subscription mails name their recipients nondisclosed.
     */
    private static MimeMessage mailTo(String address) throws Exception {
        // 60 tries 500 ms apart give the 30 s. The loop ends only by a return or the
        // AssertionError below.
        for (int i = 0; i < 60; i++) {
            com.icegreen.greenmail.user.GreenMailUser user = smtp.getUserManager().getUserByEmail(address);
            // An address GreenMail has no user for yet counts as an empty mailbox, so a mail still
            // on its way is waited for rather than failing the check.
            java.util.List<com.icegreen.greenmail.store.StoredMessage> received = user == null ? java.util.Collections.emptyList()
                : smtp.getManagers().getImapHostManager().getInbox(user).getMessages();
            if (!received.isEmpty()) {
                // The newest mail is answered, since one mailbox may hold several.
                return received.get(received.size() - 1).getMimeMessage();
            }
            Thread.sleep(500);
        }
        throw new AssertionError("no mail for " + address + " reached the SMTP host");
    }

    private static String createUser(String first) throws Exception {
        // The suffix is the clock modulo 36^4 = 1679616 in base 36, so at most four characters
        // ("zzzz" for 1679615). It repeats about every 28 minutes, so two runs that far apart can
        // pick the same uid.
        String uid = first.toLowerCase() + Long.toString(System.currentTimeMillis() % 1679616, 36);
        assertEquals(200, run("createPrincipal", "dirServiceID", DirectoryChecks.SYSDIR, "type", "0", "uid", uid,
            "principalProps", "firstName=" + first, "password", "pw-" + uid, "email", uid + "@example.com"));
        return uid;
    }

    @Test
    public void changedProfileIsMailedToTheUser() throws Exception {
        String uid = createUser("Mia");
        assertEquals(200, run("modifyPrincipal", "principalURI", "/directory/system/user/uid%3D" + uid,
            "attrName", "lastName", "attrValue", "Moss"));
        MimeMessage mail = mailTo(uid + "@example.com");
        assertEquals(uid + "@example.com", mail.getRecipients(Message.RecipientType.TO)[0].toString());
        assertEquals("MWS - User attributes changed", mail.getSubject());
        String body = GreenMailUtil.getBody(mail);
        // gdpr.json's dataInclusionType 1 names the changed attributes without their values
        assertTrue(body, body.contains("Hello " + uid) && body.contains("Last Name"));
    }

    /**
     * A user subscribes to a folder; sysadmin adds a page to it; the subscription's matching
     * (spSub_Match_list) raises the delivery event and wm_emailagent's deliverer mails the subscriber.
     */
    @Test
    public void pageAddedToASubscribedFolderIsMailedToTheSubscriber() throws Exception {
        String uid = createUser("Sub");
        String folder = createChild("/meta/default/folder/0000000002", "mailSub" + uid, "folder");
        PortalServer.Client user = new PortalServer.Client();
        user.post("/", "username", uid, "password", "pw-" + uid);
        String userToken = user.get("/?command=getAXSRFT&serializeResult=text").body.trim();
        // Subscribes through the user's own session and token, so the subscription is the user's,
        // not sysadmin's.
        assertEquals(200, user.post(folder + "?command=setSubscription", "methods", "1", "axsrft", userToken).status);
        createChild(folder, "mailPage" + uid, "workspace");
        MimeMessage mail = mailTo(uid + "@example.com");
        assertEquals("mailPage" + uid + " was added to mailSub" + uid, mail.getSubject());
        String body = GreenMailUtil.getBody(mail);
        assertTrue(body, body.contains("sysadmin added Item \"mailPage" + uid + "\" to \"mailSub" + uid + "\""));
    }

    /** Makes a child of the container at path as sysadmin and gives back the new thing's path. */
    private static String createChild(String path, String name, String xtype) throws Exception {
        PortalServer.Reply r = admin.post(path + "?command=createChildCommand", "name", name, "xtype", xtype, "dynReturnUrl", "1",
            "axsrft", token);
        // Without the 303 there is no Location to read the new path from.
        assertEquals(r.body, 303, r.status);
        return java.net.URI.create(r.header("Location")).getPath();
    }

    /**
     * sysadmin enrols a user with totpcredentials; storing the secret raises the user's change event, whose
     * TOTP listener mails the key to the user.
     */
    @Test
    public void totpEnrolmentMailsTheSharedSecret() throws Exception {
        DirectoryChecks.signIn();
        DirectoryChecks.userProfileProvider();
        String uid = createUser("Tom");
        // The portal user behind the directory user is made before enrolling, as in the deletion
        // check.
        assertEquals(200, run("initializePrincipal", "principalURI", "/directory/system/user/uid%3D" + uid));
        PortalServer.Reply enrolled = admin.post("/?command=totpcredentials", "name", uid, "serializeResult", "plain-json",
            "axsrft", token);
        // The key is read as base32 (A–Z, 2–7), and the mail must carry that same key.
        Matcher key = Pattern.compile("\"key\":\"([A-Z2-7]+)\"").matcher(enrolled.body);
        assertTrue(enrolled.body, key.find());
        MimeMessage mail = mailTo(uid + "@example.com");
        assertEquals("One-time Password Shared Secret", mail.getSubject());
        assertTrue(GreenMailUtil.getBody(mail).contains(key.group(1)));
    }

    @Test
    public void deletedUserAndTheAdministratorAreMailed() throws Exception {
        String uid = createUser("Del");
        // the portal user behind the directory user, as a first sign-in makes it
        assertEquals(200, run("initializePrincipal", "principalURI", "/directory/system/user/uid%3D" + uid));
        assertEquals(200, run("deletePrincipal", "principalURI", "/directory/system/user/uid%3D" + uid));
        assertEquals("MWS - User deleted", mailTo(uid + "@example.com").getSubject());
        // the copy goes to admin.email.address of config:/email.properties, marked as the administrator's
        MimeMessage copy = mailTo("sysadmin@localhost");
        String body = GreenMailUtil.getBody(copy);
        assertTrue(body, body.contains("Copy to Administrator") && body.contains("Hello " + uid));
    }
}
