// Stand-in of the host platform: opens forms from their view files and keeps the open views; the API of the runner and tests.
package kd.bos.form.runtime;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.h2.tools.RunScript;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.db.DB;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.dao.MetadataSerializer;
import kd.bos.mvc.SessionManager;

public final class FormRuntime {
	/** Every line any view recorded, as "[formId] line", in order. */
	static final List<String> LOG = new ArrayList<>();
	/** The open views; the last one is the current one. */
	private static final List<FormView> OPEN = new ArrayList<>();
	private static int seq;

	private FormRuntime() {
	}

	/** Forgets every open view (the session is emptied) and the log; page ids start again at p1. */
	public static synchronized void reset() {
		for (FormView v : OPEN) {
			SessionManager.getCurrent().unregister(v.getPageId());
		}
		OPEN.clear();
		LOG.clear();
		seq = 0;
	}

	/** Opens a root form from its view file with the custom parameters; it becomes the current view. */
	public static FormView open(String formId, Map<String, ?> params) {
		if (FormMetadataCache.getViewFile(formId) == null) {
			throw new IllegalArgumentException("No view file form/" + formId + ".json");
		}
		FormShowParameter p = new FormShowParameter();
		p.setFormId(formId);
		p.setPageId(newPageId());
		p.setRootPageId(p.getPageId());
		p.setCustomParams(params == null ? new HashMap<>() : new HashMap<>(params));
		LOG.add("[" + formId + "] open: " + p);
		return start(p, null);
	}

	static FormView start(FormShowParameter p, FormView parent) {
		FormView v = new FormView(p, parent);
		SessionManager.getCurrent().register(v);
		OPEN.add(v);
		try {
			v.start();
		} catch (RuntimeException e) {
			SessionManager.getCurrent().unregister(v.getPageId());
			OPEN.remove(v);
			throw e;
		}
		return v;
	}

	static String newPageId() {
		return "p" + ++seq;
	}

	/** The current view: the last opened or activated view still open, or null. */
	public static FormView current() {
		return OPEN.isEmpty() ? null : OPEN.get(OPEN.size() - 1);
	}

	/** The last opened open view of the form id or page id, or null. */
	public static FormView find(String formIdOrPageId) {
		for (int i = OPEN.size() - 1; i >= 0; i--) {
			FormView v = OPEN.get(i);
			if (v.getPageId().equals(formIdOrPageId) || formIdOrPageId.equals(v.getFormShowParameter().getFormId())) {
				return v;
			}
		}
		return null;
	}

	/** Makes the open view the current one. */
	public static void use(FormView view) {
		if (OPEN.remove(view)) {
			OPEN.add(view);
		}
	}

	static void closed(FormView view) {
		OPEN.remove(view);
	}

	public static List<FormView> openViews() {
		return new ArrayList<>(OPEN);
	}

	/** Every line recorded by any view, "[formId] line". */
	public static List<String> log() {
		return LOG;
	}

	/** Runs a SQL script (a file, else a class path resource) on the host database. */
	public static void sql(String file) {
		try (Connection con = DB.getConnection()) {
			RunScript.execute(con, new StringReader(read(file)));
		} catch (Exception e) {
			throw new IllegalStateException("SQL file " + file + " failed: " + e.getMessage(), e);
		}
	}

	/** Stores the metadata of a JSON file (one metadata map, or an array of them) in the metadata store. */
	@SuppressWarnings("unchecked")
	public static void meta(String file) {
		Object json = JSON.parse(read(file));
		for (Object m : json instanceof List ? (List<?>) json : List.of(json)) {
			MetadataDao.save(new MetadataSerializer(null).deserializeFromMap((Map<String, Object>) m, null));
		}
	}

	private static String read(String file) {
		try {
			Path path = Path.of(file);
			if (Files.exists(path)) {
				return Files.readString(path, StandardCharsets.UTF_8);
			}
			try (InputStream in = FormRuntime.class.getClassLoader().getResourceAsStream(file.replaceFirst("^/", ""))) {
				if (in == null) {
					throw new IllegalArgumentException("No file " + file);
				}
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read " + file, e);
		}
	}

	/** A value as the runner prints it: basedata as {id, number, name}, multi-language text with all its languages. */
	public static String text(Object o) {
		if (o instanceof DynamicObject) {
			DynamicObject d = (DynamicObject) o;
			IDataEntityType t = d.getDynamicObjectType();
			List<String> parts = new ArrayList<>();
			for (String k : List.of("id", "number", "name")) {
				if (t.getProperties().get(k) != null) {
					parts.add(k + "=" + text(d.get(k)));
				}
			}
			return parts.isEmpty() ? d.toString() : "{" + String.join(", ", parts) + "}";
		}
		if (o instanceof LocaleString) {
			return new TreeMap<>((LocaleString) o).toString();
		}
		if (o instanceof Object[]) {
			List<String> parts = new ArrayList<>();
			for (Object e : (Object[]) o) {
				parts.add(text(e));
			}
			return parts.toString();
		}
		if (o instanceof int[]) {
			return Arrays.toString((int[]) o);
		}
		return String.valueOf(o);
	}
}
