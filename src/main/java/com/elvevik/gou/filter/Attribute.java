/*
 * Holds a name, value and id as a serializable bean; all three start as empty strings, so the
 * getters return non-null until a setter stores null.
 */
package com.elvevik.gou.filter;

import java.io.Serializable;

public class Attribute implements Serializable {
	private String name = "";
	private String value = "";
	private String id = "";

	public Attribute() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
