/*
 * Empty abstract base type for codec classes; it declares no members.
 */
package app.codec;

public abstract class BaseCodec {
}
