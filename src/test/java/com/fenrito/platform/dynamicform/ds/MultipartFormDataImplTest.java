/*
 * Tests MultipartFormDataImpl against a hand-written multipart body carried by a
 * MockHttpServletRequest. upload() builds one request with a text field, a repeated field and two
 * file parts that share the name "file"; each test parses its own copy. Saved files go into
 * TemporaryFolder directories, which JUnit deletes after each test.
 */
package com.fenrito.platform.dynamicform.ds;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenrito.platform.v3.util.exception.PlatformException;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockHttpServletRequest;

public class MultipartFormDataImplTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static MultipartFormDataImpl upload() throws Exception {
		// Parts are separated by "--B" to match boundary=B, with CRLF line ends and a closing
		// "--B--". The first file's name carries a Windows path, yet the tests expect report.txt,
		// so the directory part is dropped. That file holds 10 bytes; notes.txt holds 3.
		String body = "--B\r\nContent-Disposition: form-data; name=\"title\"\r\n\r\n标题\r\n"
				+ "--B\r\nContent-Disposition: form-data; name=\"tag\"\r\n\r\na\r\n--B\r\nContent-Disposition: form-data; name=\"tag\"\r\n\r\nb\r\n"
				+ "--B\r\nContent-Disposition: form-data; name=\"file\"; filename=\"C:\\docs\\report.txt\"\r\nContent-Type: text/plain\r\n\r\n0123456789\r\n"
				+ "--B\r\nContent-Disposition: form-data; name=\"file\"; filename=\"notes.txt\"\r\nContent-Type: text/plain\r\n\r\nabc\r\n--B--\r\n";
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/upload");
		request.setContentType("multipart/form-data; boundary=B");
		// Encoded as UTF-8 so the Chinese title's bytes match the charset later passed to
		// getParameter.
		request.setContent(body.getBytes("UTF-8"));
		return new MultipartFormDataImpl(request);
	}

	@Test
	public void parametersAndFilesOfTheRequestAreRead() throws Exception {
		MultipartFormDataImpl data = upload();
		assertEquals("标题", data.getParameter("title", "UTF-8"));
		// Both values of the repeated field come back, in body order.
		assertArrayEquals(new String[] { "a", "b" }, data.getParameters("tag"));
		// With two parts named "file", getFile answers the first one: report.txt, 10 bytes.
		assertEquals(10, data.getFile("file").getSize());
		// A plain field has no file, so null.
		assertEquals(null, data.getFile("title"));
	}

	@Test
	public void filesAreSavedUnderTheirNameOrRenamedWithinTheSizeLimit() throws Exception {
		MultipartFormDataImpl data = upload();
		// "new" is not created here, so the first save must create the directory.
		File dir = new File(folder.getRoot(), "new");

		data.saveFile("file", dir.getPath());
		assertEquals("0123456789", new String(Files.readAllBytes(new File(dir, "report.txt").toPath()), "UTF-8"));
		// Both the base name and the extension are replaced.
		data.saveFile("file", dir.getPath(), "renamed", "dat");
		assertTrue(new File(dir, "renamed.dat").isFile());
		// A limit of 10 admits the 10-byte file, so the limit is inclusive; only the base name
		// changes and .txt is kept.
		data.saveFile("file", dir.getPath(), "kept", 10);
		assertTrue(new File(dir, "kept.txt").isFile());
		try {
			// A limit of 9 is one byte short, which must throw PlatformException and write
			// nothing.
			data.saveFile("file", dir.getPath(), "large", 9);
		} catch (PlatformException e) {
			assertFalse(new File(dir, "large.txt").exists());
			return;
		}
		// Reached only when the over-limit save did not throw.
		throw new AssertionError("a file over the size limit was saved");
	}

	@Test
	public void everyFileOfANameIsSavedAndNamesWithoutAFileAreLeftOut() throws Exception {
		MultipartFormDataImpl data = upload();
		File all = folder.newFolder("all"), limited = folder.newFolder("limited"), named = folder.newFolder("named");

		data.saveFiles("file", all.getPath());
		// A limit of 10 admits both parts (10 and 3 bytes).
		data.saveFiles("file", limited.getPath(), 10);
		// "photo" has no part; it is skipped rather than failing the call.
		data.saveFiles(new String[] { "photo", "file" }, named.getPath());
		// Saving the same names into the same directory a second time must not fail.
		data.saveFiles(new String[] { "photo", "file" }, named.getPath(), 10);
		for (File dir : new File[] { all, limited }) {
			// notes.txt, the second part, shows that every part of the name is saved, not only the
			// first.
			assertEquals("abc", new String(Files.readAllBytes(new File(dir, "notes.txt").toPath()), "UTF-8"));
			assertTrue(new File(dir, "report.txt").isFile());
		}
		assertTrue(new File(named, "report.txt").isFile());
	}
}
