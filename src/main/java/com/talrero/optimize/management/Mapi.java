/*
 * Parses the broker URL into host, port, broker name and client group, and exposes two anonymous
 * service objects. The collector buffers events in a bounded deque that drainEvents empties. The
 * publisher reads definition files into a map that getDefinitions copies. stop sets a volatile
 * flag: the getters then return null, and the service objects throw IllegalStateException. Each
 * shared collection is guarded by locking the collection itself, so collecting, publishing and
 * draining can run on different threads.
 */
package com.talrero.optimize.management;

import com.talrero.common.mapi.Event;
import com.talrero.common.mapi.IMonitorDataCollector;
import com.talrero.optimize.management.intf.IMetadataPublisher;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Management API connection to the analysis engine, addressed by a broker URL of the form
 * broker://host:port/broker name/client group. The monitor data collector keeps the events
 * handed to it (at most {@link #MAX_PENDING_EVENTS}, the oldest are dropped) until they are
 * taken with {@link #drainEvents()}; the metadata publisher reads and keeps the definition
 * documents by file name.
 */
public class Mapi
{
    public static final int MAX_PENDING_EVENTS = 10000;

    private static final Logger logger = LoggerFactory.getLogger(Mapi.class);
    /**
     * Host and port may not contain ':' or '/', and the broker name may not contain '/'. The
     * client group takes the rest of the URL, slashes included.
     */
    private static final Pattern BROKER_URL = Pattern.compile("^broker://([^:/]+):(\\d+)/([^/]+)/(.+)$");

    private final String m_host;
    private final int m_port;
    private final String m_brokerName;
    private final String m_clientGroup;
    private final Deque<Event> m_pending = new ArrayDeque<Event>();
    private final Map<String, String> m_definitions = new LinkedHashMap<String, String>();
    /**
     * Volatile because it is read without a lock by the getters and by checkRunning on other
     * threads.
     */
    private volatile boolean m_stopped = false;

    private final IMonitorDataCollector m_collector = new IMonitorDataCollector()
    {
        public void addEvent(Event event) throws Exception
        {
            // Checked before the null test, so a stopped connection rejects even null events.
            checkRunning();
            if (event == null)
                return;
            synchronized (m_pending)
            {
                // At 10000 buffered events the first one is dropped before the new one is
                // appended, so the size stays at 10000.
                if (m_pending.size() >= MAX_PENDING_EVENTS)
                {
                    m_pending.removeFirst();
                    logger.warn("Monitoring event buffer full, oldest event dropped");
                }
                m_pending.addLast(event);
            }
        }
    };

    private final IMetadataPublisher m_publisher = new IMetadataPublisher()
    {
        public void addDefinitions(String path, long timeout, IPublishListener listener) throws Exception
        {
            checkRunning();
            File location = new File(path);
            if (!location.exists())
                throw new FileNotFoundException(path);
            List<File> files = new ArrayList<File>();
            if (location.isDirectory())
            {
                // Only top-level entries whose names end in .xml, in any case, are published, in
                // name order; subfolders are not entered.
                File[] children = location.listFiles((dir, name) -> name.toLowerCase().endsWith(".xml"));
                if (children != null)
                {
                    Arrays.sort(children);
                    files.addAll(Arrays.asList(children));
                }
            }
            else
                files.add(location);
            // A timeout of zero or less means no deadline. The check runs before each file, so a
            // slow read is not cut short, and files already published stay published.
            long deadline = timeout > 0 ? System.currentTimeMillis() + timeout : Long.MAX_VALUE;
            for (File file : files)
            {
                if (System.currentTimeMillis() > deadline)
                    throw new IOException("Timed out publishing definitions from " + path);
                try
                {
                    String content = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                    synchronized (m_definitions)
                    {
                        // Files with the same name from different paths overwrite earlier content
                        // but keep the first insertion position.
                        m_definitions.put(file.getName(), content);
                    }
                    // The listener hears about each file. On a read failure it is told false with
                    // the error message, and the exception is rethrown, so later files are
                    // skipped.
                    if (listener != null)
                        listener.published(file.getPath(), true, null);
                }
                catch (IOException e)
                {
                    if (listener != null)
                        listener.published(file.getPath(), false, e.getMessage());
                    throw e;
                }
            }
        }
    };

    public Mapi(String brokerURL)
    {
        Matcher m = brokerURL != null ? BROKER_URL.matcher(brokerURL.trim()) : null;
        // A null URL, or one that does not match after trimming, is rejected.
        if (m == null || !m.matches())
            throw new IllegalArgumentException("Not a broker URL: " + brokerURL);
        m_host = m.group(1);
        m_port = Integer.parseInt(m.group(2));
        m_brokerName = m.group(3);
        m_clientGroup = m.group(4);
    }

    private void checkRunning()
    {
        if (m_stopped)
            throw new IllegalStateException("Management API connection to " + getBrokerURL() + " is stopped");
    }

    public String getBrokerURL()
    {
        return "broker://" + m_host + ":" + m_port + "/" + m_brokerName + "/" + m_clientGroup;
    }

    public IMonitorDataCollector getMonitorDC()
    {
        // Returns null once stopped. A caller still holding the collector gets
        // IllegalStateException instead.
        return m_stopped ? null : m_collector;
    }

    public IMetadataPublisher getMetadataPub()
    {
        return m_stopped ? null : m_publisher;
    }

    /**
     * Takes the events collected so far.
     */
    public List<Event> drainEvents()
    {
        synchronized (m_pending)
        {
            // Copy and clear happen under the same lock, so a concurrently added event lands
            // either in this batch or in the next one, never lost.
            List<Event> events = new ArrayList<Event>(m_pending);
            m_pending.clear();
            return events;
        }
    }

    /**
     * The definition documents published so far, by file name.
     */
    public Map<String, String> getDefinitions()
    {
        synchronized (m_definitions)
        {
            // Returns a copy, so callers can iterate it while publishing continues.
            return new LinkedHashMap<String, String>(m_definitions);
        }
    }

    /**
     * Stops the connection; with discardPending the events not yet taken are dropped.
     */
    public void stop(boolean discardPending)
    {
        // drainEvents does not check the flag, so events kept without discardPending can still be
        // drained after stop.
        m_stopped = true;
        if (discardPending)
        {
            synchronized (m_pending)
            {
                m_pending.clear();
            }
        }
    }

    /**
     * Stops the connection, keeping the events not yet taken; never throws.
     */
    public void safeStop()
    {
        try
        {
            stop(false);
        }
        catch (RuntimeException e)
        {
            logger.warn("Stopping the management API connection failed", e);
        }
    }

    public boolean isStopped()
    {
        return m_stopped;
    }
}
