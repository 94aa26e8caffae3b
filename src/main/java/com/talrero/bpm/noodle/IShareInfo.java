package com.talrero.bpm.noodle;

/**
 * One share of a workspace, as captured by WorkspaceDeleteEvent.
 */
public interface IShareInfo
{
}
