package com.talrero.portal.service.dir.gdpr.impl;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.talrero.portal.service.dir.gdpr.IGdprNotification;
import com.talrero.rtl.util.FileUtil;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Only the fields are serialized. The transient template file and HTML are left out, and null
 * fields are skipped.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonAutoDetect(
        fieldVisibility = JsonAutoDetect.Visibility.ANY,
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
public class GdprNotification implements Serializable, Cloneable, IGdprNotification
{
    /**
     * The serialVersionUID must stay the same, or serialized instances can no longer be read.
     */
    private static final long serialVersionUID = 610186971374231597L;

    private static Logger LOGGER = LoggerFactory.getLogger(GdprNotification.class);

    private static final String RESOURCE_LOCATION = "/config/default/";

    // Whether the notification is ready to be sent
    private boolean enabled = true;

    // The notification subject line
    private String notifySubject;

    // Notification template content, as a plain text string
    private String templateText = null;

    // Notification template location, when used from a filesystem
    private transient String templateFile;

    // Notification template, but formatted with HTML, as a string
    // This will be automatically generated
    private transient String templateHtml = null;


    /**
     * Used by Jackson. An instance built this way has a null templateFile, so it depends on
     * templateText being present in the JSON.
     */
    public GdprNotification() { }

    public GdprNotification(String file, String subject)
    {
        templateFile = file;
        notifySubject = subject;
        // The text is loaded eagerly, so it is stored in the JSON when the defaults are saved.
        templateText = getNotificationTextTemplate();
    }

    /* (non-Javadoc)
     *
     * @see com.talrero.portal.service.dir.gdpr.IGdprNotification#isEnabled()
     */
    @Override
    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean value)
    {
        enabled = value;
    }

    /* (non-Javadoc)
     *
     * @see com.talrero.portal.service.dir.gdpr.IGdprNotification#getNotificationSubject()
     */
    @Override
    public String getNotificationSubject()
    {
        return notifySubject;
    }

    public void setNotificationSubject(String value)
    {
        notifySubject = value;
    }

    /* (non-Javadoc)
     *
     * @see com.talrero.portal.service.dir.gdpr.IGdprNotification#getNotificationTextTemplate()
     */
    @Override
    public String getNotificationTextTemplate()
    {
        // The lookup is done once. An empty result is cached as "", which is not null, so a failed
        // load is not retried.
        if (templateText == null)
            templateText = getTemplateContent(templateFile);

        return templateText;
    }

    public void setNotificationTextTemplate(String value)
    {
        templateText = value;
        // The cached HTML is cleared first, so the getter below rebuilds it from the new text and
        // does not return the stale value.
        templateHtml = null;

        // Force the loading of HTML messages
        templateHtml = getNotificationHtmlTemplate();
    }

    /* (non-Javadoc)
     *
     * @see com.talrero.portal.service.dir.gdpr.IGdprNotification#getNotificationHtmlTemplate()
     */
    @Override
    public String getNotificationHtmlTemplate()
    {
        if (templateHtml == null)
            templateHtml = asHtml(getNotificationTextTemplate());

        return templateHtml;
    }

    /**
     * Gets the template content from the given location.<br>
     *
     * @param templateName The file name of the template to retrieve
     * @return The template content
     */
    private static String getTemplateContent(String templateName)
    {
        String result = "";
        try
        {
            // A template under config:/ takes precedence over the bundled resource of the same
            // name.
            result = FileUtil.toString("config:/" + templateName);
        }
        catch (Exception ex)
        {
            // Failed to find custom template -> load default ones
            try
            {
                // If the resource is missing, getResourceAsStream returns null. The failure is
                // caught below and the content stays "".
                result = FileUtil.getContentToString( GdprNotification.class.getResourceAsStream(RESOURCE_LOCATION + templateName) );
                LOGGER.debug("Loaded default template " + templateName + " as resource");
            }
            catch (Exception e)
            {
                // No template found; keep the empty content
                LOGGER.error("Could not load template content for " + templateName);
            }
        }

        return result;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }

    /**
     * The text is not HTML-escaped, so any markup in the template is passed through unchanged. A
     * null text throws NullPointerException.
     */
    public static String asHtml(String text)
    {
        // Newline replacement: \n -> <br/>
        String result = text.replaceAll("\n", "<br/>");

        // Add HTML/body tags
        StringBuilder sb = new StringBuilder();
        sb.append("<html><head>");
        // <style> element appended here
        sb.append("<style>").append(getTemplateContent("gdpr_css.include")).append("</style>");
        sb.append("</head>");
        sb.append("<body>");
        sb.append(result);
        sb.append("</body></html>");

        return sb.toString();
    }

}
