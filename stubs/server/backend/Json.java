/*
 * Part of the backend replacement (see BackendServer): a tiny JSON reader and writer,
 * so the server needs nothing but the JDK. Objects read as LinkedHashMap, arrays as
 * ArrayList, numbers as Long or Double, JSON null as Java null.
 */
package backend;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {
	private final String s;
	private int i;

	private Json(String s) {
		this.s = s;
	}

	static Object parse(String text) {
		Json j = new Json(text);
		Object v = j.value();
		j.ws();
		if (j.i != text.length())
			throw j.error("text after the value");
		return v;
	}

	private IllegalArgumentException error(String what) {
		return new IllegalArgumentException("JSON: " + what + " at " + i);
	}

	private void ws() {
		while (i < s.length() && Character.isWhitespace(s.charAt(i)))
			i++;
	}

	private Object value() {
		ws();
		if (i >= s.length())
			throw error("value expected");
		char c = s.charAt(i);
		if (c == '{') {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			i++;
			ws();
			if (s.charAt(i) == '}') {
				i++;
				return m;
			}
			while (true) {
				ws();
				if (s.charAt(i) != '"')
					throw error("key expected");
				String k = string();
				ws();
				if (s.charAt(i++) != ':')
					throw error("':' expected");
				m.put(k, value());
				ws();
				char d = s.charAt(i++);
				if (d == '}')
					return m;
				if (d != ',')
					throw error("',' or '}' expected");
			}
		}
		if (c == '[') {
			List<Object> l = new ArrayList<Object>();
			i++;
			ws();
			if (s.charAt(i) == ']') {
				i++;
				return l;
			}
			while (true) {
				l.add(value());
				ws();
				char d = s.charAt(i++);
				if (d == ']')
					return l;
				if (d != ',')
					throw error("',' or ']' expected");
			}
		}
		if (c == '"')
			return string();
		if (s.startsWith("true", i)) {
			i += 4;
			return Boolean.TRUE;
		}
		if (s.startsWith("false", i)) {
			i += 5;
			return Boolean.FALSE;
		}
		if (s.startsWith("null", i)) {
			i += 4;
			return null;
		}
		int b = i;
		// Numbers are read more loosely than standard JSON allows. Any run of these characters is
		// taken, so a leading plus sign or leading zeros pass. An integer outside the long range
		// throws NumberFormatException.
		while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0)
			i++;
		String n = s.substring(b, i);
		if (n.isEmpty())
			throw error("unexpected '" + c + "'");
		if (n.contains(".") || n.contains("e") || n.contains("E"))
			return Double.valueOf(n);
		return Long.valueOf(n);
	}

	private String string() {
		StringBuilder b = new StringBuilder();
		i++;
		while (true) {
			char c = s.charAt(i++);
			if (c == '"')
				return b.toString();
			if (c != '\\') {
				b.append(c);
				continue;
			}
			char e = s.charAt(i++);
			switch (e) {
			case 'n': b.append('\n'); break;
			case 't': b.append('\t'); break;
			case 'r': b.append('\r'); break;
			case 'b': b.append('\b'); break;
			case 'f': b.append('\f'); break;
			case 'u':
				b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
				i += 4;
				break;
			// An unknown escape keeps the escaped character, where standard JSON rejects it.
			default: b.append(e);
			}
		}
	}

	static String write(Object o) {
		StringBuilder b = new StringBuilder();
		write(o, b);
		return b.toString();
	}

	private static void write(Object o, StringBuilder b) {
		if (o == null) {
			b.append("null");
		} else if (o instanceof Map) {
			b.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				if (!first)
					b.append(',');
				first = false;
				quote(String.valueOf(e.getKey()), b);
				b.append(':');
				write(e.getValue(), b);
			}
			b.append('}');
		} else if (o instanceof Collection) {
			b.append('[');
			boolean first = true;
			for (Object v : (Collection<?>) o) {
				if (!first)
					b.append(',');
				first = false;
				write(v, b);
			}
			b.append(']');
		} else if (o instanceof Double || o instanceof Float) {
			b.append(BigDecimal.valueOf(((Number) o).doubleValue()).stripTrailingZeros().toPlainString());
		} else if (o instanceof Number || o instanceof Boolean) {
			b.append(o);
		} else {
			quote(o.toString(), b);
		}
	}

	private static void quote(String v, StringBuilder b) {
		b.append('"');
		for (int k = 0; k < v.length(); k++) {
			char c = v.charAt(k);
			if (c == '"' || c == '\\')
				b.append('\\').append(c);
			else if (c == '\n')
				b.append("\\n");
			else if (c == '\r')
				b.append("\\r");
			else if (c == '\t')
				b.append("\\t");
			else if (c < 0x20)
				b.append(String.format("\\u%04x", (int) c));
			else
				b.append(c);
		}
		b.append('"');
	}
}
