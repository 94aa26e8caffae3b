package com.talrero.portal.service.sql.core;

import com.talrero.rtl.locator.impl.ConfigLocator;
import com.talrero.rtl.locator.impl.StreamLocatorFactory;
import com.talrero.rtl.util.FileUtil;

import java.io.File;
import java.nio.file.Files;

import org.apache.commons.io.FileUtils;

/**
 * Connects the default datasource of config:/mws.db.xml (the portal database on localhost) once
 * per test run. server.home is a fresh folder, since the connection manager writes an encrypted
 * copy of its settings there.
 */
public final class TestDatabase
{
    /**
     * Created on the first connect and reused by every later connect in this JVM.
     */
    private static File s_home;

    private TestDatabase() { }

    public static synchronized void connect() throws Exception
    {
        if (s_home == null) {
            s_home = Files.createTempDirectory("portal-home").toFile();
            // The folder is deleted only when the JVM exits, after all tests have used it.
            Runtime.getRuntime().addShutdownHook(new Thread(() -> FileUtils.deleteQuietly(s_home)));
        }
        // Set on every call, so server.home points at this folder even if something changed it
        // since.
        System.setProperty("server.home", s_home.getPath());
        // The locators are initialised only after server.home is set, so they see this folder.
        FileUtil.getStreamLocatorFactory().init(null);
        // config:/ may have been rooted elsewhere by an earlier test of this run
        StreamLocatorFactory.getStreamLocatorFactory().registerLocator(ConfigLocator.class.getName(),
                StreamLocatorFactory.CONFIG_PROTOCOL, new File(s_home, "config").getPath());
        // The connection manager reads this name during init, so it must be set first.
        System.setProperty(ConnectionManager.CONNECTION_CONFIG_NAME, "config:/mws.db.xml");
        ConnectionManager.init();
    }
}
