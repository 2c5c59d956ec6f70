package com.dorlalin.alibaba.oss.app;

/**
 * The answer to a request of type Request with a result of type Result (see ProgressCallback).
 */
public interface Callback<Request, Result> {
}
