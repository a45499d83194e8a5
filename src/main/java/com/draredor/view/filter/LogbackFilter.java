package com.draredor.view.filter;

import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.filter.Filter;
import ch.qos.logback.core.spi.FilterReply;

public class LogbackFilter extends Filter<ILoggingEvent> {

    @Override
    public FilterReply decide(ILoggingEvent event) {
        String logger = event.getLoggerName();
        // Matches by substring, so any logger name containing these fragments is denied; other
        // events return NEUTRAL, leaving the decision to later filters.
        if(      logger.contains("ViewInterceptor") ||
                logger.contains("FrontScriptController") ||
                logger.contains("adapter.util.LogUtil")  ||
                logger.contains("extension.util.LogUtil")){
            return FilterReply.DENY;
        }else{
            return FilterReply.NEUTRAL;
        }
    }
}
