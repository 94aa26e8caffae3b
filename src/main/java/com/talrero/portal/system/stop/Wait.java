/*
 * Polls the front-end URL supplied by SystemControlUtil about once a second until wait.sec runs
 * out, waiting either for shutdown or, with wait.http.up, for startup. Shutdown counts as finished
 * when the HTTP port and every port in wait.check.ports refuse a TCP connection; startup counts as
 * finished when the port accepts and an HTTP request to the URL succeeds or answers 503 with a
 * maintenance state header. main exits with 2 on timeout or bad usage and with 1 on an unexpected
 * error. An exception inside the poll loop ends the wait early and is reported as a timeout.
 */
package com.talrero.portal.system.stop;

import com.talrero.caf.common.ServerCommon;
import com.talrero.caf.common.StringTools;
import com.talrero.portal.framework.propertyeditor.impl.ListTools;
import com.talrero.portal.system.impl.SystemControlUtil;

import java.io.IOException;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

public class Wait
{

    /**
     * Field initialisers read system properties; the two-argument constructor replaces timeout and
     * mode but still takes wait.check.ports from the properties.
     */
    private int m_waitInSec = Integer.getInteger("wait.sec", 60);

    private boolean waitForStartup = Boolean.getBoolean("wait.http.up");

    private List<String> waitForPorts = ListTools.stringToList(System.getProperty("wait.check.ports", ""));

    /**
     * Waits for the HTTP stack shutdown or startup (wait.http.up).
     * 
     * wait for startup must have wait.sec>0!
     * 
     * @param args
     */
    public static void main(String[] args)
    {
        try
        {
            // Only the argument count is checked here; at least two are required.
            if (args.length >= 2)
            {
                Wait wait = new Wait();
                if (!wait.waitForHttpStack())
                {
                    System.exit(2);
                }
            }
            else
            {
                System.err.println("Invalid number of parameters: " + args.length);
                System.err.println("Usage : mws.bat/mws.sh ping <mws_username> <mws_password>");
                System.exit(2);
            }
        }
        catch (Throwable e)
        {
            System.err.println("ERROR. Please check server log for details");
            System.err.println("REASON: " + e.getMessage());
            System.exit(1);
        }
    }

    public Wait()
    {
    }

    public Wait(boolean waitForHttpStackUp, int timeout)
    {
        waitForStartup = waitForHttpStackUp;
        m_waitInSec = timeout;
    }

    public boolean waitForHttpStack()
    {
        long start = System.currentTimeMillis();
        // With the default 60 seconds, end is start plus 60000 ms; a timeout of zero or less skips
        // the loop and returns false at once.
        long end = start + m_waitInSec * 1000;

        if (waitForStartup)
            System.out.println("Waiting " + m_waitInSec + " seconds for HTTP stack startup...");
        else
            System.out.println("Waiting " + m_waitInSec + " seconds for HTTP stack shutdown...");

        while (System.currentTimeMillis() < end)
        {
            try
            {
                // Re-read on every pass, so each check uses the current front-end URL.
                String fe = SystemControlUtil.getFrontEndUrl();

                URL url = new URL(fe);

                String host = url.getHost();
                // Returns -1 when the front-end URL has no explicit port, so the scheme's default
                // port is used instead.
                int port = url.getPort();
                if (port == -1)
                    port = url.getDefaultPort();

                // A single TCP connect; any failure, including an unresolvable host, counts as
                // closed.
                boolean socketIsOpen = isSocketBound(host, port);

                // Check if JVM is down
                if (!waitForStartup && !socketIsOpen)
                {
                    System.out.print("HTTP (port " + port + ") is down. ");
                    boolean jvmIsDown = true;
                    // Stops at the first open port; entries that do not parse become port 0, which
                    // counts as closed.
                    for (String s : waitForPorts)
                    {
                        int _port = StringTools.parseIntDef(s, 0);
                        System.out.print(" Port " + _port + ": ");
                        jvmIsDown = !isSocketBound(host, _port);
                        if (!jvmIsDown)
                        {
                            System.out.print(" open. ");
                            break;
                        }
                        else
                            System.out.print(" closed. ");
                    }
                    // With no ports listed this is already true once HTTP is closed.
                    if (jvmIsDown)
                    {
                        System.out.println("JVM is down");
                        // Both HTTP stack and monitored ports are down.
                        return true;
                    }

                    System.out.println("JVM is still shutting down... ");
                }

                // JVM is up and running. Does HTTP stack have started yet?
                if (waitForStartup && socketIsOpen)
                {
                    boolean serverIsReady = isHttpConnectionSuccessful(url);

                    if (serverIsReady)
                        return true;

                    System.out.print("Server is starting... ");
                }

                // The division is on longs, so it truncates before rounding: 5900 ms left prints
                // 5.
                System.out.println("" + Math.round((end - System.currentTimeMillis()) / 1000) + " seconds left");
                
                Thread.sleep(1000);
                // The only path that keeps polling; everything else falls through to the break.
                continue;
            }
            catch (Exception e)
            {
                // The message is printed, then the break ends the loop and the method reports a
                // timeout even if time remains.
                System.out.println(e.getMessage());
            }

            break;
        }
        System.err.println("ERROR: TIMED OUT!");
        return false;
    }

    public static boolean isSocketBound(String host, int port)
    {
        // Port 0 or negative counts as closed without trying to connect.
        if (port <= 0)
            return false;

        Socket socket = null;
        try
        {
            // The constructor connects, so success means something is listening on that port.
            socket = new Socket(host, port);
            return true;
        }
        catch (Throwable t)
        {
            return false;
        }
        finally
        {
            if (socket != null)
            {
                try
                {
                    socket.close();
                }
                catch (Throwable e)
                {
                }
            }
        }
    }

    private static boolean check503content(URLConnection urlConn)
    {
        String headerField = urlConn.getHeaderField("MWS_STATE");
        // Compares the header with the string form of the MAINTENANCE state.
        return headerField != null && headerField.equals(ServerCommon.MWS_STATE.MAINTENANCE.toString());
    }

    public static boolean isHttpConnectionSuccessful(URL url)
    {
        if (url == null)
        {
            return false;
        }

        URLConnection urlConn = null;
        try
        {
            // Attempt to connect to server..
            urlConn = url.openConnection();
            urlConn.connect();
            // The JDK's HTTP handler reports error statuses as an IOException whose message
            // carries the code, such as "... response code: 503 for URL ...".
            urlConn.getContent();
            // no error thrown means that the connection is successful.
            return true;
        }
        catch (IOException ioe)
        {
            String message = ioe.getMessage();
            if (message != null && message.indexOf(" 503 ") > 0)
            {
                // A 503 counts as ready only when the response marks the server as in maintenance;
                // any other 503 means not ready.
                return urlConn != null ? check503content(urlConn) : false;
            }
            else
            {
                System.err.println(ioe.getMessage());
                return false;
            }
        }
    }
}
