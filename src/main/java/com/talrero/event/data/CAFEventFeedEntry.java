/*
 * Provides one feed entry for a stored thing. Its ID comes from the thing ID at once, while title,
 * link and description are filled together on the first read of any of them. The thing's info text
 * is Base64-decoded, deserialized into a RecipientPair and rendered with RssNotificationRenderer.
 */
package com.talrero.event.data;

import com.talrero.caf.faces.data.ContentProviderException;
import com.talrero.caf.faces.render.util.Base64;
import com.talrero.event.beans.RecipientPair;
import com.talrero.event.render.RssNotificationRenderer;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.rtl.util.ObjectUtil;

import java.io.Serializable;

public class CAFEventFeedEntry implements Serializable
{
    private String title;
    private String description;
    private String link;
    private String id;

    private IThingID thingID;
    /**
     * Shared by the three getters, so one load serves all of them.
     */
    private boolean isLoaded = false;

    public CAFEventFeedEntry(IThingID thingID)
    {
        this.thingID = thingID;
        // Unlike the other properties, the ID needs no load.
        this.id = thingID.toString();
    }

    public String getId()
    {
        return id;
    }

    public String getTitle()
    {
        if (!isLoaded)
        {
            load();
        }
        return title;
    }

    public String getDescription()
    {
        if (!isLoaded)
        {
            load();
        }
        return description;
    }

    public String getLink()
    {
        if (!isLoaded)
        {
            load();
        }
        return link;
    }

    private void load()
    {
        try
        {
            // Set before the work, so a failed load is not repeated: after the exception, the
            // getters return null.
            isLoaded = true;
            String info = thingID.getThing().getInfo();
            byte[] buffer = Base64.decode(info.getBytes());
            RecipientPair pair = (RecipientPair) ObjectUtil.load(buffer);
            RssNotificationRenderer renderer = new RssNotificationRenderer(pair);
            renderer.render();
            title = renderer.getRenderedValue("title");
            link = renderer.getRenderedValue("link");
            description = renderer.getRenderedValue("description");
        } catch (Exception e)
        {
            // Wrapped so the getters can throw without declaring a checked exception.
            throw new ContentProviderException(e);
        }
    }
}
