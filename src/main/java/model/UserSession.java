/*
 * Holds the username that Login stores in the HTTP session after a successful sign-in.
 */
package model;

public class UserSession {
	private String username;

	public UserSession(String username) {
		this.username = username;
	}

	public String getUsername() {
		return username;
	}
}
