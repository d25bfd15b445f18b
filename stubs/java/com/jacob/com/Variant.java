/* Stand-in for Microsoft Word reached over COM through the Jacob API, working on .docx files with
 * Apache POI: a Variant is just a value passed to or returned by a Word member. */
package com.jacob.com;

public class Variant {

	final Object value;

	public Variant(boolean value) {
		this.value = value;
	}

	public Variant(int value) {
		this.value = value;
	}

	public Variant(Object value) {
		this.value = value instanceof Variant ? ((Variant) value).value : value;
	}

	public int getInt() {
		return ((Number) value).intValue();
	}

	public String getString() {
		return (String) value;
	}

	public boolean getBoolean() {
		return (Boolean) value;
	}

	public Dispatch toDispatch() {
		return (Dispatch) value;
	}

	public String toString() {
		return String.valueOf(value);
	}
}
