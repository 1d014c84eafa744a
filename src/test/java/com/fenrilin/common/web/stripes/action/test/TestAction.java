/*
 * Serves as a test action bean whose default handler formats each bound value through the Stripes
 * formatter factory, joins them with '|', then filters, sorts and pages four fixed rows and
 * appends the names that remain, all returned as plain text. The other events drive base-class
 * helpers: a message followed by an auto-redirect, two redirect variants with fixed parameters, a
 * dump of field validation errors, and an uncaught exception. The overridden getLocale prefers a
 * bound locale parameter, and both value formatting and row sorting read it, so a request can
 * switch the locale they use.
 */
package com.fenrilin.common.web.stripes.action.test;

import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.management.ObjectName;

import com.fenrilin.common.image.ImageFormat;
import com.fenrilin.common.json.JsonDataMap;
import com.fenrilin.common.type.enums.SvlEnum;
import com.fenrilin.common.web.stripes.ResolutionScheme;
import com.fenrilin.common.web.stripes.StripesUtils;
import com.fenrilin.common.web.stripes.action.ActionBase;
import com.fenrilin.common.web.stripes.action.data.DataFilter;
import com.fenrilin.common.web.stripes.action.data.DataFiltering;
import com.fenrilin.common.web.stripes.action.data.DataPaging;
import com.fenrilin.common.web.stripes.action.data.DataSorter;
import com.fenrilin.common.web.stripes.action.data.DataSorting;
import com.fenrilin.common.web.stripes.action.system.SnoopAction;
import com.fenrilin.common.web.stripes.convert.extjs.ExtJsDataFilterTypeConverter;
import com.fenrilin.common.web.stripes.convert.extjs.ExtJsDataSorterTypeConverter;
import com.fenrilin.common.web.stripes.type.EncryptedRequestParam;

import net.sourceforge.stripes.action.DefaultHandler;
import net.sourceforge.stripes.action.HandlesEvent;
import net.sourceforge.stripes.action.Resolution;
import net.sourceforge.stripes.action.StreamingResolution;
import net.sourceforge.stripes.action.UrlBinding;
import net.sourceforge.stripes.controller.StripesFilter;
import net.sourceforge.stripes.format.Formatter;
import net.sourceforge.stripes.validation.Validate;

/**
 * Test action bean, found by the web app's action resolver under its package: binds a value of
 * each converted type and writes it back through the formatters; filters, sorts and pages rows.
 */
@UrlBinding("/test/Test.action")
public class TestAction extends ActionBase {

    /** An SVL enum for binding. */
    public enum Level implements SvlEnum {
        /**
         * The two constants give distinct numbers per accessor: getValue yields LOW 10 and HIGH
         * 11, while getSvlId and getOrdinal yield LOW 0 and HIGH 1.
         */
        LOW, HIGH;

        public Integer getValue() {
            return ordinal() + 10;
        }

        public Integer getSvlId() {
            return ordinal();
        }

        public String getName() {
            return name();
        }

        public int getOrdinal() {
            return ordinal();
        }
    }

    /**
     * Static and shared by the two redirect handlers; the LinkedHashMap iterates in insertion
     * order, "a" then "b".
     */
    private static final Map<String, Object> PARAMS = new LinkedHashMap<String, Object>();

    static {
        PARAMS.put("a", 1);
        PARAMS.put("b", 2);
    }

    private ImageFormat format;
    private Level level;
    private URL url;
    private Locale locale;
    private ObjectName objectName;
    private EncryptedRequestParam secret;
    /**
     * Filter and sort are bound through the ExtJs converters rather than the default converter for
     * their types.
     */
    @Validate(converter = ExtJsDataFilterTypeConverter.class)
    private DataFilter filter;
    @Validate(converter = ExtJsDataSorterTypeConverter.class)
    private DataSorter sort;
    /**
     * Both stay null unless the request sends them, and are handed to DataPaging unchanged.
     */
    private Integer start;
    private Integer limit;

