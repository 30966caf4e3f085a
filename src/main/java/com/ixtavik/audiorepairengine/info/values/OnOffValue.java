package com.ixtavik.audiorepairengine.info.values;

import com.ixtavik.audiorepairengine.info.ConstantValue;

/**
 * {@link OnOffValue} is an object that is associated with a token in a
 * {@link com.ixtavik.audiorepairengine.info.TokenTemplate}. It is translated as a combination of a passed
 * label and active-mode passed by constructor. The translated text is either
 * "label=ON" or "label=OFF", depending on the boolean parameter passed by the
 * constructor.
 *
 */
public class OnOffValue extends ConstantValue<Boolean> {

    /**
     * Label that is used within the translation of the token value.
     */
    private final String label;

    /**
     * Constructor taking two arguments to setup mode and the label.
     *
     * @param state defines the mode where the translated token can either be
     * ON or the OFF mode.
     * @param label defines the label string within the token.
     */
    public OnOffValue(Boolean state, String label) {
        // The state is stored as the constant value and is rendered through valueToString below.
        super(state);
        this.label = label;
    }

    @Override
    public String valueToString(Boolean active) {
        // Example: label "ISPR" with true gives "ISPR=ON". A null state throws
        // NullPointerException when it is unboxed.
        return active ? label + "=ON" : label + "=OFF";
    }

}
