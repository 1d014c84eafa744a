package com.fenrilin.common.web;

public interface WebConst {
    String DOCTYPE_XHTML = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.1//EN\" "
            + "\"http://www.w3.org/TR/xhtml11/DTD/xhtml11.dtd\">";

    /** Request URI of the original request, before it was forwarded. */
    String REQATTR_JAVAX_FORWARD_URI = "javax.servlet.forward.request_uri";

    /** Request URI of the included resource, set only inside an include. */
    String REQATTR_JAVAX_INCLUDE_URI = "javax.servlet.include.request_uri";

    /** Error message passed to the error page. */
    String REQATTR_JAVAX_ERROR_MESSAGE = "javax.servlet.error.message";

    /** Exception information passed to the error page. */
    String REQATTR_JAVAX_ERROR_EXCEPTION = "javax.servlet.error.exception";

    /** HTTP status code passed to the error page. */
    String REQATTR_JAVAX_ERROR_STATUS_CODE = "javax.servlet.error.status_code";

    /** Request URI that caused the error. */
    String REQATTR_JAVAX_ERROR_REQUEST_URI = "javax.servlet.error.request_uri";

    /** Name of the servlet that caused the error. */
    String REQATTR_JAVAX_ERROR_SERVLET_NAME = "javax.servlet.error.servlet_name";

    /**
     * The container stores a java.io.File under this name, not a string path.
     */
    String CTXATTR_TEMP_DIR = "javax.servlet.context.tempdir";                // java.io.File

    String URL_SCHEME_HTTP = "http";
    String URL_SCHEME_HTTPS = "https";
    String URL_SCHEME_SEPARATOR = ":";
    String URL_HOST_SEPARATOR = "//";
    String URL_PORT_SEPARATOR = ":";
    /**
     * Default ports for the two schemes, used to decide whether a port must be written into a URL.
     */
    int URL_STANDARD_PORT_HTTP = 80;
    int URL_STANDARD_PORT_HTTPS = 443;
    char URI_PATH_SEPARATOR = '/';

    /**
     * Name of the session cookie used by servlet containers.
     */
    String COOKIE_JSESSIONID = "JSESSIONID";
}
