// Stand-in for Facebook LoggingBehavior (obfuscated as com.facebook.y).
package com.facebook;

public enum y {
    DEVELOPER_ERRORS,
    GRAPH_API_DEBUG_INFO
}
