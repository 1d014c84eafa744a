package com.fenrilin.common;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.text.Collator;
import java.util.Arrays;
import java.util.Locale;

/**
 * Null-safe comparisons, exception helpers and resource lookup.
 */
public final class CommonUtils {
    private CommonUtils() {
        //prevent instantiation.
    }

    /**
     * The cause of the given throwable, or null at the end of its cause chain.
     */
    public static Throwable getCause(Throwable t) {
        Throwable cause = t.getCause();
        // A cause that points back to the throwable itself counts as the end of the chain.
        return cause != t ? cause : null;
    }

    /**
     * The innermost cause of the given throwable, or the throwable itself when it has none.
     */
    public static Throwable getRootCause(Throwable t) {
        Throwable root = t;
        // A cause equal to the throwable itself ends the walk, as in getCause.
        while (root.getCause() != null && root.getCause() != root) {
            root = root.getCause();
        }
        return root;
    }

    public static String getStackTrace(Throwable t) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    /**
     * Opens a class path resource, looked up by the current thread's class loader.
     */
    public static Reader getResourceAsReader(String resource, String encoding) throws IOException {
        // The context class loader may be null on some threads, hence the fallback to this class's
        // loader.
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = CommonUtils.class.getClassLoader();
        }
        // ClassLoader names are absolute from the class path root and take no leading slash.
        return toReader(loader.getResourceAsStream(resource), resource, encoding);
    }

    /**
     * Opens a class path resource relative to the given class, as Class.getResourceAsStream does.
     */
    public static Reader getResourceAsReader(String resource, Class<?> clazz, String encoding) throws IOException {
        // A name without a leading slash is relative to the class's package; a leading slash makes
        // it absolute.
        return toReader(clazz.getResourceAsStream(resource), resource, encoding);
    }

    private static Reader toReader(InputStream ins, String resource, String encoding) throws IOException {
        if (ins == null) {
            // A missing resource raises FileNotFoundException rather than yielding a null reader.
            // The caller closes the reader returned.
            throw new FileNotFoundException("Resource not found: " + resource);
        }
        // An unknown encoding name raises UnsupportedEncodingException, which is an IOException.
        return new InputStreamReader(ins, encoding);
    }

    public static int min(int a, int b) {
        return a < b ? a : b;
    }

    /**
     * Compares two values with nulls first; strings compare by the locale's collation.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static int safeCompare(Object a, Object b, Locale locale) {
        // Identical references, including two nulls, compare equal.
        if (a == b) {
            return 0;
        } else if (a == null) {
            return -1;
        } else if (b == null) {
            return 1;
        } else if (a instanceof String && b instanceof String && locale != null) {
            return Collator.getInstance(locale).compare((String) a, (String) b);
        } else {
            // Both values must be Comparable and comparable to each other, otherwise
            // ClassCastException.
            return ((Comparable) a).compareTo(b);
        }
    }

    /**
     * Null-safe equality; arrays compare by content.
     */
    public static boolean safeEquals(Object a, Object b) {
        if (a == b) {
            return true;
        } else if (a == null || b == null) {
            return false;
        } else if (a.getClass().isArray() && b.getClass().isArray()) {
            // Wrapping each value lets deepEquals compare primitive and nested arrays by content;
            // int[]{1,2} equals int[]{1,2}, but an int[] never equals a long[].
            return Arrays.deepEquals(new Object[] { a }, new Object[] { b });
        } else {
            return a.equals(b);
        }
    }

    /**
     * Null-safe hash code, 0 for null; arrays hash by content.
     */
    public static int safeHashCode(Object o) {
        if (o == null) {
            return 0;
        } else if (o.getClass().isArray()) {
            // Hashes arrays by the same wrapping as safeEquals, so values it calls equal hash
            // alike.
            return Arrays.deepHashCode(new Object[] { o });
        } else {
            return o.hashCode();
        }
    }

    public static String safeToString(Object o) {
        // Null stays null instead of becoming "null".
        return o == null ? null : o.toString();
    }
}
