/*
 * Answers an Ext JS store request with an empty, successful result, serialized by a shared Jackson
 * serializer, and the response may be cached by HTTP. The three JSON key names default to success,
 * total and data, and their setters let Stripes bind other names from request parameters.
 */
package com.fenrilin.common.web.stripes.action.extjs;

import com.fenrilin.common.json.JacksonJsonSerializer;
import com.fenrilin.common.json.JsonDataMap;
import com.fenrilin.common.json.JsonSerializer;

import java.util.Collections;

import net.sourceforge.stripes.action.DefaultHandler;
import net.sourceforge.stripes.action.HttpCache;
import net.sourceforge.stripes.action.Resolution;
import net.sourceforge.stripes.action.UrlBinding;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Action that returns an empty result to ExtJS stores.
 */
@UrlBinding("/common/extjs/EmptyStore.action")
@HttpCache(allow=true)
public class EmptyStoreAction extends ExtJsAjaxActionBase
{
    private static final Logger log = LoggerFactory.getLogger(EmptyStoreAction.class);

    private static final JsonSerializer JSON_SERIALIZER = new JacksonJsonSerializer();

    private String successProperty;
    private String totalProperty;
    private String rootProperty;

    public EmptyStoreAction()
    {
        this.successProperty = "success";
        this.totalProperty = "total";
        this.rootProperty = "data";
    }

    public String getSuccessProperty()
    {
        return successProperty;
    }

    public void setSuccessProperty(String successProperty)
    {
        this.successProperty = successProperty;
    }

    public String getTotalProperty()
    {
        return totalProperty;
    }

    public void setTotalProperty(String totalProperty)
    {
        this.totalProperty = totalProperty;
    }

    public String getRootProperty()
    {
        return rootProperty;
    }

    public void setRootProperty(String rootProperty)
    {
        this.rootProperty = rootProperty;
    }

    /**
     * With the defaults the response is {"success":true,"total":0,"data":[]}; setting rootProperty
     * to rows renames the last key to rows.
     */
    @DefaultHandler
    public Resolution onDefault()
    {
        JsonDataMap jsRoot = new JsonDataMap();
        jsRoot.put(successProperty, Boolean.TRUE);
        jsRoot.put(totalProperty, 0);
        jsRoot.put(rootProperty, Collections.emptyList());

        return createJsonResolution(jsRoot);
    }

    /**
     * Supplies the static Jackson serializer; the unchecked cast hands it back as whatever
     * JsonSerializer subtype the caller expects.
     */
    @SuppressWarnings("unchecked")
    protected <T extends JsonSerializer> T getJsonSerializer()
    {
        return (T)JSON_SERIALIZER;
    }
}
