package com.talrero.caf.faces.data.comments;

/**
 * The comments of one container (the item commented on).
 */
public interface ICommentsListProvider
{
    /**
     * Chooses the item whose comments are listed.
     */
    public void setContainerID(String containerID);
}
