/*
 * Starts an AuditManager from a temporary audit.properties and checks which event classes it
 * enables, and whether a raised event leaves a line in the audit log. The audit log is read from
 * standard error. captureLog redirects standard error into a buffer before each test, and restore
 * puts it back after the manager is shut down. Events go through the local asynchronous delivery
 * service, so auditLines waits before it filters the captured output for lines in the AuditLogger
 * category.
 */
package com.talrero.portal.service.audit.impl;

import static org.junit.Assert.*;

import com.talrero.portal.event.system.impl.LoginEvent;
import com.talrero.portal.event.webspace.impl.WebSpaceChangedEvent;
import com.talrero.portal.service.audit.IAuditItem;
import com.talrero.portal.service.cache.impl.CacheEvent;
import com.talrero.portal.system.impl.SimpleComponentData;
import com.talrero.rtl.event.DeliveryService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Which events audit.properties turns into lines of the Audit log. */
public class AuditManagerTest
{
    /**
     * Receives everything written to System.err during a test; auditLines decodes it as UTF-8.
     */
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();
    private PrintStream savedErr;
    private AuditManager manager;

    @Before
    public void captureLog()
    {
        savedErr = System.err;
        // Autoflush is on, so each printed line reaches the buffer at once.
        System.setErr(new PrintStream(log, true));
        // Events raised by the tests are delivered through this service, which runs
        // asynchronously; that is why auditLines pauses before reading.
        DeliveryService.getInstance().startLocalAsynchronousDelivery(null);
    }

    @After
    public void restore()
    {
        // The manager is shut down while System.err still points at the buffer. The field is null
        // if start was never reached.
        if (manager != null)
            manager.shutdown();
        System.setErr(savedErr);
    }

    private void start(String config) throws Exception
    {
        // Each test writes its own properties file, so items enabled in one test do not carry into
        // the next.
        File file = File.createTempFile("audit", ".properties");
        file.deleteOnExit();
        // ISO-8859-1 is the encoding java.util.Properties uses for its stream form.
        Files.write(file.toPath(), config.getBytes(StandardCharsets.ISO_8859_1));
        SimpleComponentData data = new SimpleComponentData(new HashMap<String, Object>(), null);
        // The config file location is handed over as a URI string.
        data.setConfigFile(file.toURI().toString());
        manager = new AuditManager();
        manager.init(data, "init");
    }

    private String auditLines() throws Exception
    {
        Thread.sleep(300); // listeners run on the event delivery thread
        StringBuilder sb = new StringBuilder();
        // Only lines in the Audit category of AuditLogger count; any other output on stderr is
        // dropped.
        for (String line : log.toString("UTF-8").split("\n"))
            if (line.contains("Audit." + AuditLogger.class.getName()))
                sb.append(line).append('\n');
        return sb.toString();
    }

    /**
     * Looks up the audit item for an event class by its full class name. Returns null when the
     * manager offers no item for that class.
     */
    private IAuditItem item(Class<?> cls)
    {
        for (IAuditItem item : manager.getAvailableAuditItems())
            if (item.getClassString().equals(cls.getName()))
                return item;
        return null;
    }

    @Test
    public void enabledLoginIsWrittenToAuditLog() throws Exception
    {
        start(LoginEvent.class.getName() + "=true\n");
        assertTrue(item(LoginEvent.class).isEnabled());
        new LoginEvent(null, 1, "10.1.2.3").raise();
        String lines = auditLines();
        assertTrue(lines, lines.contains("LoginEvent"));
        assertTrue(lines, lines.contains("10.1.2.3"));
        assertTrue(lines, lines.contains("Logged In"));
    }

    @Test
    public void itemNotListedIsNotAudited() throws Exception
    {
        start(WebSpaceChangedEvent.class.getName() + "=true\n");
        assertFalse(item(LoginEvent.class).isEnabled());
        new LoginEvent(null, 1, "10.9.9.9").raise();
        assertFalse(auditLines().contains("10.9.9.9"));
    }

    @Test
    public void onlySecurityItemsCanBeEnabled() throws Exception
    {
        // CacheEvent gets no item at all. LoginEvent is listed with TRUE in capitals and is still
        // expected to stay disabled.
        start(CacheEvent.class.getName() + "=true\n" + LoginEvent.class.getName() + "=TRUE\n");
        assertNull(item(CacheEvent.class));
        assertFalse(item(LoginEvent.class).isEnabled());
    }

    @Test
    public void auditingSwitchedOffWritesNothing() throws Exception
    {
        // auditEnabled=false switches auditing off as a whole, even though LoginEvent is listed as
        // true.
        start("auditEnabled=false\n" + LoginEvent.class.getName() + "=true\n");
        assertFalse(manager.isAuditEnabled());
        new LoginEvent(null, 1, "10.8.8.8").raise();
        assertFalse(auditLines().contains("10.8.8.8"));
    }
}
