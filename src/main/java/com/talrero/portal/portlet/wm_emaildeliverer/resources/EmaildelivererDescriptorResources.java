/*
 * Supplies, as a ListResourceBundle, the descriptor strings of the email deliverer portlet: its
 * title, short title, category and description. It also holds the label, description, default
 * value and editor parameters for four preferences: cacheAge, smtpWorkerPoolSize,
 * maxRecipientsPerEmail and queueName. Each preference key is built as
 * javax.portlet.preference.<part>.<preference name>, so renaming a preference means changing every
 * key that carries that name.
 */
package com.talrero.portal.portlet.wm_emaildeliverer.resources;

import java.util.ListResourceBundle;

public class EmaildelivererDescriptorResources extends ListResourceBundle
{
    /**
     * ListResourceBundle calls this to fill its lookup table. A null key or value makes lookups
     * fail with NullPointerException, and a repeated key silently replaces the earlier entry.
     */
    protected Object[][] getContents()
    {
        // The cacheAge titles and values arrays are matched by position and hold eight entries
        // each. For example, "1 hour" at index 6 pairs with "60", and "Forever" at index 7 pairs
        // with "-1". The default "0" is the value paired with "Do not cache data".
        return new Object[][] { { "javax.portlet.title", "Email Deliverer" }, { "javax.portlet.short-title", "Email Deliverer" }, { "javax.portlet.category", "System" }, { "javax.portlet.description", "Email Deliverer: Email Deliverer" }, { "javax.portlet.preference.name.cacheAge", "Cache Age" }, { "javax.portlet.preference.description.cacheAge", "" }, { "javax.portlet.preference.value.cacheAge", "0" }, { "javax.portlet.preference.propertyeditor.param.cacheAge.validationRegexp", "" }, { "javax.portlet.preference.propertyeditor.param.cacheAge.validationRegexpMsg", "" }, { "javax.portlet.preference.propertyeditor.param.cacheAge.titles", new String[] { "Do not cache data", "1 minute", "10 minutes", "15 minutes", "20 minutes", "30 minutes", "1 hour", "Forever" } }, { "javax.portlet.preference.propertyeditor.param.cacheAge.values", new String[] { "0", "1", "10", "15", "20", "30", "60", "-1" } }, { "javax.portlet.preference.name.smtpWorkerPoolSize", "Number of SMPT threads" }, { "javax.portlet.preference.description.smtpWorkerPoolSize", "" }, { "javax.portlet.preference.value.smtpWorkerPoolSize", "6" }, { "javax.portlet.preference.propertyeditor.param.smtpWorkerPoolSize.validationRegexp", "" }, { "javax.portlet.preference.propertyeditor.param.smtpWorkerPoolSize.validationRegexpMsg", "" }, { "javax.portlet.preference.name.maxRecipientsPerEmail", "Max number of recipients per e-mail" }, { "javax.portlet.preference.description.maxRecipientsPerEmail", "" }, { "javax.portlet.preference.value.maxRecipientsPerEmail", "100" }, { "javax.portlet.preference.propertyeditor.param.maxRecipientsPerEmail.validationRegexp", "" }, { "javax.portlet.preference.propertyeditor.param.maxRecipientsPerEmail.validationRegexpMsg", "" }, { "javax.portlet.preference.name.queueName", "Queue name" }, { "javax.portlet.preference.description.queueName", "" }, { "javax.portlet.preference.value.queueName", "com.talrero.portal.notification.email.requisition" }, { "javax.portlet.preference.propertyeditor.param.queueName.validationRegexp", "" }, { "javax.portlet.preference.propertyeditor.param.queueName.validationRegexpMsg", "" }, { "javax.portlet.group.name.properties", "Properties" }, { "javax.portlet.layout.name.default", "default" } };
    }
}
