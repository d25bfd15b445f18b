/* Stand-in for Microsoft Word reached over COM through the Jacob API, working on .docx files with
 * Apache POI: there is no COM apartment to release. */
package com.jacob.com;

public abstract class ComThread {

	public static void Release() {
	}
}
