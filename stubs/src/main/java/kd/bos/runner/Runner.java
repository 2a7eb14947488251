// Stand-in of the host platform: the console runner: opens a form, then runs one command a line from standard input.
package kd.bos.runner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.form.field.FieldEdit;
import kd.bos.form.runtime.FormRuntime;
import kd.bos.form.runtime.FormView;

/**
 * Runs a console session: main opens the form named by the arguments (unless they are empty or
 * "-"), then passes each input line, skipping blank lines and lines starting with #, to run until
 * quit, exit or end of input. run calls command, then prints its text, the FormRuntime log entries
 * added since the last print (the static printed index keeps each entry from printing twice), any
 * exception with up to eight frames unless every frame is in the runner, runtime or JDK, and the
 * new current form when it changed. Without an open form, only open, sql, meta and help are
 * accepted, and an outside form accepts only a few more. tokens keeps JSON and quoted text as
 * single tokens, and value turns those tokens into maps, lists, plain text or null.
 */
public class Runner {
	private static final String USAGE = String.join("\n", "commands (on the current form):",
			"  open <formId> [param=value ...]   use <formId|pageId>   set <field> <value> [row]   post <key> <value>",
			"  click <key>   row <entry> <index>   select <entry> [i,j,...]   link <entry> <field> <row>",
			"  tree <treeKey> <nodeId> [parentId]   menu <nodeId>   tab <tabKey> <pageKey>   search <key> <text>",
			"  listbox <key> <itemId>   op <operateKey>   f7 <field> [row]   confirm <callbackId> yes|no   callback <name>",
			"  prop click|alias|update <designerKey> <itemId[,itemId...]> <metaType> <propertyName> [json]",
			"  cache <key> <value>   merge <entityMetaJson> [formMetaJson]   changed",
			"  close [json|value]   show [formId|pageId]   sql <file>   meta <file>   help   quit",
			"a value starting with { or [ is JSON, \"...\" is text with spaces, null is null");
	private static final PrintStream OUT = new PrintStream(System.out, true, StandardCharsets.UTF_8);
	private static int printed;

	public static void main(String[] args) throws Exception {
		List<String> first = tokens(String.join(" ", args));
		if (first.isEmpty() || first.get(0).equals("-")) {
			OUT.println("no form opened (start with: open <formId> [param=value ...]); help lists the commands");
		} else {
			first.add(0, "open");
			run(first);
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null;) {
			List<String> t = tokens(line);
			if (t.isEmpty() || t.get(0).startsWith("#")) {
				continue;
			}
			if (t.get(0).equals("quit") || t.get(0).equals("exit")) {
				break;
			}
			OUT.println("> " + line.trim());
			run(t);
		}
	}

	/** Runs one command and prints what it did (the lines the views recorded) and the current form when it changed. */
	static void run(List<String> t) {
		FormView before = FormRuntime.current();
		int from = FormRuntime.log().size();
		String out = "";
		Exception error = null;
		try {
			out = command(t);
			if (out != null) {
				OUT.print(out);
			}
		} catch (Exception e) {
			error = e;
		}
		List<String> log = FormRuntime.log();
		if (log.size() == from && out == null) {
			OUT.println("  (nothing recorded)");
		}
		for (; printed < log.size(); printed++) {
			OUT.println("  " + log.get(printed));
		}
		if (error != null) {
			OUT.println("  exception: " + error);
			StackTraceElement[] st = error.getStackTrace();
			boolean usage = Arrays.stream(st).allMatch(f -> f.getClassName().matches("(kd\\.bos\\.(runner|form\\.runtime)|java|jdk)\\..*"));
			for (int i = 0; !usage && i < Math.min(8, st.length) && !st[i].getClassName().startsWith("kd.bos.form.runtime"); i++) {
				OUT.println("    at " + st[i]);
			}
		}
		FormView now = FormRuntime.current();
		if (now != before) {
			OUT.println(now == null ? "  no form is open" : "  current form: " + now.getFormShowParameter().getFormId()
					+ " (page " + now.getPageId() + ")");
		}
	}

