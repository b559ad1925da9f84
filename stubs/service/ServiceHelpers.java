/*
 * Part of the stand-in for the recipe web service the app calls (see RecipeServiceStub), which cannot
 * be had here.
 */
package service;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Small helpers of the recipe web service stand-in: replies and paging, lists kept in the JSON state,
 * path and query parts, XML bodies and the generated PNG.
 */
final class ServiceHelpers {
	private ServiceHelpers() {
	}

	static JSONObject value(Object value) throws Exception {
		return new JSONObject().put("Value", value);
	}

	static JSONObject error(String message) throws Exception {
		return new JSONObject().put("ErrorCode", 100).put("Message", message);
	}

	/**
	 * Page ?page=N (from 1) of ?count=M items, or "nothing found" when that page is empty.
	 */
	static JSONObject page(JSONArray items, Map<String, String> q, int count, String none) throws Exception {
		int page = q.containsKey("page") ? num(q.get("page")) : 1;
		count = q.containsKey("count") ? num(q.get("count")) : count;
		JSONArray out = new JSONArray();
		for (int i = (page - 1) * count; i >= 0 && i < Math.min(items.length(), page * count); i++)
			out.put(items.get(i));
		return out.length() == 0 ? error(none) : value(out);
	}

	/**
	 * True when every word of the keyword occurs in the text, ignoring case.
	 */
	static boolean contains(String text, String keyword) {
		for (String word : keyword.trim().toLowerCase().split("\\s+"))
			if (!text.toLowerCase().contains(word))
				return false;
		return true;
	}

	static JSONObject find(List<JSONObject> items, String key, Object id) {
		for (JSONObject o : items)
			if (id != null && o.has(key) && o.optString(key).equalsIgnoreCase(String.valueOf(id)))
				return o;
		return null;
	}

	static List<JSONObject> list(JSONObject o, String key) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		JSONArray a = o.optJSONArray(key);
		for (int i = 0; a != null && i < a.length(); i++)
			out.add(a.optJSONObject(i));
		return out;
	}

	static List<Integer> ints(JSONObject o, String key) {
		List<Integer> out = new ArrayList<Integer>();
		JSONArray a = o.optJSONArray(key);
		for (int i = 0; a != null && i < a.length(); i++)
			out.add(a.optInt(i));
		return out;
	}

	static List<String> strings(JSONObject o, String key) {
		List<String> out = new ArrayList<String>();
		JSONArray a = o.optJSONArray(key);
		for (int i = 0; a != null && i < a.length(); i++)
			out.add(a.optString(i));
		return out;
	}

	static JSONArray array(JSONObject o, String key) throws Exception {
		if (o.optJSONArray(key) == null)
			o.put(key, new JSONArray());
		return o.getJSONArray(key);
	}

	/**
	 * The path segment after the given one (/ProfileId/7 gives "7"), or null.
	 */
	static String after(List<String> s, String key) {
		int i = s.indexOf(key);
		return i < 0 || i + 1 >= s.size() ? null : s.get(i + 1);
	}

	static int num(String s) {
		return s == null || s.isEmpty() ? 0 : Integer.parseInt(s.trim());
	}

	static String date(String iso) {
		return "/Date(" + Instant.parse(iso).toEpochMilli() + "+0000)/";
	}

	static Map<String, String> query(String raw) throws Exception {
		Map<String, String> q = new HashMap<String, String>();
		for (String pair : raw == null ? new String[0] : raw.split("&"))
			if (pair.contains("="))
				q.put(URLDecoder.decode(pair.substring(0, pair.indexOf('=')), "UTF-8").toLowerCase(),
						URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
		return q;
	}

	/**
	 * Text of the first element of that name in an XML body, entities decoded; "" when absent or
	 * "null".
	 */
	static String x(String xml, String tag) {
		List<String> all = xs(xml, tag);
		return all.isEmpty() || all.get(0).equals("null") ? "" : all.get(0);
	}

	static List<String> xs(String xml, String tag) {
		List<String> out = new ArrayList<String>();
		Matcher m = Pattern.compile("<" + tag + ">(.*?)</" + tag + ">", Pattern.DOTALL).matcher(xml);
		while (m.find())
			out.add(m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
					.replace("&#39;", "'").replace("&apos;", "'").replace("&amp;", "&").trim());
		return out;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}

	/**
	 * A 48x48 PNG of one colour.
	 */
	static byte[] png(int rgb) throws IOException {
		int size = 48;
		ByteArrayOutputStream pixels = new ByteArrayOutputStream();
		try (DeflaterOutputStream deflater = new DeflaterOutputStream(pixels)) {
			for (int y = 0; y < size; y++) {
				deflater.write(0);
				for (int x = 0; x < size; x++)
					deflater.write(new byte[] { (byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb });
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 137, 'P', 'N', 'G', 13, 10, 26, 10 });
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2).array());
		chunk(out, "IDAT", pixels.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(StandardCharsets.US_ASCII));
		crc.update(body);
		out.write(ByteBuffer.allocate(4).putInt(body.length).array());
		out.write(type.getBytes(StandardCharsets.US_ASCII));
		out.write(body);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
