package com.ixtavik.audiorepairengine.info;

import com.ixtavik.audiorepairengine.gui.main.RepairSettings;
import com.ixtavik.audiorepairengine.info.values.DateValue;
import com.ixtavik.audiorepairengine.info.values.OnOffValue;

/**
 * Token table for session texts: Date, Name, Filter, SampleRate and ISPR.
 */
public class SessionInfo extends TokenTemplate {

    /**
     * This constructor will create a SessionInfo object that will translate
     * different tokens into different values. <br>
     * This is done by using the {@link TokenTemplate#addToken(java.lang.String, com.ixtavik.audiorepairengine.info.TokenValue)} method of
     * {@link TokenTemplate}. It will add the following tokens: <br>
     * <ul> <li>Date:<br> translated as current date in the yyyy-MM-dd
     * format. See {@link DateValue}</li> <li>Name: <br> translated into the
     * passed name</li> <li>Filter: <br> translated into the filter label if
     * the filter is active and Filter=OFF otherwise</li> <li>SampleRate: <br>
     * translated into the configured sample rate if the filter is active and
     * 44.1kHz otherwise</li> <li>ISPR: <br> translates as ISPR=ON if the
     * passed {@link RepairSettings} has the ISPR active and ISPR=OFF
     * otherwise</li> </ul>
     *
     * @param config this parameter is used to create the different values of
     * the different tokens.
     * @param name name used as translation of the [Name] token.
     */
    public SessionInfo(RepairSettings config, String name) {
        super();
        addToken("Date", new DateValue());
        addToken("Name", new ConstantValue<>(name));

        // With the filter off, SampleRate reads 44.1kHz no matter what config.getSampleRate()
        // holds.
        if (config.isFilterActive()) {
            addToken("Filter", new ConstantValue<>(config.getFilterType().getLabel()));
            addToken("SampleRate", new ConstantValue<>(config.getSampleRate().getDisplayName()));
        } else {
            // isFilterActive() is false in this branch, so this token always reads Filter=OFF.
            addToken("Filter", new OnOffValue(config.isFilterActive(), "Filter"));
            addToken("SampleRate", new ConstantValue<>("44.1kHz")); // sample rate is 44.1kHz for these cases
        }
        addToken("ISPR", new OnOffValue(config.isSampleRepairActive(), "ISPR"));
    }

    /**
     * Constructor creating a SessionInfo, which has no tokens.
     */
    public SessionInfo() {
        super();
    }

    /**
     * Check if a given template has a Name token and more than the name token.
     *
     * @param template the template that is checked for Name token
     * @return true if the token Name is present in template and template
     * consists of at least two parts.
     */
    public boolean hasNameAndParts(final String template) {
        // countTokens counts every plain character as one part, so "[Name]" alone gives false
        // while "[Name]x" gives true; the Name match ignores case.
        return this.containsToken(template, "Name") && (this.countTokens(template) >= 2);
    }
}
