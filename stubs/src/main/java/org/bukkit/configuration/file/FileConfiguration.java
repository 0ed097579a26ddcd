// Stand-in for the Bukkit API: a YAML file read through SnakeYAML, with the plug-in's bundled
// file as defaults for keys the file does not hold.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
	private final Map<String, Object> values = new HashMap<>();
	private final Map<String, Object> defaults = new HashMap<>();

	public FileConfiguration(File file, InputStream defaultsInput) {
		try {
			if (file.exists()) {
				load(values, new FileInputStream(file));
			}
			if (defaultsInput != null) {
				load(defaults, defaultsInput);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static void load(Map<String, Object> into, InputStream input) throws IOException {
		try (Reader reader = new InputStreamReader(input, StandardCharsets.UTF_8)) {
			Map<String, Object> loaded = new Yaml().load(reader);
			if (loaded != null) {
				into.putAll(loaded);
			}
		}
	}

	public void addDefault(String path, Object value) {
		defaults.put(path, value);
	}

	/**
	 * Paths are looked up only as top-level keys, so a dotted path finds nothing, unlike Bukkit,
	 * which walks nested sections.
	 */
	private Object get(String path) {
		Object value = values.get(path);
		return value != null ? value : defaults.get(path);
	}

	public String getString(String path) {
		Object value = get(path);
		return value != null ? value.toString() : null;
	}

	public int getInt(String path) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	public boolean getBoolean(String path) {
		return getBoolean(path, Boolean.TRUE.equals(defaults.get(path)));
	}

	public boolean getBoolean(String path, boolean def) {
		Object value = values.get(path);
		return value instanceof Boolean ? (Boolean) value : def;
	}
}
