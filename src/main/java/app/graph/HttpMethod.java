/*
 * Three HTTP request methods as enum constants, with ordinals 0, 1 and 2.
 */
package app.graph;

public enum HttpMethod {
    GET, POST, DELETE;
}
