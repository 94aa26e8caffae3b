/*
 * Renders notifications, showing only the top-level view panels whose renderer type is the RSS
 * message panel.
 */
package com.talrero.event.render;

import com.talrero.event.beans.RecipientPair;

public class RssNotificationRenderer extends BaseNotificationRenderer {

    public RssNotificationRenderer(RecipientPair recipientPair) {
        super(recipientPair, "com.talrero.caf.faces.rss.RssMessagePanel");
    }
}
