package com.fenrilin.common.text;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fills the macros of a template, written as ${name}, with their values; a macro without a value
 * is left as it is.
 */
public class MacroExpander {
    /**
     * Names are word characters only, so ${a-b} or ${ a } is not a macro and stays as written.
     */
    private static final Pattern MACRO_PATTERN = Pattern.compile("\\$\\{(\\w+)\\}");

    public String expandMacros(String template, Map<String, String> macros) {
        Matcher m = MACRO_PATTERN.matcher(template);
        StringBuffer sb = new StringBuffer(template.length());
        while (m.find()) {
            String value = macros.get(m.group(1));
            // quoteReplacement keeps $ and \ in a value literal. For example, the value "$5" stays
            // "$5" and is not read as a group reference.
            m.appendReplacement(sb, Matcher.quoteReplacement(value != null ? value : m.group()));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
