package com.ixtavik.audiorepairengine.info;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * TokenTemplate is an object that formats a given String to include values that
 * are hidden behind tokens.<br>
 * A token is a word of letters that is wrapped by [ brackets ].<br>
 * Example: a [B] b [C] -> a hello b world. In that case "[B]" is a token
 * that has translation "hello" and "[C]" is a token that has translation
 * "world".<br>
 * To translate that string one first has to make an object of type
 * "TokenTemplate", then add "B" as a token with "hello" and "C" as a token
 * with "world", and apply the format method with parameter "a [B] b [C]".
 * The values of the token can be added by using the
 * {@link TokenTemplate#addToken(java.lang.String, TokenValue) } method.
 *
 */
public class TokenTemplate {

    /**
     * Map of lower case token names and their values.
     */
    private final HashMap<String, TokenValue> values = new HashMap<>(0);

    /**
     * This pattern splits the passed format string into one token or one
     * single character per match.
     */
    private final Pattern tokenPattern = Pattern.compile("(\\[{1}[A-Za-z]+\\]{1})|([\\s\\S])");

    /**
     * words allowed as keys: only one word without brackets and without
     * whitespace
     */
    private final Pattern wordPattern = Pattern.compile("[A-Za-z]+");

    /**
     * Default constructor for an object which contains no tokens.
     */
    public TokenTemplate() {
        super();
    }

    /**
     * Adds a value behind a key.
     *
     * @param key name of the token without brackets. The given key will
     * automatically get
     * {@link java.lang.String#toLowerCase() } applied.
     * @param value the {@link TokenValue} object that will be used to produce
     * a String representation of this token. The produced value is determined
     * by the {@link TokenValue#toText() } method.
     */
    public void addToken(String key, TokenValue value) {
        // Keys are stored lower case, so format and containsToken match token names in any case;
        // adding the same key again in any case replaces the earlier value.
        values.put(key.toLowerCase(), value);
    }

    /**
     * This method translates the tokens within the given pattern into a
     * formatted string.
     *
     * @param pattern String that contains the tokens that should be
     * translated. Tokens are translated only if they have a value added by the
     * {@link TokenTemplate#addToken(java.lang.String, TokenValue) }
     * method.
     * @return the given pattern with all tokens that have a value being
     * translated. A token without a value is removed. A pattern without tokens
     * is given back unchanged. An empty String results in an empty String.
     */
    public String format(final String pattern) {
        StringBuilder translated = new StringBuilder(0);
        // An empty pattern gives an empty result; a null pattern throws NullPointerException
        // inside isTemplate.
        if (!TokenTemplate.isTemplate(pattern)) {
            return translated.toString();
        }
        // use different matcher to tokenize template
        Matcher tokenizer = tokenPattern.matcher(pattern);
        // go through all characters/tokens in template-pattern
        while (tokenizer.find()) {
            String g = tokenizer.group();

            // if group is a token - can be replaced with translate-value
            if (g.matches("\\[([A-Za-z]+)\\]")) {
                // use different matcher to get only the word (without brackets)
                // within the token
                Matcher wordSearcher = wordPattern.matcher(g);
                if (wordSearcher.find()) {
                    String word = wordSearcher.group().toLowerCase();

                    // if the word is in values replace it 
                    // with the replacement text
                    if (values.containsKey(word)) {
                        // toText runs on every format call, so DateValue yields the date at
                        // formatting time.
                        translated.append(values.get(word).toText());
                    }
                }
            } // else group is one of the other characters, which should be just added
            else {
                translated.append(g);
            }

        }

        return translated.toString();
    }

    /**
     * @param template token template that should be translated
     * @param key key that might be contained within the template
     * @return true if template contains the given key and false otherwise.
     */
    public boolean containsToken(String template, final String key) {
        boolean containsKey = false;
        if (!TokenTemplate.isTemplate(template)) {
            return containsKey;
        }
        Matcher tokenizer = tokenPattern.matcher(template);
        // go through all characters/tokens in template-pattern
        while (tokenizer.find()) {
            String g = tokenizer.group();
            // if group is a token - similar code to formatting
            if (g.matches("\\[([A-Za-z]+)\\]")) {
                // use different matcher to get only the word (without brackets)
                // within the token
                Matcher wordSearcher = wordPattern.matcher(g);
                if (wordSearcher.find()) {
                    String word = wordSearcher.group().toLowerCase();
                    // compare the word with the searched key
                    containsKey = word.equals(key.toLowerCase());
                    if (containsKey) {
                        break;
                    }
                }
            }
        }
        return containsKey;
    }

    /**
     * @param template template that should be checked for containing tokens.
     * @return the number of tokens within the template. Any character outside
     * of a token is counted as a single token.
     */
    public int countTokens(String template) {
        int counter = 0;
        if (!TokenTemplate.isTemplate(template)) {
            return counter;
        }
        // Example: "a [B]" counts 3 matches: 'a', ' ' and "[B]".
        Matcher tokenizer = tokenPattern.matcher(template);
        // go through all characters/tokens in template-pattern
        while (tokenizer.find()) {
            counter++;
        }
        return counter;
    }

    /**
     * Every non-empty string matches, because [\\s\\S] accepts any character; only the empty
     * string gives false.
     */
    public static boolean isTemplate(String pattern) {
        return (pattern.matches("((\\[{1}[A-Za-z]+\\]{1})|([\\s\\S]))+"));
    }
}
