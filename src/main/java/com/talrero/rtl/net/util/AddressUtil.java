package com.talrero.rtl.net.util;

import com.talrero.caf.common.StringTools;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Utility tools to manipulate addresses in general.
 */
public class AddressUtil {

    private static final String STR_COLON = ":";

    /**
     * Given an IP address may return the host name bound to this address. If there is no host name
     * will just return the IP address as this is what the name resolution assumes.
     * <p/>
     *
     * @param ipaddress - a valid IP address
     * @return the name of the host associated with this IP address.
     * @throws java.net.UnknownHostException
     */
    public static String getHostNameFromIP(final String ipaddress) throws UnknownHostException {
        InetAddress addr = InetAddress.getByName(ipaddress);
        return addr.getHostName();
    }

    /**
     * Given an IP_ADDRESS:PORT or NAME:PORT string will return the IP_ADDRESS or NAME only.
     *
     * @param ip_port the ip_port string to parse
     * @return the ip address or host name portion of the string
     */
    public static String parseHost(String ip_port) {
        String host = ip_port;

        // Splits at the first colon, so a bracket-less IPv6 literal keeps only its first group. A
        // string without a colon is returned whole.
        int index = ip_port.indexOf(STR_COLON);
        if (index != -1) {
            // The index from indexOf is always below length, so this test is always true. A
            // trailing colon gives the text before it.
            if (index < ip_port.length()) {
                host = ip_port.substring(0, index);
            }
        }

        return host;
    }

    /**
     * This method parses the port number from a string formed as HOST:PORT
     *
     * @param ip_port - an ip/host name and port description in the form HOST:PORT
     * @return - the port portion of the string or "" if no port is specified eg HOST
     */
    public static String parsePortNumber(String ip_port) {
        // Returns an empty string when there is no colon, and also when the colon is the last
        // character, e.g. "host:" gives "".
        String port = "";

        int index = ip_port.indexOf(STR_COLON);
        if (index != -1) {
            if (index < ip_port.length()) {
                // Takes everything after the first colon, so "a:b:c" gives "b:c".
                port = ip_port.substring(index + 1);
            }
        }

        return port;
    }

    /**
     * Given an IP_ADDRESS:PORT string will return a HOST:PORT string.
     *
     * @param ipPort - the string in format IP_ADDRESS:PORT
     * @return the HOST:PORT format string or "Unknown Host" if there is no host name for the IP address.
     */
    public static String convertIPPortToHostPort(String ipPort) {
        try {
            String ip = parseHost(ipPort);
            String port = parsePortNumber(ipPort);
            // Reverse lookup may block on DNS. When no name is found, the input IP comes back
            // unchanged.
            String hostName = getHostNameFromIP(ip);
            return hostName + (StringTools.isEmpty(port) ? "" : STR_COLON + port);
        } catch (UnknownHostException uex) {
            // Only resolution failures map to this text. A null input still throws
            // NullPointerException from parseHost.
            return "Unknown Host";
        }
    }

}
