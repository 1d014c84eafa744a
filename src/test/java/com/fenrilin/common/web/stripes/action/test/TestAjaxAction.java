/*
 * Answers the "fail" event with a JSON application error that points to SnoopAction's "again"
 * event and carries a message key. Serialization goes through a Jackson serializer built on each
 * call.
 */
package com.fenrilin.common.web.stripes.action.test;

import com.fenrilin.common.json.JacksonJsonSerializer;
import com.fenrilin.common.json.JsonSerializer;
import com.fenrilin.common.web.stripes.action.AjaxActionBase;
import com.fenrilin.common.web.stripes.action.system.SnoopAction;

import net.sourceforge.stripes.action.HandlesEvent;
import net.sourceforge.stripes.action.Resolution;
import net.sourceforge.stripes.action.UrlBinding;

/**
 * Test Ajax action bean: an application error that names a recovery URL.
 */
@UrlBinding("/test/TestAjax.action")
public class TestAjaxAction extends AjaxActionBase {
    private static final long serialVersionUID = 1L;

    @HandlesEvent("fail")
    public Resolution onFail() {
        // Arguments are the target action class, its event name and the message key, in that
        // order.
        return createJsonApplicationErrorResolution(SnoopAction.class, "again", "@.error.fileUploadLimitExceeded");
    }

    @Override
    @SuppressWarnings("unchecked")
    protected <T extends JsonSerializer> T getJsonSerializer() {
        // The unchecked cast only holds when the caller's T is a supertype of
        // JacksonJsonSerializer; any other T fails with a ClassCastException at the caller.
        return (T) new JacksonJsonSerializer();
    }
}