    @DefaultHandler
    public Resolution onDefault() throws Exception {
        StringBuilder sb = new StringBuilder();
        for (Object value : new Object[] { format, level, url, locale, objectName, secret }) {
            // A null value makes the ternary a null String, which StringBuilder appends as "null",
            // so a request binding nothing yields "null|null|null|null|null|null|" before the
            // names.
            sb.append(value == null ? null : format(value)).append('|');
        }
        List<JsonDataMap> rows = new ArrayList<JsonDataMap>();
        // Unsorted order is b, a, c, d; three rows are in group x and one, c, is in group y.
        String[][] data = { { "b", "x" }, { "a", "x" }, { "c", "y" }, { "d", "x" } };
        for (String[] row : data) {
            JsonDataMap map = new JsonDataMap();
            map.put("name", row[0]);
            map.put("group", row[1]);
            rows.add(map);
        }
        // Filtering, then sorting, then paging in this order means the page is cut from the
        // filtered, sorted list rather than from the raw rows.
        rows = new DataFiltering(filter).apply(rows);
        // Sorting uses this bean's getLocale, so a bound locale parameter changes the comparison
        // locale too.
        rows = new DataSorting(getLocale(), sort).apply(rows);
        for (JsonDataMap row : new DataPaging(start, limit).apply(rows)) {
            sb.append(row.get("name"));
        }
        return new StreamingResolution("text/plain", sb.toString());
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private String format(Object value) throws Exception {
        // The formatter is looked up by the value's runtime class and the effective locale, with
        // no format type or pattern, from the configuration held by the Stripes filter.
        Formatter formatter = StripesFilter.getConfiguration().getFormatterFactory()
                .getFormatter(value.getClass(), getLocale(), null, null);
        return formatter.format(value);
    }

    @HandlesEvent("message")
    public Resolution onMessage() {
        // The {0} placeholder is filled with "it".
        addSimpleAppWarning("Saved {0}.", "it");
        // SnoopAction is the class passed as the redirect target.
        return getResolutionHelper().redirectToAutoRedirectAction(SnoopAction.class, null, null, 5);
    }

    @HandlesEvent("safe")
    public Resolution onSafe() {
        // Same arguments as onSafeInFrame; only the helper differs, the breakout variant here and
        // the plain safe redirect there.
        return getResolutionHelper().safeBreakoutRedirect(SnoopAction.class, null, PARAMS, ResolutionScheme.USE_CURRENT, -1);
    }

    @HandlesEvent("safeInFrame")
    public Resolution onSafeInFrame() {
        return getResolutionHelper().safeRedirect(SnoopAction.class, null, PARAMS, ResolutionScheme.USE_CURRENT, -1);
    }

    @HandlesEvent("dump")
    public Resolution onDump() {
        // Only "name" is highlighted, although errors are added for both "name" and "age".
        addValidationErrorHighlightingToFields("name");
        addSimpleFieldValidationError("name", "Name is required");
        addSimpleFieldValidationError("age", "Age must be a number");
        // The dump renders every error added above, in the effective locale.
        return new StreamingResolution("text/plain", StripesUtils.dumpValidationErrors(getContext().getValidationErrors(), getLocale()));
    }

    @HandlesEvent("fail")
    public Resolution onFail() {
        // Thrown uncaught, so whatever exception handling the application installs receives it.
        throw new IllegalStateException("test failure");
    }

    public ImageFormat getFormat() {
        return format;
    }

    public void setFormat(ImageFormat format) {
        this.format = format;
    }

    public Level getLevel() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public URL getUrl() {
        return url;
    }

    public void setUrl(URL url) {
        this.url = url;
    }

    /**
     * A bound locale wins; otherwise the base class decides.
     */
    public Locale getLocale() {
        return locale != null ? locale : super.getLocale();
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public ObjectName getObjectName() {
        return objectName;
    }

    public void setObjectName(ObjectName objectName) {
        this.objectName = objectName;
    }

    public EncryptedRequestParam getSecret() {
        return secret;
    }

    public void setSecret(EncryptedRequestParam secret) {
        this.secret = secret;
    }

    public DataFilter getFilter() {
        return filter;
    }

    public void setFilter(DataFilter filter) {
        this.filter = filter;
    }

    public DataSorter getSort() {
        return sort;
    }

    public void setSort(DataSorter sort) {
        this.sort = sort;
    }

    public Integer getStart() {
        return start;
    }

    public void setStart(Integer start) {
        this.start = start;
    }

    public Integer getLimit() {
        return limit;
    }

    public void setLimit(Integer limit) {
        this.limit = limit;
    }
}
