package com.lenovo.lsf.dispatch.DispatchAgent;

import java.io.Reader;

/**
 * What an HTTP request gave: the status code, or -1 when no answer came, and a reader over the
 * body (null when there is none).
 */
public class PsPushHttpReturn {
    public int code = -1;
    public Reader reader = null;
}
