/*
 * Holds one outgoing message whose subject, bodies, sender and TO field are shared by every
 * recipient, plus an ordered list of parsed recipient addresses. The requisition constructor
 * copies TO, sender and recipient strings, setters fill in subject and bodies, and the range
 * getter returns slices of the recipient list for sending in groups.
 */
package com.talrero.portal.portlet.wm_emaildeliverer;

import com.talrero.portal.service.notification.EmailRequisition;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.mail.Address;
import javax.mail.internet.InternetAddress;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * notification mail message - same for all recipients
 */
class NotificationEmail
{
    private Logger logger = LoggerFactory.getLogger(getClass());

    private String m_subject;
    private String m_htmlBody;
    private String m_textBody;
    /**
     * Kept in insertion order, and addRecipient keeps it free of entries that
     * InternetAddress.equals reports as equal.
     */
    private List<Address> m_recipients = new ArrayList<Address>();
    private String m_to; // TO field

    // sender address
    private String m_from;

    NotificationEmail()
    {}

    /**
     * construct email with the given requisition
     */
    NotificationEmail(EmailRequisition req)
    {
        m_to = req.getTo();
        m_from = req.getFrom();
        // An empty requisition skips the iterator; null or non-string items are skipped, and each
        // string goes through addRecipient.
        if (req.getRecipientCount() != 0) {
            Iterator<String> it = req.recipicientIterator();
            while (it.hasNext()) {
                Object obj = it.next();
                if (obj != null && (obj instanceof String))
                    addRecipient((String)obj);
            }
        }
    }

    void addRecipient(String recipient)
    {
        // Null or empty strings are dropped silently; a string InternetAddress rejects is logged
        // and dropped, so one bad address never stops construction.
        if (recipient != null && recipient.length() != 0) {
            try {
                Address addr = new InternetAddress(recipient);
                if (! m_recipients.contains(addr))
                    m_recipients.add(addr);
            }
            catch (Exception ex) {
                logger.warn("NotificationEmail.addRecipient(), bad email address: " + recipient
                    + ", exception:" + ex.getMessage(), ex);
            }
        }
    }

    void setTo(String to)
    {
        m_to = to;
    }

    String getTo()
    {
        return m_to;
    }

    void setFrom(String from)
    {
        m_from = from;
    }

    String getFrom()
    {
        return m_from;
    }

    void setSubject(String s)
    {
        m_subject = s;
    }

    String getSubject()
    {
        return m_subject;
    }

    void setHtmlBody(String s)
    {
        m_htmlBody = s;
    }

    String getHtmlBody()
    {
        return m_htmlBody;
    }

    void setTextBody(String s)
    {
        m_textBody = s;
    }

    String getTextBody()
    {
        return m_textBody;
    }

    Address[] getRecipients()
    {
        // Returns a new array, so changing it does not alter the list.
        return m_recipients.toArray(new Address[0]);
    }

    /**
     * get a range of recipients - i.e. recipients[first:last-1]
     */
    Address[] getRecipients(int first, int last)
    {
        final Address[] empty_list = new Address[0];
        // Ranges are half-open and clamped: with 250 recipients, (200, 300) gives entries 200 to
        // 249, (250, 300) gives an empty array, and a negative first or a last not above first
        // also gives an empty array.
        if (first >= 0 && last > first) {
            int n = m_recipients.size();
            if (first >= n) return empty_list;
            if (last > n) last = n;
            if (first == 0 && last == n)
                return m_recipients.toArray(empty_list);
            else
                return m_recipients.subList(first,last).toArray(empty_list);
        }
        return empty_list;
    }

    int recipientCount()
    {
        return m_recipients == null? 0 : m_recipients.size();
    }

    /** add n # of bogus recipients */
    void addBogusAddresses(int n)
    {
        try {
            Address[] bogus_list = new Address[] {
                new InternetAddress("nobody01@bogus.example"),
                new InternetAddress("nobody02@bogus.example"),
                new InternetAddress("nobody03@bogus.example"),
                new InternetAddress("nobody04@bogus.example"),
                new InternetAddress("nobody05@bogus.example"),
                new InternetAddress("nobody06@bogus.example"),
                new InternetAddress("nobody07@bogus.example"),
                new InternetAddress("nobody08@bogus.example"),
                new InternetAddress("nobody09@bogus.example"),
                new InternetAddress("nobody10@bogus.example"),
            };
            // n counts down before indexing, so n = 12 adds nobody02, nobody01, nobody10 and so on
            // down to nobody01, bypassing the duplicate check; if any address fails to build,
            // nothing is added.
            while (n-- > 0)
                m_recipients.add(bogus_list[n % bogus_list.length]);
        }
        catch (Exception e) {}
    }
}
