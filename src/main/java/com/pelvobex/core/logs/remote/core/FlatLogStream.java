package com.pelvobex.core.logs.remote.core;

/**
 * A log entry flattened to one line.
 */
public class FlatLogStream {
}
