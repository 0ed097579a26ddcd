package syleRio;

import com.google.common.collect.Maps;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Merges the bundled resource into the data-folder copy. Values are kept for keys found in both
 * files; the layout and comments come from the resource.
 */
public class ConfigUpdater {
	public ConfigUpdater(final JavaPlugin plugin, final String resourceName){
        this.handle(plugin, resourceName);
    }
    private void handle(final JavaPlugin plugin, final String resourceName){
		final LinkedHashMap<String, Object> map = Maps.newLinkedHashMap();
		// Without a bundled resource, nothing is created or changed.
		final InputStream input = plugin.getResource(resourceName);
        if (input == null)
            return;
        try{
            final File dataFolder = plugin.getDataFolder();
            if (!dataFolder.exists()) dataFolder.mkdir();
            final File file = new File(plugin.getDataFolder(), resourceName);
            if (!file.exists()) file.createNewFile();
            else {
                // Remember the values of the existing file before it is rewritten
                this.saveData(file, map);
                file.delete();
            }
            this.update(resourceName, file, input, map);
        } catch (Exception e) {
        	// Failures are printed and swallowed, so plugin startup goes on either way.
        	e.printStackTrace();
        }
    }
    
    // Writes the bundled resource to the file, keeping previously saved values for known keys
    private void update(final String resourceName, final File file, final InputStream input, final LinkedHashMap<String, Object> map) throws Exception {
        String line = "";
		// An empty map means a new file or one with no key lines. In that case the resource is
		// copied verbatim.
		final boolean hasSavedValues = map.size() > 0;
		final List<String> parents = new ArrayList<>();
		// Whether the last key took a saved value; the resource's list items under it are then left out
		boolean saved = false;
        final BufferedReader reader = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8));
        final PrintWriter writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8));
        while ((line = reader.readLine()) != null) {
            if (!hasSavedValues)writer.write(line);
            else{
				final boolean isValidSection = (!line.isEmpty() && !line.startsWith("#"));
				if (isValidSection && line.trim().startsWith("-")) {
					if (saved) continue;
					writer.write(line);
				} else if (isValidSection)
                {
					final String[] split = line.split(":", 2);
                    if (split.length > 1){
						// Keys match on the full text before the first colon, indentation
						// included, behind the keys of the sections above it.
						final String key = this.path(parents, split[0]);
						saved = map.containsKey(key);
						final String str = saved ? (split[0] + ":" + map.get(key)) : line;
                        writer.write(str);
                    }else writer.write(line);
                } else writer.write(line);
            }
            // The platform line separator is used, so the file may change line endings from the
            // resource's.
            writer.write(System.getProperty("line.separator"));
            writer.flush();
        }
        writer.close();
        reader.close();
        file.createNewFile();
    }
    
    private void saveData(final File file, final LinkedHashMap<String, Object> map) throws Exception {
		final BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
		String line = "";
		final List<String> parents = new ArrayList<>();
		String key = null;
        while ((line = reader.readLine()) != null) {
            // A list item is kept with the value of the key above it
            if (key != null && line.trim().startsWith("-")) map.put(key, map.get(key) + System.getProperty("line.separator") + line);
            else if (line != null && !line.startsWith("#")){
				final String[] split = line.split(":", 2);
                if (split.length > 1){
					// The value is kept as written, quotes included
					final String value = split[1];
					key = this.path(parents, split[0]);
                    map.put(key, value);
                }
            }
        }
        reader.close();
    }

    // Joins the key to the less indented keys above it, so equal keys in two sections stay apart
    private String path(final List<String> parents, final String key){
        final int indent = key.length() - key.stripLeading().length();
        parents.removeIf(parent -> parent.length() - parent.stripLeading().length() >= indent);
        parents.add(key);
        return String.join(".", parents);
    }
}