	/** Calls the runtime API method of the command; returns text to print, if any. */
	static String command(List<String> t) {
		String cmd = t.get(0);
		FormView v = FormRuntime.current();
		if (v == null && !List.of("open", "sql", "meta", "help").contains(cmd)) {
			throw new IllegalStateException("No form is open; use: open <formId> [param=value ...]");
		}
		if (v != null && v.isOutside() && !List.of("open", "use", "close", "show", "sql", "meta", "help").contains(cmd)) {
			throw new IllegalStateException("The current form " + v.getFormShowParameter().getFormId()
					+ " is an outside form (no view file): answer it with close [json], or switch with use <formId>");
		}
		switch (cmd) {
		case "open" -> {
			Map<String, Object> params = new LinkedHashMap<>();
			for (String p : t.subList(2, t.size())) {
				int eq = p.indexOf('=');
				params.put(eq < 0 ? p : p.substring(0, eq), eq < 0 ? null : value(p.substring(eq + 1)));
			}
			FormRuntime.open(arg(t, 1), params);
		}
		case "use" -> {
			FormView u = FormRuntime.find(arg(t, 1));
			if (u == null) {
				throw new IllegalArgumentException("No open form " + t.get(1));
			}
			FormRuntime.use(u);
		}
		case "set" -> {
			if (t.size() > 3) {
				v.set(arg(t, 1), value(t.get(2)), Integer.parseInt(t.get(3)));
				return "  " + t.get(1) + "[" + t.get(3) + "] = " + FormRuntime.text(v.getModel().getValue(t.get(1), Integer.parseInt(t.get(3)))) + "\n";
			}
			v.set(arg(t, 1), value(arg(t, 2)));
			return "  " + t.get(1) + " = " + FormRuntime.text(v.getModel().getValue(t.get(1))) + "\n";
		}
		case "post" -> {
			v.post(arg(t, 1), value(arg(t, 2)));
			String field = ((FieldEdit) v.getControl(t.get(1))).getFieldKey();
			return field == null ? null : "  " + field + " = " + FormRuntime.text(v.getModel().getValue(field)) + "\n";
		}
		case "click" -> v.click(arg(t, 1));
		case "row" -> v.row(arg(t, 1), Integer.parseInt(arg(t, 2)));
		case "select" -> v.select(arg(t, 1), t.size() < 3 ? new int[0] : Arrays.stream(arg(t, 2).split(",")).mapToInt(s -> Integer.parseInt(s.trim())).toArray());
		case "link" -> v.link(arg(t, 1), arg(t, 2), Integer.parseInt(arg(t, 3)));
		case "tree" -> {
			if (t.size() > 3) {
				v.tree(arg(t, 1), arg(t, 2), arg(t, 3));
			} else {
				v.tree(arg(t, 1), arg(t, 2));
			}
		}
		case "menu" -> v.menu(arg(t, 1));
		case "tab" -> v.tab(arg(t, 1), arg(t, 2));
		case "search" -> v.search(arg(t, 1), t.size() > 2 ? String.join(" ", t.subList(2, t.size())).replaceAll("^\"|\"$", "") : "");
		case "listbox" -> v.listbox(arg(t, 1), arg(t, 2));
		case "op" -> v.op(arg(t, 1));
		case "f7" -> {
			if (t.size() > 2) {
				v.f7(arg(t, 1), Integer.parseInt(t.get(2)));
			} else {
				v.f7(arg(t, 1));
			}
		}
		case "confirm" -> v.confirm(arg(t, 1), arg(t, 2).equalsIgnoreCase("yes"));
		case "callback" -> v.callback(arg(t, 1));
		case "prop" -> {
			@SuppressWarnings("unchecked")
			Map<String, Object> param = t.size() > 6 ? (Map<String, Object>) value(t.get(6)) : null;
			v.prop(arg(t, 1), arg(t, 2), arg(t, 3), arg(t, 4), arg(t, 5), param);
		}
		case "cache" -> v.cache(arg(t, 1), t.size() < 3 || value(t.get(2)) == null ? null : t.get(2).replaceAll("^\"(.*)\"$", "$1"));
		case "merge" -> {
			@SuppressWarnings("unchecked")
			Map<String, Object> form = t.size() > 2 ? (Map<String, Object>) value(t.get(2)) : null;
			@SuppressWarnings("unchecked")
			Map<String, Object> entity = (Map<String, Object>) value(arg(t, 1));
			v.merge(entity, form);
		}
		case "changed" -> v.changed();
		case "close" -> {
			if (t.size() > 1) {
				v.close(value(t.get(1)));
			} else {
				v.close();
			}
		}
		case "show" -> {
			FormView s = t.size() > 1 ? FormRuntime.find(t.get(1)) : v;
			StringBuilder sb = new StringBuilder(s == null ? "  no open form " + t.get(1) + "\n" : s.show());
			sb.append("open forms:");
			for (FormView o : FormRuntime.openViews()) {
				sb.append(' ').append(o.getFormShowParameter().getFormId()).append('(').append(o.getPageId()).append(')');
			}
			return sb.append(" <- current\n").toString();
		}
		case "sql" -> {
			FormRuntime.sql(arg(t, 1));
			return "  sql done: " + t.get(1) + "\n";
		}
		case "meta" -> {
			FormRuntime.meta(arg(t, 1));
			return "  metadata stored: " + t.get(1) + "\n";
		}
		case "help" -> {
			return USAGE + "\n";
		}
		default -> throw new IllegalArgumentException("Unknown command " + cmd + " (try help)");
		}
		return null;
	}

	private static String arg(List<String> t, int i) {
		if (i >= t.size()) {
			throw new IllegalArgumentException("Missing argument " + i + " of " + t.get(0) + " (try help)");
		}
		return t.get(i);
	}

	/** A token as a value: JSON when it starts with { or [, text without its quotes (\" and \\ unescaped), null. */
	static Object value(String token) {
		if (token.startsWith("{") || token.startsWith("[")) {
			return JSON.parse(token);
		}
		if (token.length() > 1 && token.startsWith("\"") && token.endsWith("\"")) {
			return token.substring(1, token.length() - 1).replaceAll("\\\\(.)", "$1");
		}
		return "null".equals(token) ? null : token;
	}

	/** Splits on white space outside quotes and brackets, so JSON and "quoted text" stay one token. */
	static List<String> tokens(String line) {
		List<String> out = new ArrayList<>();
		int i = 0;
		int n = line.length();
		while (i < n) {
			if (Character.isWhitespace(line.charAt(i))) {
				i++;
				continue;
			}
			int start = i;
			int depth = 0;
			boolean quoted = false;
			for (; i < n; i++) {
				char c = line.charAt(i);
				if (quoted) {
					if (c == '\\') {
						i++;
					} else if (c == '"') {
						quoted = false;
					}
				} else if (c == '"') {
					quoted = true;
				} else if (c == '{' || c == '[') {
					depth++;
				} else if (c == '}' || c == ']') {
					depth--;
				} else if (Character.isWhitespace(c) && depth <= 0) {
					break;
				}
			}
			out.add(line.substring(start, Math.min(i, n)));
		}
		return out;
	}
}
