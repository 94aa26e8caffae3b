package com.talrero.caf.faces.data.comments;

public interface ICommentEntry
{
}
