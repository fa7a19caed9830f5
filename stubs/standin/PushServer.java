package standin;

import com.cyridex.PushLibrary.aria.ARIAManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the push server, which can't be had here: an HTTP server on 127.0.0.1 and a free
 * port that speaks the library's protocol (a JSON body ARIA-encrypted with the key in header
 * x-message-key, the answer encrypted with the same key) through the project's own ARIAManager,
 * and answers each service bean from the messages sent to it, kept in its memory.
 */
public class PushServer {
	private final HttpServer server;
	private final List<JSONObject> messages = new ArrayList<>();
	/** Answer without a Content-Length, in chunks */
	public boolean chunked;

	public PushServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String address() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			byte[] key = ARIAManager.makeKey(exchange.getRequestHeaders().getFirst("x-message-key"));
			JSONObject request = new JSONObject(new String(ARIAManager.decrypt(exchange.getRequestBody().readAllBytes(), key), "UTF-8"));
			byte[] body = ARIAManager.encrypt(answer(request).toString(), key);
			exchange.sendResponseHeaders(200, chunked ? 0 : body.length);
			exchange.getResponseBody().write(body);
		} catch (Exception e) {
			exchange.sendResponseHeaders(400, -1);
		}
		exchange.close();
	}

	private synchronized JSONObject answer(JSONObject req) throws JSONException {
		JSONObject res = new JSONObject().put("RT", "0000").put("RT_MSG", "OK");
		JSONArray list = new JSONArray();
		JSONObject message;
		switch (req.getString("SERVICE_BEAN")) {
		case "SendMessage":
			message = new JSONObject().put("REQUEST_ID", String.valueOf(messages.size() + 1))
					.put("APP_ID", req.getString("APP_ID")).put("DEVICE_ID", req.getString("PUSH_ID"))
					.put("ALERT", req.optString("ALERT")).put("MESSAGE", req.getString("MESSAGE"))
					.put("REQUEST_DATE", now()).put("END_DATE", "").put("REQUEST_RT", "");
			messages.add(message);
			return res.put("REQUEST_ID", message.getString("REQUEST_ID"));
		case "GetPollingMessage":
			for (JSONObject m : deviceMessages(req))
				if (m.getString("REQUEST_RT").isEmpty() && list.length() < req.getInt("COUNT"))
					list.put(m);
			return res.put("PUSH_LIST", list);
		case "GetPushHistoryList":
			List<JSONObject> mine = deviceMessages(req);
			int from = req.getInt("REQUEST_INDEX");
			for (int i = from; i < mine.size() && i < from + req.getInt("COUNT"); i++)
				list.put(mine.get(i));
			return res.put("PUSH_LIST", list);
		case "SetPushResult":
			message = find(req, "MESSAGE_ID");
			if (message == null)
				return error();
			message.put("REQUEST_RT", req.getString("PUSH_RESULT")).put("END_DATE", now());
			return res;
		case "GetPushHistoryDetail":
			message = find(req, "REQUEST_ID");
			if (message == null)
				return error();
			for (String k : new String[] { "REQUEST_DATE", "END_DATE", "REQUEST_RT", "ALERT", "MESSAGE" })
				res.put(k, message.getString(k));
			return res;
		default:
			return error();
		}
	}

	private List<JSONObject> deviceMessages(JSONObject req) throws JSONException {
		List<JSONObject> mine = new ArrayList<>();
		for (JSONObject m : messages)
			if (m.getString("APP_ID").equals(req.getString("APP_ID")) && m.getString("DEVICE_ID").equals(req.getString("DEVICE_ID")))
				mine.add(m);
		return mine;
	}

	private JSONObject find(JSONObject req, String idKey) throws JSONException {
		for (JSONObject m : deviceMessages(req))
			if (m.getString("REQUEST_ID").equals(req.getString(idKey)))
				return m;
		return null;
	}

	private static JSONObject error() throws JSONException {
		return new JSONObject().put("RT", "9001").put("RT_MSG", "no such request");
	}

	private static String now() {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}
}
