package com.ixtavik.audiorepairengine.info;

/**
 * ConstantValue is an object that is associated with a token in a {@link TokenTemplate}.
 * Thereby a {@link ConstantValue} has a constant value that is translated by
 * {@link java.lang.Object#toString() }
 *
 */
public class ConstantValue<T> implements TokenValue {

    /**
     * The value that is associated with the token. Subclasses can change how
     * it is translated by overriding valueToString().
     */
    private final T value;

    /**
     * @param constant object that is associated with the token of TokenValue.
     */
    public ConstantValue(T constant) {
        super();
        this.value = constant;
    }

    /**
     * Hook that subclasses override to render the value; the default uses toString, so a null
     * constant throws NullPointerException when formatted.
     */
    public String valueToString(T v) {
        return v.toString();
    }

    @Override
    public String toText() {
        // Converted on each call, not at construction.
        return valueToString(value);
    }

}
