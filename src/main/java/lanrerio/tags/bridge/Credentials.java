/*
 * Plain mutable holder that pairs a login with its token.
 */
package lanrerio.tags.bridge;

class Credentials {
	public String login;
	public String token;
}
