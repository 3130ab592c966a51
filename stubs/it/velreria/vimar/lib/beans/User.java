/*
 * Stand-in for the platform library's user bean (the platform library cannot be had). It holds
 * only what the feed reader calls, and the user's permission names.
 */
package it.velreria.vimar.lib.beans;

import java.util.Set;

public class User {

	private int id;
	private String username;
	private Set<String> permissions;

	public User(int id, String username, Set<String> permissions) {
		this.id = id;
		this.username = username;
		this.permissions = permissions;
	}

	public int getId() {
		return id;
	}

	public String getUsername() {
		return username;
	}

	public Set<String> getPermissions() {
		return permissions;
	}

}
