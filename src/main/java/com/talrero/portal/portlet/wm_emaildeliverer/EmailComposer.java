/*
 * Turns an e-mail requisition into a NotificationEmail for EmailClient to send. For a SimpleEmail
 * it copies the fixed subject and bodies; for a DynamicEmail it renders the subject, text and HTML
 * layouts through the presentation component "Nbsp". One StringWriter is reused for every render
 * and cleared before each, so concurrent compose calls on one instance would share it. Unsupported
 * types and any failure yield null.
 */
package com.talrero.portal.portlet.wm_emaildeliverer;

import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.portal.framework.IWebApplication;
import com.talrero.portal.framework.presentation.handlers.Nbsp;
import com.talrero.portal.service.notification.DynamicEmail;
import com.talrero.portal.service.notification.EmailRequisition;
import com.talrero.portal.service.notification.SimpleEmail;
import com.talrero.portal.system.PortalSystem;

import java.io.StringWriter;
import java.util.HashMap;

import org.slf4j.Logger;

/**
 * The class handles the processing of any email requisition into a
 * notification email that is sent by EmailClient. 
 */
class EmailComposer 
{
	private Logger logger = LoggingUtils.getLogger("notifications", getClass());

    /**
     * The renderer is looked up once in the constructor; the writer is a shared output buffer for
     * all renders.
     */
    private Nbsp m_renderer = null;
    private StringWriter m_renderOut = new StringWriter();

    public EmailComposer()
    {
    	IWebApplication webApp = PortalSystem.getComponentProvider(IWebApplication.class);
        // Throws ClassCastException when the registered "Nbsp" component is not an Nbsp.
        m_renderer = (Nbsp)webApp.getPresManager().getComponent("Nbsp");
    }

    /**
     * A null requisition matches neither type, and its getClass() call throws; that exception is
     * caught here and gives null.
     */
    NotificationEmail compose(EmailRequisition requisition)
    {
        try
        {
            if (requisition instanceof SimpleEmail)
                return process((SimpleEmail)requisition);

            if (requisition instanceof DynamicEmail)
                return process((DynamicEmail)requisition);

            logger.warn("Unsupported Email Requisition Object type, class = " + requisition.getClass().getName());
        }
        catch (Exception ex)
        {
            logger.warn("Failed to process email requisition, exception: " + ex.getMessage(), ex);
        }

        return null;
    }

    private NotificationEmail process(SimpleEmail requisition)
    {
        NotificationEmail mail = new NotificationEmail(requisition);
        mail.setSubject(requisition.getSubject());
        mail.setTextBody(requisition.getTextBody());
        mail.setHtmlBody(requisition.getHtmlBody());

        return mail;
    }

    private NotificationEmail process(DynamicEmail requisition)
    {
        NotificationEmail mail = new NotificationEmail(requisition);
        HashMap<String, Object> render_params = new HashMap<String, Object>();
        // Layouts see the requisition and the shared writer under these names.
        render_params.put("requisition", requisition);
        render_params.put("out", m_renderOut);

        try
        {
            // Render Email Subject
            String layout = requisition.getSubjectLayout();
            if (layout != null)
            {
                // Clearing the buffer keeps the output of earlier renders out of this field.
                m_renderOut.getBuffer().setLength(0);
                m_renderer.render(layout, m_renderOut, render_params);
                mail.setSubject(m_renderOut.toString());
            }

            // Render body if TextBody Layout exists
            layout = requisition.getTextbodyLayout();
            // A null layout leaves that field of the mail unset, so a DynamicEmail may end up with
            // only a subject, or only one body.
            if (layout != null)
            {
                m_renderOut.getBuffer().setLength(0);
                m_renderer.render(layout, m_renderOut, render_params);
                mail.setTextBody(m_renderOut.toString());
            }

            // Render body if HtmlBody Layout exists
            layout = requisition.getHtmlbodyLayout();
            if (layout != null)
            {
                m_renderOut.getBuffer().setLength(0);
                m_renderer.render(layout, m_renderOut, render_params);
                mail.setHtmlBody(m_renderOut.toString());
            }

            return mail;
        }
        catch (Exception ex)
        {
            // Any render failure drops the whole mail, not just the failing part.
            logger.warn("GeneralEmailProcessor, failed to render email for delivery, exception: " + ex.getMessage(), ex);
        }

        return null;
    }
}
