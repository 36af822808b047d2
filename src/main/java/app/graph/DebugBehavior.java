/*
 * Eight debug-behavior constants, with ordinals 0 to 7 in declared order.
 */
package app.graph;

public enum DebugBehavior {
    REQUESTS, INCLUDE_ACCESS_TOKENS, INCLUDE_RAW_RESPONSES, CACHE, APP_EVENTS, DEVELOPER_ERRORS, GRAPH_API_DEBUG_WARNING, GRAPH_API_DEBUG_INFO;
}
