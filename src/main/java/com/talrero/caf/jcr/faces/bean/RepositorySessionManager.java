package com.talrero.caf.jcr.faces.bean;

import com.talrero.caf.faces.bean.BaseFacesBean;

import javax.jcr.Repository;
import javax.jcr.RepositoryException;
import javax.jcr.Session;

/**
 * Keeps one JCR session per manager, opened on the workspace fWorkspaceName of the repository
 * given by {@link #getRepository()} and opened again when it is no longer live.
 */
public abstract class RepositorySessionManager extends BaseFacesBean
{
    private static final long serialVersionUID = 1L;

    /**
     * Transient: after deserialization repository and session are null, so getCurrentSession logs
     * in again. The workspace name survives.
     */
    protected transient Repository fRepository;
    protected String fWorkspaceName;
    protected transient Session fSession;

    public abstract Repository getRepository();

    public String getWorkspaceName()
    {
        return fWorkspaceName;
    }

    /**
     * Synchronized so that two concurrent callers do not both log in and leave one session open.
     */
    public synchronized Session getCurrentSession() throws RepositoryException
    {
        // A session logged out elsewhere is replaced, not returned.
        if (fSession == null || !fSession.isLive())
        {
            Repository repository = getRepository();
            if (repository == null)
                throw new RepositoryException("No JCR repository available");
            // Per JCR, a null workspace name selects the repository's default workspace.
            fSession = repository.login(fWorkspaceName);
        }
        return fSession;
    }

    public synchronized void releaseSession()
    {
        if (fSession != null)
        {
            if (fSession.isLive())
                fSession.logout();
            // Cleared even when already dead, so the next getCurrentSession opens a fresh session.
            fSession = null;
        }
    }
}
