/*
 * Stand-in for the SMTP server the portal mails through (config:/email.properties: smtp.host, mail.smtp.port):
 * GreenMail (com.icegreen:greenmail), which keeps what it receives in memory. Started on its own it prints each
 * message it receives (recipients, subject, body).
 *
 *   java -cp target/classes:<dependencies> stubs.hosts.MailHost [port (2525)]
 */
package stubs.hosts;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import javax.mail.internet.MimeMessage;

public final class MailHost {

    public static final int PORT = 2525;

    private MailHost() {
    }

    /** Starts an SMTP server on localhost and the port. */
    public static GreenMail start(int port) {
        // GreenMail only keeps received mail in memory and never relays it onward, unlike a real
        // SMTP server.
        GreenMail mail = new GreenMail(new ServerSetup(port, "localhost", ServerSetup.PROTOCOL_SMTP));
        mail.start();
        return mail;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        GreenMail mail = start(port);
        System.out.println("SMTP host on localhost:" + port);
        // GreenMail answers the messages mailbox by mailbox, not in arrival order: remember which were shown
        Set<MimeMessage> shown = Collections.newSetFromMap(new IdentityHashMap<>());
        while (true) {
            mail.waitForIncomingEmail(60000, shown.size() + 1);
            for (MimeMessage m : mail.getReceivedMessages()) {
                if (!shown.add(m)) {
                    continue;
                }
                System.out.println("to " + m.getHeader("To", ", ") + ": "
                    + m.getSubject() + "\n" + GreenMailUtil.getBody(m));
            }
        }
    }
}
