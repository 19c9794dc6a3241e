/*
 * Kinds of reply: warning, error and a negative reply.
 */
package lanrerio.tags;

public enum ReplyKind
{
	WARNING,

	ERROR,

	NO,
}
