/*
 * Turns Stripes validation errors into the JSON failure object that Ext JS actions answer with.
 * The object holds success false, errorType VALIDATION, an errors map from field name to message,
 * and the concrete action class name as source.
 */
package com.fenrilin.common.web.stripes.action.extjs;

import com.fenrilin.common.json.JsonDataMap;
import com.fenrilin.common.web.stripes.action.AjaxActionBase;
import com.fenrilin.common.web.stripes.action.AjaxActionErrorType;

import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;

import net.sourceforge.stripes.validation.LocalizableError;
import net.sourceforge.stripes.validation.ValidationError;
import net.sourceforge.stripes.validation.ValidationErrors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class for Ext JS actions.
 */
public abstract class ExtJsAjaxActionBase extends AjaxActionBase
{
    private static final Logger log = LoggerFactory.getLogger(ExtJsAjaxActionBase.class);

    @Override
    protected JsonDataMap getJsonValidationErrorsObject(ValidationErrors validationErrors)
    {
        final JsonDataMap jsRoot = new JsonDataMap();
        jsRoot.put("success", Boolean.FALSE);
        jsRoot.put("errorType", AjaxActionErrorType.VALIDATION);

        final JsonDataMap jsErrors = new JsonDataMap();

        final Locale locale = getLocale();

        // The errors of every field are flattened into one map keyed by field name, with messages
        // resolved in the action's locale.
        for (List<ValidationError> fieldErrors : validationErrors.values())
        {
            for (ValidationError validError : fieldErrors)
            {
                try
                {
                    jsErrors.put(validError.getFieldName(), validError.getMessage(locale));
                }
                catch (MissingResourceException e)
                {
                    // The cast requires the failing error to be a LocalizableError, which supplies
                    // the bean class and the message key.
                    final LocalizableError localizableValidError = (LocalizableError)validError;

                    // When no message text is found, the resource key itself is sent, e.g. bean
                    // com.example.FooAction, field name and key valueNotPresent give
                    // com.example.FooAction.name.valueNotPresent.
                    final StringBuilder msg = new StringBuilder(localizableValidError.getBeanclass().getName())
                        .append('.').append(localizableValidError.getFieldName())
                        .append('.').append(localizableValidError.getMessageKey());

                    jsErrors.put(validError.getFieldName(), msg.toString());
                }
            }
        }
        jsRoot.put("errors", jsErrors);
        jsRoot.put("source", getClass().getName());

        return jsRoot;
    }
}
