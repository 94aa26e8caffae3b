/*
 * Stand-in for electric.util.mime.MIMEHeaders of the legacy SOAP library (electric.*), which no
 * public registry serves: the MIME headers of a message, with names matched without regard to case.
 */
package electric.util.mime;

import java.util.Map;
import java.util.TreeMap;

public class MIMEHeaders {
	private final Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

	public synchronized void setHeader(String name, String value) {
		headers.put(name, value);
	}

	public synchronized String getHeader(String name) {
		return headers.get(name);
	}

	public String getContentType() {
		return getHeader("Content-Type");
	}

	public synchronized String toString() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : headers.entrySet()) {
			sb.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
		}
		return sb.toString();
	}
}
