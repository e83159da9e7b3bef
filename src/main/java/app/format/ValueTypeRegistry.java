/*
 * Holds one shared instance and a map keyed by ValueType constants.
 */
package app.format;

import java.util.EnumMap;

import model.ValueType;

public final class ValueTypeRegistry {
    public static volatile ValueTypeRegistry instance;
    public final EnumMap values = new EnumMap<>(ValueType.class);
}
