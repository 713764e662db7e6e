/*
 * Builds params by reflection: each public field of VdoParams is looked up by name in the embed
 * info and set when a value is present.
 */
package calvarix.platform;

import java.lang.reflect.Field;
import java.util.Map;

import vdo.params.VdoParams;

/**
 * The Dart side's embed info as params: each entry sets the plain field of its name.
 */
public final class VdoParamsMapper {

    private final Map<?, ?> embedInfo;

    public VdoParamsMapper(Map<?, ?> embedInfo) {
        this.embedInfo = embedInfo;
    }

    public VdoParams build() {
        VdoParams params = new VdoParams();
        // getFields covers public fields only, and fields of any other type keep their defaults.
        for (Field field : VdoParams.class.getFields()) {
            Object value = embedInfo.get(field.getName());
            if (value == null) continue;
            try {
                // Going through Number lets a Long from Dart fill an int field, but a non-numeric
                // value throws ClassCastException.
                if (field.getType() == int.class) field.setInt(params, ((Number) value).intValue());
                else if (field.getType() == long.class) field.setLong(params, ((Number) value).longValue());
                else if (field.getType() == boolean.class || field.getType() == String.class) field.set(params, value);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return params;
    }
}
