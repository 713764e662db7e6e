// Stand-in for WorkManager's Data: a worker's input values.
package androidx.work;

import java.util.HashMap;
import java.util.Map;

public final class Data {

    private final Map<String, Object> values;

    Data(Map<String, Object> values) {
        this.values = values;
    }

    public String getString(String key) {
        // Here and below, a value of another type throws ClassCastException; WorkManager's Data
        // gives null, or the default for getBoolean.
        return (String) values.get(key);
    }

    public String[] getStringArray(String key) {
        return (String[]) values.get(key);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        Object value = values.get(key);
        return value == null ? defaultValue : (Boolean) value;
    }

    public static final class Builder {
        private final Map<String, Object> values = new HashMap<>();

        public Builder putString(String key, String value) {
            values.put(key, value);
            return this;
        }

        public Builder putStringArray(String key, String[] value) {
            values.put(key, value);
            return this;
        }

        public Builder putBoolean(String key, boolean value) {
            values.put(key, value);
            return this;
        }

        public Data build() {
            return new Data(new HashMap<>(values));
        }
    }
}
