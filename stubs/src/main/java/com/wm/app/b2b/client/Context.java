/*
 * Stand-in for com.wm.app.b2b.client.Context of the integration server client, which no public
 * registry serves. connect() checks that the "host:port" endpoint accepts connections and fails with
 * a ServiceException when it does not. invoke() posts the pipeline as JSON to
 * http(s)://endpoint/invoke/<folder>/<service> with basic authentication and reads the JSON reply
 * back into a pipeline: objects become IData, arrays of objects IData[], arrays of strings String[],
 * other arrays Object[].
 */
package com.wm.app.b2b.client;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.NSName;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Context
{
	private static final int CONNECT_TIMEOUT = 10000;
	private static final ObjectMapper MAPPER = new ObjectMapper();

	private boolean secure;
	private String user;
	private String password;
	private String endpoint;

	public void setSecure(boolean secure)
	{
		this.secure = secure;
	}

	public void setAuthentication(String user, String password)
	{
		this.user = user;
		this.password = password;
	}

	public void connect(String endpoint)
		throws ServiceException
	{
		int colon = endpoint == null ? -1 : endpoint.lastIndexOf(':');
		if (colon <= 0)
			throw new ServiceException("Invalid endpoint '" + endpoint + "', expected host:port");
		String host = endpoint.substring(0, colon);
		int port;
		try
		{
			port = Integer.parseInt(endpoint.substring(colon + 1).trim());
		}
		catch (NumberFormatException e)
		{
			throw new ServiceException("Invalid port in endpoint '" + endpoint + "'", e);
		}
		// Only a TCP connection is opened here, to the given host and port, and then closed at
		// once, with no credentials sent, so a wrong user or password shows only when invoke runs;
		// the integration server client's connect instead opens a session with the server and
		// fails there on bad credentials.
		try (Socket socket = new Socket())
		{
			socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
		}
		catch (IOException | IllegalArgumentException e)
		{
			throw new ServiceException("Cannot connect to " + endpoint + ": " + e.getMessage(), e);
		}
		this.endpoint = endpoint;
	}

	public void disconnect()
	{
		// Only the stored endpoint is cleared; no session is ended on the server, unlike the
		// integration server client's disconnect, which closes the session that connect opened.
		endpoint = null;
	}

	public IData invoke(NSName service, IData input)
		throws ServiceException
	{
		String target = endpoint;
		if (target == null)
			throw new ServiceException("Not connected");
		try
		{
			URL url = new URL((secure ? "https" : "http") + "://" + target + "/invoke/"
					+ URLEncoder.encode(service.getInterfaceName(), "UTF-8") + "/" + URLEncoder.encode(service.getNodeName(), "UTF-8"));
			HttpURLConnection http = (HttpURLConnection) url.openConnection();
			http.setConnectTimeout(CONNECT_TIMEOUT);
			http.setRequestMethod("POST");
			http.setDoOutput(true);
			http.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			http.setRequestProperty("Accept", "application/json");
			if (user != null)
			{
				String credentials = user + ":" + (password == null ? "" : password);
				http.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
			}
			try (OutputStream out = http.getOutputStream())
			{
				MAPPER.writeValue(out, toMap(input));
			}
			int status = http.getResponseCode();
			if (status >= 400)
			{
				InputStream err = http.getErrorStream();
				String body = err == null ? "" : new String(err.readAllBytes(), StandardCharsets.UTF_8);
				throw new ServiceException("Service " + service + " failed with HTTP " + status + ": " + body);
			}
			try (InputStream in = http.getInputStream())
			{
				byte[] body = in.readAllBytes();
				return body.length == 0 ? IDataFactory.create() : toIData(MAPPER.readValue(body, Map.class));
			}
		}
		catch (IOException e)
		{
			throw new ServiceException("Service " + service + " could not be invoked on " + target + ": " + e.getMessage(), e);
		}
	}

	private static Map<String, Object> toMap(IData data)
	{
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		if (data == null)
			return map;
		IDataCursor cursor = data.getCursor();
		while (cursor.next())
			map.put(cursor.getKey(), toJson(cursor.getValue()));
		cursor.destroy();
		return map;
	}

	private static Object toJson(Object value)
	{
		if (value instanceof IData)
			return toMap((IData) value);
		if (value instanceof Object[])
		{
			List<Object> list = new ArrayList<Object>();
			for (Object o : (Object[]) value)
				list.add(toJson(o));
			return list;
		}
		return value;
	}

	private static IData toIData(Map<?, ?> map)
	{
		IData data = IDataFactory.create();
		IDataCursor cursor = data.getCursor();
		for (Map.Entry<?, ?> e : map.entrySet())
			cursor.insertAfter(String.valueOf(e.getKey()), fromJson(e.getValue()));
		cursor.destroy();
		return data;
	}

	private static Object fromJson(Object value)
	{
		if (value instanceof Map)
			return toIData((Map<?, ?>) value);
		if (value instanceof List)
		{
			List<?> list = (List<?>) value;
			boolean allMaps = !list.isEmpty();
			boolean allStrings = !list.isEmpty();
			for (Object o : list)
			{
				allMaps &= o instanceof Map;
				allStrings &= o instanceof String;
			}
			Object[] array = allMaps ? new IData[list.size()] : allStrings ? new String[list.size()] : new Object[list.size()];
			for (int i = 0; i < array.length; i++)
				array[i] = fromJson(list.get(i));
			return array;
		}
		return value;
	}
}
