// Stand-in for Facebook LoggingBehavior.
package com.facebook;

public enum LoggingBehavior {
    DEVELOPER_ERRORS,
    GRAPH_API_DEBUG_INFO
}
