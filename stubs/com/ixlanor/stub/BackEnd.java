// Stand-in for the back end IPhoneWebService.asp (and IPhoneWebServiceDBG.asp), which can't be
// had here. A small HTTP server on 127.0.0.1 that answers each CMD the app sends from in-memory
// tables seeded from stubs/data.txt, in the reply shapes the app's screens parse.
package com.ixlanor.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BackEnd {

	public static final String D = ".!!.";
	public static final String DATA_FILE = "stubs/data.txt";

	/** One CMD: gets the request's parameters and the signed-in user's row, returns the reply. */
	public interface Cmd {
		String run(Map<String, String> p, Map<String, String> user) throws Exception;
	}

	final Map<String, List<Map<String, String>>> tables = new LinkedHashMap<>();
	final Map<String, Cmd> cmds = new HashMap<>();
	/** The parameters of the last request of each CMD, for a look at what the app sent. */
	public final Map<String, Map<String, String>> lastRequest = new HashMap<>();
	HttpServer server;
	org.apache.ftpserver.FtpServer ftp;

	public BackEnd() throws IOException {
		load();
		on("KeepAlive", this::keepAlive);
		ServiceCalls.register(this);
		RepairLabs.register(this);
		Shipments.register(this);
		Reports.register(this);
		Forms.register(this);
	}

	public static void main(String[] args) throws IOException {
		BackEnd backEnd = new BackEnd();
		backEnd.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Stand-in back end on http://127.0.0.1:" + backEnd.port());
	}

	public void on(String cmd, Cmd handler) {
		cmds.put(cmd, handler);
	}

	public void start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/IPhoneWebService.asp", this::handle);
		server.createContext("/IPhoneWebServiceDBG.asp", this::handle);
		server.start();
		ftp = Forms.startFtp(this);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		ftp.stop();
	}

	/** (Re)seeds every table from the data file: "table <name>", a header line, then rows. */
	public synchronized void load() throws IOException {
		tables.clear();
		lastRequest.clear();
		String[] header = null;
		List<Map<String, String>> table = null;
		for (String line : Files.readAllLines(Paths.get(DATA_FILE), StandardCharsets.UTF_8)) {
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			if (line.startsWith("table ")) {
				table = new ArrayList<>();
				tables.put(line.substring(6).trim(), table);
				header = null;
			} else if (header == null) {
				header = line.split("\\|", -1);
			} else {
				String[] values = line.split("\\|", -1);
				Map<String, String> row = new LinkedHashMap<>();
				for (int i = 0; i < header.length; i++)
					row.put(header[i], i < values.length ? values[i] : "");
				table.add(row);
			}
		}
	}

	synchronized void handle(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> p = new LinkedHashMap<>();
		for (String pair : body.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			p.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
		String cmd = p.getOrDefault("CMD", "");
		lastRequest.put(cmd, p);
		String reply;
		Map<String, String> user = row("users", "UserName", p.getOrDefault("UserName", ""));
		if (user == null || !user.get("UserPassword").equals(p.getOrDefault("UserPassword", ""))) {
			reply = error("Wrong user or password");
		} else if (!cmds.containsKey(cmd)) {
			reply = error("Unknown CMD " + cmd);
		} else {
			try {
				reply = cmds.get(cmd).run(p, user);
			} catch (Exception e) {
				reply = error(e.toString());
			}
		}
		byte[] out = reply.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(200, out.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(out);
		}
	}

	// ---- tables

	public List<Map<String, String>> table(String name) {
		return tables.computeIfAbsent(name, k -> new ArrayList<>());
	}

	/** The rows of a table whose columns equal the given name/value pairs. */
	public List<Map<String, String>> rows(String name, String... columnValues) {
		List<Map<String, String>> found = new ArrayList<>();
		for (Map<String, String> row : table(name)) {
			boolean match = true;
			for (int i = 0; i < columnValues.length; i += 2)
				match &= columnValues[i + 1].equals(row.get(columnValues[i]));
			if (match)
				found.add(row);
		}
		return found;
	}

	public Map<String, String> row(String name, String... columnValues) {
		List<Map<String, String>> found = rows(name, columnValues);
		return found.isEmpty() ? null : found.get(0);
	}

	/** Adds a row; the id column gets the next number when it is not given. */
	public Map<String, String> insert(String name, String idColumn, String... columnValues) {
		Map<String, String> row = new LinkedHashMap<>();
		int next = 1;
		for (Map<String, String> other : table(name))
			next = Math.max(next, Integer.parseInt(other.get(idColumn)) + 1);
		row.put(idColumn, String.valueOf(next));
		for (int i = 0; i < columnValues.length; i += 2)
			row.put(columnValues[i], columnValues[i + 1]);
		table(name).add(row);
		return row;
	}

	// ---- replies: fields joined by ".!!.", element 0 an integer

	public static String reply(Object... fields) {
		StringBuilder sb = new StringBuilder();
		for (Object field : fields) {
			if (sb.length() > 0)
				sb.append(D);
			sb.append(field);
		}
		return sb.toString();
	}

	public static String reply(List<?> fields) {
		return reply(fields.toArray());
	}

	public static String error(String text) {
		return reply(0, text);
	}

	/** Look-up while typing: "name <<key>>" rows whose key (K) or name (N) starts with, or name (M) holds, the input. */
	public static String lookUp(List<Map<String, String>> table, String key, String name, String input, String mode,
			String none) {
		List<Object> out = new ArrayList<>(List.of(1));
		String in = input.toLowerCase();
		for (Map<String, String> row : table) {
			String k = row.get(key).toLowerCase(), n = row.get(name).toLowerCase();
			if (mode.equals("K") ? k.startsWith(in) : mode.equals("N") ? n.startsWith(in) : n.contains(in))
				out.add(row.get(name) + " <<" + row.get(key) + ">>");
		}
		if (out.size() == 1)
			out.add("==== " + none + " ====");
		return reply(out);
	}

	// ---- KeepAlive: status text, whether to send the location, and the user's new calls once

	String keepAlive(Map<String, String> p, Map<String, String> user) {
		if (p.containsKey("LastGPSLatitude")) {
			user.put("LastGPSLatitude", p.get("LastGPSLatitude"));
			user.put("LastGPSLongitude", p.get("LastGPSLongitude"));
		}
		List<Object> out = new ArrayList<>(List.of(2, "Online " + user.get("FullName"), user.get("AskGPS")));
		List<Map<String, String>> calls = rows("servicecalls", "AssignedTo", user.get("UserName"), "Notified", "n");
		if (!calls.isEmpty()) {
			out.set(0, 3);
			out.add(4);
			for (Map<String, String> call : calls) {
				call.put("Notified", "y");
				out.addAll(List.of(call.get("ServiceLabRecordID"), call.get("ServiceLabNo"),
						"New call " + call.get("ServiceLabNo"), call.get("AccountName") + ": " + call.get("Description")));
			}
		}
		return reply(out);
	}
}
