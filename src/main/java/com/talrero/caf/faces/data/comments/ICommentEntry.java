package com.talrero.caf.faces.data.comments;

import com.talrero.caf.faces.data.attachments.IAttachmentItem;

import java.util.Date;

/**
 * One comment of a comment list.
 */
public interface ICommentEntry
{
    public String getID();

    public String getText();

    /**
     * The text prepared for display (for example with markup escaped).
     */
    public String getDisplayText();

    public String getUserID();

    public String getUserDisplayName();

    public Date getTimestamp();

    public IAttachmentItem[] getAttachments();
}
