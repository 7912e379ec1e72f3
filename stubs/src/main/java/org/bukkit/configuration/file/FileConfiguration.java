// Stand-in of Bukkit's FileConfiguration, for the stand-in server in stubs/: the top-level keys of a YAML file.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
    private final Map<String, Object> values = new HashMap<>();

    public FileConfiguration(File file) {
        if (!file.exists()) return;
        try (Reader reader = Files.newBufferedReader(file.toPath())) {
            Map<String, Object> read = new Yaml().load(reader);
            if (read != null) values.putAll(read);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String getString(String path) {
        // A dotted path finds nothing here, because only top-level keys are kept; Bukkit follows
        // dotted paths into nested sections.
        Object value = values.get(path);
        return value == null ? null : value.toString();
    }

    public int getInt(String path) {
        return values.get(path) instanceof Number number ? number.intValue() : 0;
    }

    public double getDouble(String path) {
        return values.get(path) instanceof Number number ? number.doubleValue() : 0;
    }
}
