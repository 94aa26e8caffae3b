package com.talrero.sc.directory.test;

import com.talrero.portal.test.PortalBaseTest;
import com.talrero.sc.directory.DirectorySystemFactory;
import com.talrero.sc.directory.IDirectorySession;

/**
 * Base for tests of the directory system API. The session is opened on first use, which also
 * starts the portal when a test is called without its setUp having run.
 */
public abstract class BaseDirectoryTest extends PortalBaseTest
{
    private IDirectorySession m_session;

    public BaseDirectoryTest(String name)
    {
        super(name);
    }

    protected void tearDown() throws Exception
    {
        // Clearing the session makes the next test open a new one, starting the portal again on
        // first use.
        m_session = null;
        super.tearDown();
    }

    protected IDirectorySession getDirectorySession() throws Exception
    {
        if (m_session == null)
        {
            // Started first so that a test run without setUp still has a running portal when the
            // session is created.
            startPortal();
            m_session = DirectorySystemFactory.getDirectorySystem().createSession();
        }
        return m_session;
    }
}
