package com.talrero.caf.faces.data.attachments;

public interface IAttachmentItem
{
}
