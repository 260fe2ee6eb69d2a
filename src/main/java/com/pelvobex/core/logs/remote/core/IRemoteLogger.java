package com.pelvobex.core.logs.remote.core;

import com.pelvobex.core.logs.remote.core.event.RLoggingEvent;

/**
 * Posts the app's errors to a remote log.
 */
public interface IRemoteLogger {

    void postTrack(RLoggingEvent event, ErrorWrapper error, long userId);

    void postTrack(RLoggingEvent event, ErrorWrapper error);

    FlatLogStream adaptTo(RLoggingEvent event, ErrorWrapper error, long userId);
}
