/* Stand-in for Microsoft Word reached over COM through the Jacob API, working on .docx files with
 * Apache POI. Each Dispatch is one object of Word's object model, and it answers only the members
 * that the print module calls:
 *   Application  Visible, DisplayAlerts (put), Documents, Selection, ActiveWindow, Quit
 *   Documents    Open(path, ...)
 *   Document     Bookmarks, Tables, Save, SaveAs(path[, format]), Close([saveChanges])
 *   Bookmarks    Count, Item(index or name), Exists(name)
 *   Bookmark     Name, Range, Select
 *   Range        Text (get, put), Font       Font  Name, Size (put)
 *   Selection    Text (put), InLineShapes, HeaderFooter, MoveRight, EndKey(6), InsertFile(path)
 *   InlineShapes AddPicture(path)            InlineShape  Width, Height (put, in points)
 *   ActiveWindow.ActivePane.View.SeekView (put: 0 main document, 9 header, 10 footer)
 *   Tables Item; Table Columns, Rows, Cell(row, column); Columns Count; Rows Item, Add([beforeRow])
 *   Cell         Range, Select, Tables
 * Any other member fails with UnsupportedOperationException, as an unknown member fails over COM.
 * Documents are read as Office Open XML whatever their extension and edited in memory through the
 * XML of the document; Save and SaveAs write .docx, and SaveAs with format 17 (wdFormatPDF) writes
 * a PDF through the XDocReport converter. */
package com.jacob.com;

import fr.opensagres.poi.xwpf.converter.pdf.PdfConverter;
import fr.opensagres.poi.xwpf.converter.pdf.PdfOptions;
import fr.opensagres.xdocreport.itext.extension.font.ITextFontRegistry;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.pdf.BaseFont;

import org.apache.poi.ooxml.POIXMLDocumentPart;
import org.apache.poi.openxml4j.opc.PackageRelationship;
import org.apache.poi.openxml4j.opc.TargetMode;
import org.apache.poi.util.Units;
import org.apache.poi.wp.usermodel.HeaderFooterType;
import org.apache.poi.xwpf.model.XWPFHeaderFooterPolicy;
import org.apache.poi.xwpf.usermodel.IBody;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFFooter;
import org.apache.poi.xwpf.usermodel.XWPFHeader;
import org.apache.poi.xwpf.usermodel.XWPFHeaderFooter;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFPictureData;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.xmlbeans.XmlBeans;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTFonts;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTHpsMeasure;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTP;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTR;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTRPr;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Dispatch {

	private static final String W = "http://schemas.openxmlformats.org/wordprocessingml/2006/main";
	private static final String R = "http://schemas.openxmlformats.org/officeDocument/2006/relationships";
	private static final String W14 = "http://schemas.microsoft.com/office/word/2010/wordml";
	private static final String WP = "http://schemas.openxmlformats.org/drawingml/2006/wordprocessingDrawing";
	private static final String A = "http://schemas.openxmlformats.org/drawingml/2006/main";
	private static final String XML = "http://www.w3.org/XML/1998/namespace";
	private static final int WD_FORMAT_PDF = 17;
	private static final int WD_STORY = 6;

	/** The running "Word": its open documents, the last one being the active one. */
	private static final class Word {
		final List<Doc> docs = new ArrayList<Doc>();
		boolean quit;

		Doc active() {
			if (docs.isEmpty()) {
				throw new IllegalStateException("This command is not available because no document is open.");
			}
			return docs.get(docs.size() - 1);
		}
	}

	/** An open document and its selection: a bookmarkStart element (the bookmark's contents), a
	 * w:tc element (the whole cell) or a Place. */
	private static final class Doc {
		final XWPFDocument x;
		String path;
		Object sel;

		Doc(XWPFDocument x, String path) {
			this.x = x;
			this.path = path;
		}
	}

	/** The children of parent from first up to, not including, end (null: to the last child);
	 * first == end is an insertion point. rPr is the run formatting that new text there takes. */
	private static final class Place {
		final Node parent, first, end;
		Element rPr;

		Place(Node parent, Node first, Node end) {
			this.parent = parent;
			this.first = first;
			this.end = end;
		}

		boolean collapsed() {
			return first == end;
		}
	}

	private final String type; // the Word object type: Application, Document, Range, ...
	private final Word word;
	private final Doc doc; // the document the object is part of
	private final Object ref; // what it is in that document: an element or a Place

	/** Starts Word; "KWps.Application" is WPS, which has the same object model. */
	protected Dispatch(String progId) {
		if (!"Word.Application".equalsIgnoreCase(progId) && !"KWps.Application".equalsIgnoreCase(progId)) {
			throw new IllegalArgumentException("Can't get object clsid from progid " + progId);
		}
		this.type = "Application";
		this.word = new Word();
		this.doc = null;
		this.ref = null;
	}

	protected Dispatch(Dispatch object) {
		this(object.type, object.word, object.doc, object.ref);
	}

	private Dispatch(String type, Word word, Doc doc, Object ref) {
		this.type = type;
		this.word = word;
		this.doc = doc;
		this.ref = ref;
	}

	public static Variant get(Dispatch object, String name) {
		return object.member(name, new Object[0]);
	}

	public static void put(Dispatch object, String name, Object value) {
		object.set(name, new Variant(value).value);
	}

	public static Variant call(Dispatch object, String name) {
		return object.member(name, new Object[0]);
	}

	public static Variant call(Dispatch object, String name, Object... args) {
		return object.member(name, args);
	}

	/** wFlags 4 (DISPATCH_PROPERTYPUT) puts args[0]; any other call gets or calls the member. */
	public static Variant invoke(Dispatch object, String name, int wFlags, Object[] args, int[] uArgErr) {
		if (wFlags == 4) {
			object.set(name, new Variant(args[0]).value);
			return new Variant((Object) null);
		}
		return object.member(name, args);
	}

	private Dispatch object(String type, Doc doc, Object ref) {
		return new Dispatch(type, word, doc, ref);
	}

	private UnsupportedOperationException unknown(String name) {
		return new UnsupportedOperationException("The Word stand-in does not answer " + type + "." + name);
	}

	/** Gets a property or calls a method; COM member names are not case-sensitive. */
	private Variant member(String name, Object[] args) {
		if (word.quit) {
			throw new IllegalStateException("The RPC server is unavailable: Word has quit.");
		}
		Object[] a = new Object[args == null ? 0 : args.length];
		for (int i = 0; i < a.length; i++) {
			a[i] = new Variant(args[i]).value;
		}
		Object result = null;
		try {
			switch (type + "." + name.toLowerCase(Locale.ROOT)) {
			case "Application.documents":
				result = object("Documents", null, null);
				break;
			case "Application.selection":
				result = object("Selection", word.active(), null);
				break;
			case "Application.activewindow":
				result = object("Window", null, null);
				break;
			case "Window.activepane":
				result = object("Pane", null, null);
				break;
			case "Pane.view":
				result = object("View", null, null);
				break;
			case "Application.quit":
				word.docs.clear();
				word.quit = true;
				break;
			case "Documents.open":
				result = object("Document", open((String) a[0]), null);
				break;
			case "Document.bookmarks":
				result = object("Bookmarks", doc, null);
				break;
			case "Document.tables":
				result = object("Tables", doc, doc.x.getDocument().getBody().getDomNode());
				break;
			case "Document.save":
				save(doc, doc.path);
				break;
			case "Document.saveas":
				if (a.length > 1 && toInt(a[1]) == WD_FORMAT_PDF) {
					savePdf(doc, (String) a[0]);
				} else {
					save(doc, (String) a[0]);
					doc.path = (String) a[0];
				}
				break;
			case "Document.close":
				// SaveChanges: true or -1 (wdSaveChanges) saves; anything else discards the edits.
				if (a.length > 0 && (Boolean.TRUE.equals(a[0]) || a[0] instanceof Number && toInt(a[0]) == -1)) {
					save(doc, doc.path);
				}
				word.docs.remove(doc);
				break;
			case "Bookmarks.count":
				result = visibleBookmarks(doc).size();
				break;
			case "Bookmarks.item":
				List<Element> visible = visibleBookmarks(doc);
				result = object("Bookmark", doc, a[0] instanceof Number
						? visible.get(item(toInt(a[0]), visible.size())) : bookmark(doc, (String) a[0], true));
				break;
			case "Bookmarks.exists":
				result = bookmark(doc, (String) a[0], false) != null;
				break;
			case "Bookmark.name":
				result = ((Element) ref).getAttributeNS(W, "name");
				break;
			case "Bookmark.range":
			case "Cell.range":
				result = object("Range", doc, ref);
				break;
			case "Bookmark.select":
				Place p = place(ref);
				// A point bookmark stays before what is then typed or inserted at the selection.
				Node after = p.collapsed() && is(p.end, "bookmarkEnd") ? p.end.getNextSibling() : p.end;
				doc.sel = p.collapsed() ? new Place(p.parent, after, after) : ref;
				break;
			case "Range.text":
				result = text(place(ref));
				break;
			case "Range.font":
				result = object("Font", doc, ref);
				break;
			case "Selection.inlineshapes":
				result = object("InlineShapes", doc, null);
				break;
			case "Selection.headerfooter":
				Node story = story(place(doc.sel).parent);
				if (is(story, "body")) {
					throw new IllegalStateException("This is not a valid action outside of a header or footer.");
				}
				result = object("HeaderFooter", doc, story);
				break;
			case "Selection.moveright":
				if (a.length > 0) {
					throw unknown(name + " with arguments");
				}
				moveRight(doc);
				break;
			case "Selection.endkey":
				if (a.length != 1 || toInt(a[0]) != WD_STORY) {
					throw unknown(name + " without Unit 6 (wdStory)");
				}
				Element last = last(children(story(place(doc.sel).parent), "p"));
				doc.sel = new Place(last, null, null);
				break;
			case "Selection.insertfile":
				insertFile(doc, (String) a[0]);
				break;
			case "InlineShapes.addpicture":
				result = object("InlineShape", doc, addPicture(doc, (String) a[0]));
				break;
			case "Tables.item":
				result = object("Table", doc, child((Node) ref, "tbl", toInt(a[0])));
				break;
			case "Cell.tables":
				result = object("Tables", doc, ref);
				break;
			case "Table.columns":
				result = object("Columns", doc, ref);
				break;
			case "Table.rows":
				result = object("Rows", doc, ref);
				break;
			case "Table.cell":
				result = object("Cell", doc, child(child((Node) ref, "tr", toInt(a[0])), "tc", toInt(a[1])));
				break;
			case "Columns.count":
				result = columns((Element) ref);
				break;
			case "Rows.item":
				result = object("Row", doc, child((Node) ref, "tr", toInt(a[0])));
				break;
			case "Rows.add":
				Element before = a.length > 0 ? (Element) ((Dispatch) a[0]).ref : null;
				Element row = newRow(before != null ? before : last(children((Node) ref, "tr")));
				((Node) ref).insertBefore(row, before);
				result = object("Row", doc, row);
				break;
			case "Cell.select":
				doc.sel = ref;
				break;
			default:
				throw unknown(name);
			}
		} catch (IOException e) {
			throw new IllegalStateException("Word: " + e.getMessage(), e);
		}
		return new Variant(result);
	}

	/** Puts a property. */
	private void set(String name, Object value) {
		if (word.quit) {
			throw new IllegalStateException("The RPC server is unavailable: Word has quit.");
		}
		switch (type + "." + name.toLowerCase(Locale.ROOT)) {
		case "Application.visible":
		case "Application.displayalerts":
			break; // there is no window and no dialog to show
		case "View.seekview":
			seekView(word.active(), toInt(value));
			break;
		case "Range.text":
			setText(ref, value == null ? "" : value.toString());
			break;
		case "Selection.text":
			Element run = setText(doc.sel, value == null ? "" : value.toString());
			if (doc.sel instanceof Place) {
				// Word selects what was typed in place of an insertion point.
				doc.sel = new Place(run.getParentNode(), run, run.getNextSibling());
			}
			break;
		case "Font.name":
			for (Element r : runs(place(ref))) {
				CTRPr pr = props(r);
				CTFonts f = pr.sizeOfRFontsArray() > 0 ? pr.getRFontsArray(0) : pr.addNewRFonts();
				String font = value.toString();
				f.setAscii(font);
				f.setHAnsi(font);
				f.setEastAsia(font);
				f.setCs(font);
			}
			break;
		case "Font.size":
			BigInteger halfPoints = BigInteger.valueOf(Math.round(Double.parseDouble(value.toString()) * 2));
			for (Element r : runs(place(ref))) {
				CTRPr pr = props(r);
				CTHpsMeasure sz = pr.sizeOfSzArray() > 0 ? pr.getSzArray(0) : pr.addNewSz();
				sz.setVal(halfPoints);
			}
			break;
		case "InlineShape.width":
		case "InlineShape.height":
			// Points to EMU, on the inline extent and on the picture's own size.
			String attr = name.equalsIgnoreCase("Width") ? "cx" : "cy";
			String emu = String.valueOf(Math.round(Double.parseDouble(value.toString()) * Units.EMU_PER_POINT));
			Element r = (Element) ref;
			((Element) r.getElementsByTagNameNS(WP, "extent").item(0)).setAttribute(attr, emu);
			NodeList exts = r.getElementsByTagNameNS(A, "ext");
			for (int i = 0; i < exts.getLength(); i++) {
				if (is(exts.item(i).getParentNode(), A, "xfrm")) {
					((Element) exts.item(i)).setAttribute(attr, emu);
				}
			}
			break;
		default:
			throw unknown(name);
		}
	}

	// ---- documents ----

	private Doc open(String path) throws IOException {
		XWPFDocument x;
		try (InputStream in = new FileInputStream(path)) {
			x = new XWPFDocument(in);
		}
		Doc d = new Doc(x, path);
		Element first = descendants(x.getDocument().getBody().getDomNode(), "p").get(0);
		d.sel = new Place(first, start(first), start(first));
		word.docs.add(d);
		return d;
	}

	private static void save(Doc d, String path) throws IOException {
		try (OutputStream out = new FileOutputStream(path)) {
			d.x.write(out);
		}
	}

	/** Converts a fresh copy read back from the saved bytes, so the converter sees every edit. */
	private static void savePdf(Doc d, String path) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		d.x.write(bytes);
		try (XWPFDocument copy = new XWPFDocument(new ByteArrayInputStream(bytes.toByteArray()));
				OutputStream out = new FileOutputStream(path)) {
			PdfConverter.getInstance().convert(copy, out, PdfOptions.create().fontProvider(Dispatch::font));
		}
	}

	private static BaseFont fallbackFont;
	private static boolean fallbackSought;

	/** Word's fonts (SimSun, Wingdings 2, ...) are often not installed on the server: a family that
	 * is missing is drawn with the first installed font that has Chinese characters, so that no
	 * text is lost from the PDF. */
	private static Font font(String family, String encoding, float size, int style, java.awt.Color color) {
		Font font = ITextFontRegistry.getRegistry().getFont(family, encoding, size, style, color);
		synchronized (Dispatch.class) {
			if (font.getBaseFont() == null && !fallbackSought) {
				fallbackSought = true;
				for (Object name : FontFactory.getRegisteredFonts()) {
					try {
						BaseFont base = FontFactory.getFont((String) name, BaseFont.IDENTITY_H, BaseFont.EMBEDDED).getBaseFont();
						if (base != null && base.charExists('\u4e2d')) {
							fallbackFont = base;
							break;
						}
					} catch (RuntimeException unreadable) {
						// not a font this PDF library can read
					}
				}
			}
		}
		return font.getBaseFont() == null && fallbackFont != null ? new Font(fallbackFont, size, style, color) : font;
	}

	/** The body, header or footer part that holds a node. */
	private static IBody part(Doc d, Node n) {
		Node story = story(n);
		for (XWPFHeader h : d.x.getHeaderList()) {
			if (h._getHdrFtr().getDomNode() == story) {
				return h;
			}
		}
		for (XWPFFooter f : d.x.getFooterList()) {
			if (f._getHdrFtr().getDomNode() == story) {
				return f;
			}
		}
		return d.x;
	}

	/** 0 returns to the main document; 9 and 10 put the selection at the start of the header or
	 * footer, which Word creates if the document has none. */
	private static void seekView(Doc d, int view) {
		Node story = story(place(d.sel).parent);
		if (view == 0) {
			if (!is(story, "body")) {
				Element first = descendants(d.x.getDocument().getBody().getDomNode(), "p").get(0);
				d.sel = new Place(first, start(first), start(first));
			}
			return;
		}
		if (view != 9 && view != 10) {
			throw new UnsupportedOperationException("The Word stand-in does not answer View.SeekView " + view);
		}
		XWPFHeaderFooterPolicy policy = d.x.getHeaderFooterPolicy();
		XWPFHeaderFooter hf = policy == null ? null : view == 9 ? policy.getDefaultHeader() : policy.getDefaultFooter();
		if (hf == null) {
			hf = view == 9 ? d.x.createHeader(HeaderFooterType.DEFAULT) : d.x.createFooter(HeaderFooterType.DEFAULT);
		}
		if (hf.getParagraphs().isEmpty()) {
			hf.createParagraph();
		}
		Element first = descendants(hf._getHdrFtr().getDomNode(), "p").get(0);
		d.sel = new Place(first, start(first), start(first));
	}

	// ---- bookmarks ----

	/** Every w:bookmarkStart of the body, headers and footers, in document order. */
	private static List<Element> bookmarks(Doc d) {
		List<Node> stories = new ArrayList<Node>();
		stories.add(d.x.getDocument().getBody().getDomNode());
		for (XWPFHeader h : d.x.getHeaderList()) {
			stories.add(h._getHdrFtr().getDomNode());
		}
		for (XWPFFooter f : d.x.getFooterList()) {
			stories.add(f._getHdrFtr().getDomNode());
		}
		List<Element> marks = new ArrayList<Element>();
		for (Node story : stories) {
			marks.addAll(descendants(story, "bookmarkStart"));
		}
		return marks;
	}

	/** As Document.Bookmarks(index) counts them: hidden ones ("_GoBack", "_Toc...") left out, in
	 * alphabetical order. */
	private static List<Element> visibleBookmarks(Doc d) {
		List<Element> marks = new ArrayList<Element>();
		for (Element m : bookmarks(d)) {
			if (!m.getAttributeNS(W, "name").startsWith("_")) {
				marks.add(m);
			}
		}
		marks.sort((m1, m2) -> m1.getAttributeNS(W, "name").compareToIgnoreCase(m2.getAttributeNS(W, "name")));
		return marks;
	}

	/** Bookmark names are not case-sensitive. */
	private static Element bookmark(Doc d, String name, boolean required) {
		for (Element m : bookmarks(d)) {
			if (m.getAttributeNS(W, "name").equalsIgnoreCase(name)) {
				return m;
			}
		}
		if (required) {
			throw new IllegalArgumentException("The requested member of the collection does not exist: " + name);
		}
		return null;
	}

	/** The contents of a bookmark (between its start and its end), of a cell, or a Place itself. A
	 * bookmark that ends outside its start's paragraph is taken as the point right after its start. */
	private static Place place(Object where) {
		if (where instanceof Place) {
			return (Place) where;
		}
		Element e = (Element) where;
		if (is(e, "tc")) {
			Node first = e.getFirstChild();
			while (first != null && (is(first, "tcPr") || !(first instanceof Element))) {
				first = first.getNextSibling();
			}
			return new Place(e, first, null);
		}
		for (Node n = e.getNextSibling(); n != null; n = n.getNextSibling()) {
			if (is(n, "bookmarkEnd") && ((Element) n).getAttributeNS(W, "id").equals(e.getAttributeNS(W, "id"))) {
				return new Place(e.getParentNode(), e.getNextSibling(), n);
			}
		}
		return new Place(e.getParentNode(), e.getNextSibling(), e.getNextSibling());
	}

	// ---- text ----

	/** Text as Word gives it: paragraphs end with \r, a cell with \r\u0007, a line break is \u000b. */
	private static String text(Place p) {
		StringBuilder sb = new StringBuilder();
		for (Node n = p.first; n != null && n != p.end; n = n.getNextSibling()) {
			text(n, sb);
		}
		if (is(p.parent, "tc")) {
			sb.append('\u0007');
		}
		return sb.toString();
	}

	private static void text(Node n, StringBuilder sb) {
		if (is(n, "t")) {
			sb.append(chars(n));
		} else if (is(n, "tab")) {
			sb.append('\t');
		} else if (is(n, "br") || is(n, "cr")) {
			sb.append('\u000b');
		} else if (n instanceof Element && !is(n, "pPr") && !is(n, "rPr")) {
			for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
				text(c, sb);
			}
			if (is(n, "p")) {
				sb.append('\r');
			} else if (is(n, "tc")) {
				sb.append('\u0007');
			} else if (is(n, "tr")) {
				sb.append("\r\u0007");
			}
		}
	}

	/** Replaces the contents of a place with one run of text, formatted as the text it replaces. */
	private static Element setText(Object where, String s) {
		Place at = clear(where);
		Element r = newRun(at);
		int from = 0;
		for (int i = 0; i <= s.length(); i++) {
			char c = i < s.length() ? s.charAt(i) : 0;
			if (i == s.length() || c == '\t' || c == '\r' || c == '\n' || c == '\u000b') {
				if (i > from) {
					Element t = create(r, "t");
					t.setAttributeNS(XML, "xml:space", "preserve");
					t.appendChild(t.getOwnerDocument().createTextNode(s.substring(from, i)));
					r.appendChild(t);
				}
				if (i < s.length()) {
					r.appendChild(create(r, c == '\t' ? "tab" : "br"));
				}
				from = i + 1;
			}
		}
		return r;
	}

	/** Empties a place and returns the insertion point left there, always inside a paragraph: when
	 * the place holds paragraphs (a cell, a bookmark around paragraphs) the first one stays, emptied
	 * but with its properties. */
	private static Place clear(Object where) {
		Place p = place(where);
		Element rPr = runFormat(p);
		Place at;
		if (is(p.parent, "p")) {
			for (Node n = p.first; n != null && n != p.end;) {
				Node next = n.getNextSibling();
				p.parent.removeChild(n);
				n = next;
			}
			at = new Place(p.parent, p.end, p.end);
		} else {
			Element para = null;
			for (Node n = p.first; n != null && n != p.end;) {
				Node next = n.getNextSibling();
				if (para == null && is(n, "p")) {
					para = (Element) n;
				} else if (!is(n, "sectPr")) {
					p.parent.removeChild(n);
				}
				n = next;
			}
			if (para == null) {
				para = (Element) p.parent.insertBefore(create(p.parent, "p"), p.end);
			}
			for (Node n = para.getFirstChild(); n != null;) {
				Node next = n.getNextSibling();
				if (!is(n, "pPr")) {
					para.removeChild(n);
				}
				n = next;
			}
			at = new Place(para, null, null);
		}
		at.rPr = rPr;
		return at;
	}

	/** The formatting of the first run in the place, else of the run before it, else of the
	 * paragraph mark. */
	private static Element runFormat(Place p) {
		for (Node n = p.first; n != null && n != p.end; n = n.getNextSibling()) {
			List<Element> inside = descendants(n, "r");
			Node r = is(n, "r") ? n : inside.isEmpty() ? null : inside.get(0);
			if (r != null) {
				return child(r, "rPr");
			}
		}
		Node before = p.first == null ? p.parent.getLastChild() : p.first.getPreviousSibling();
		for (Node n = before; n != null; n = n.getPreviousSibling()) {
			if (is(n, "r")) {
				return child(n, "rPr");
			}
		}
		Node para = is(p.parent, "p") ? p.parent : is(p.first, "p") ? p.first : null;
		Node pPr = para == null ? null : child(para, "pPr");
		return pPr == null ? null : child(pPr, "rPr");
	}

	private static Element newRun(Place at) {
		Element r = create(at.parent, "r");
		if (at.rPr != null) {
			r.appendChild(at.rPr.cloneNode(true));
		}
		at.parent.insertBefore(r, at.end);
		return r;
	}

	private static List<Element> runs(Place p) {
		List<Element> runs = new ArrayList<Element>();
		for (Node n = p.first; n != null && n != p.end; n = n.getNextSibling()) {
			if (is(n, "r")) {
				runs.add((Element) n);
			} else {
				runs.addAll(descendants(n, "r"));
			}
		}
		return runs;
	}

	private static CTRPr props(Element run) {
		CTR r = (CTR) XmlBeans.nodeToXmlObject(run);
		return r.isSetRPr() ? r.getRPr() : r.addNewRPr();
	}

	// ---- the selection ----

	/** MoveRight with no arguments: one character right, or to the end of a selected stretch. */
	private static void moveRight(Doc d) {
		Place p = place(d.sel);
		if (!p.collapsed()) {
			d.sel = is(p.parent, "tc") ? new Place(last(children(p.parent, "p")), null, null) : new Place(p.parent, p.end, p.end);
			return;
		}
		for (Node n = p.end; n != null; n = n.getNextSibling()) {
			if (is(n, "r") && width(n) > 0) {
				splitAfterFirstCharacter((Element) n);
				d.sel = new Place(p.parent, n.getNextSibling(), n.getNextSibling());
				return;
			}
		}
		// Past the paragraph mark: the start of the next paragraph of the story, if any.
		List<Element> paras = descendants(story(p.parent), "p");
		for (int i = 0; i < paras.size() - 1; i++) {
			if (paras.get(i) == p.parent) {
				Node next = paras.get(i + 1);
				d.sel = new Place(next, start(next), start(next));
				return;
			}
		}
	}

	/** How many characters a run, or one item of a run, is in Word's text. */
	private static int width(Node n) {
		if (is(n, "r")) {
			int w = 0;
			for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
				w += width(c);
			}
			return w;
		}
		if (is(n, "t")) {
			return chars(n).length();
		}
		String name = n.getLocalName();
		return W.equals(n.getNamespaceURI()) && ("tab".equals(name) || "br".equals(name) || "cr".equals(name)
				|| "drawing".equals(name) || "pict".equals(name) || "sym".equals(name) || "object".equals(name)
				|| "noBreakHyphen".equals(name) || "softHyphen".equals(name)) ? 1 : 0;
	}

	/** Leaves the run's first character in it and puts the rest in a copy that follows it. */
	private static void splitAfterFirstCharacter(Element run) {
		Element rest = (Element) run.cloneNode(true);
		boolean done = false;
		for (Node c = run.getFirstChild(), r = rest.getFirstChild(); c != null;) {
			Node cNext = c.getNextSibling(), rNext = r.getNextSibling();
			int w = width(c);
			if (is(c, "rPr")) {
				// both keep the formatting
			} else if (done) {
				run.removeChild(c);
			} else if (w == 0) {
				rest.removeChild(r);
			} else {
				String s = chars(c);
				if (is(c, "t") && w > 1) {
					int cut = Character.charCount(s.codePointAt(0));
					setChars(c, s.substring(0, cut));
					setChars(r, s.substring(cut));
				} else {
					rest.removeChild(r);
				}
				done = true;
			}
			c = cNext;
			r = rNext;
		}
		for (Node c = rest.getFirstChild(); c != null; c = c.getNextSibling()) {
			if (c instanceof Element && !is(c, "rPr")) {
				run.getParentNode().insertBefore(rest, run.getNextSibling());
				break;
			}
		}
	}

	/** Replaces the selection with the picture (its natural size, at 96 dpi) and leaves the
	 * insertion point just before it. */
	private static Element addPicture(Doc d, String path) throws IOException {
		int w, h, type;
		try (ImageInputStream in = ImageIO.createImageInputStream(new File(path))) {
			Iterator<ImageReader> readers = in == null ? null : ImageIO.getImageReaders(in);
			if (readers == null || !readers.hasNext()) {
				throw new IOException("Not a picture Word can insert: " + path);
			}
			ImageReader reader = readers.next();
			reader.setInput(in);
			w = reader.getWidth(0);
			h = reader.getHeight(0);
			String format = reader.getFormatName().toLowerCase(Locale.ROOT);
			type = format.equals("png") ? XWPFDocument.PICTURE_TYPE_PNG
					: format.startsWith("jp") ? XWPFDocument.PICTURE_TYPE_JPEG
					: format.equals("gif") ? XWPFDocument.PICTURE_TYPE_GIF
					: format.equals("bmp") ? XWPFDocument.PICTURE_TYPE_BMP : -1;
			if (type < 0) {
				throw new IOException("Not a picture Word can insert: " + path);
			}
		}
		Place at = clear(d.sel);
		Element r = newRun(at);
		XWPFParagraph para = new XWPFParagraph((CTP) XmlBeans.nodeToXmlObject(at.parent), part(d, at.parent));
		try (InputStream in = new FileInputStream(path)) {
			new XWPFRun((CTR) XmlBeans.nodeToXmlObject(r), para).addPicture(in, type, new File(path).getName(),
					Units.pixelToEMU(w), Units.pixelToEMU(h));
		} catch (org.apache.poi.openxml4j.exceptions.InvalidFormatException e) {
			throw new IOException(e.getMessage(), e);
		}
		d.sel = new Place(at.parent, r, r);
		return r;
	}

	/** Inserts the body of another .docx at the selection: the paragraph there is split, the file's
	 * paragraphs and tables go between the two halves, and a half left with no text is merged away
	 * (its bookmarks move onto the inserted text). Pictures and links come along; bookmarks of the
	 * inserted file do not. */
	private static void insertFile(Doc d, String path) throws IOException {
		Place at = clear(d.sel);
		Element para = (Element) at.parent;
		XWPFDocument src;
		try (InputStream in = new FileInputStream(path)) {
			src = new XWPFDocument(in);
		}
		List<Element> blocks = new ArrayList<Element>();
		for (Node n = src.getDocument().getBody().getDomNode().getFirstChild(); n != null; n = n.getNextSibling()) {
			if (is(n, "p") || is(n, "tbl")) {
				Element block = (Element) para.getOwnerDocument().importNode(n, true);
				adopt(d, src, block, part(d, para));
				blocks.add(block);
			}
		}
		src.close();
		if (blocks.isEmpty()) {
			return;
		}
		// Split the paragraph; the second half keeps the paragraph mark (and any section break).
		Element tail = create(para, "p");
		for (Node n = at.end; n != null;) {
			Node next = n.getNextSibling();
			tail.appendChild(n);
			n = next;
		}
		Element pPr = child(para, "pPr");
		if (pPr != null) {
			Element copy = (Element) pPr.cloneNode(true);
			if (child(copy, "sectPr") != null) {
				copy.removeChild(child(copy, "sectPr"));
			}
			tail.insertBefore(pPr, tail.getFirstChild());
			para.insertBefore(copy, para.getFirstChild());
		}
		Node container = para.getParentNode();
		container.insertBefore(tail, para.getNextSibling());
		for (Element block : blocks) {
			container.insertBefore(block, tail);
		}
		Element first = blocks.get(0), lastBlock = blocks.get(blocks.size() - 1);
		if (!hasText(para) && is(first, "p")) {
			moveMarks(para, first, start(first));
			container.removeChild(para);
		}
		Element tailPPr = child(tail, "pPr");
		if (!hasText(tail) && is(lastBlock, "p") && (tailPPr == null || child(tailPPr, "sectPr") == null)) {
			moveMarks(tail, lastBlock, null);
			container.removeChild(tail);
			d.sel = new Place(lastBlock, null, null);
		} else {
			d.sel = new Place(tail, start(tail), start(tail));
		}
	}

	/** Fits imported XML into the target document: pictures and external links get relationships
	 * of the target part, bookmarks and Word's paragraph ids are dropped. */
	private static void adopt(Doc d, XWPFDocument src, Element block, IBody target) throws IOException {
		List<Element> all = new ArrayList<Element>();
		all.add(block);
		NodeList list = block.getElementsByTagName("*");
		for (int i = 0; i < list.getLength(); i++) {
			all.add((Element) list.item(i));
		}
		for (Element e : all) {
			if (is(e, "bookmarkStart") || is(e, "bookmarkEnd")) {
				e.getParentNode().removeChild(e);
				continue;
			}
			e.removeAttributeNS(W14, "paraId");
			e.removeAttributeNS(W14, "textId");
			NamedNodeMap attrs = e.getAttributes();
			for (int i = 0; i < attrs.getLength(); i++) {
				Attr attr = (Attr) attrs.item(i);
				if (!R.equals(attr.getNamespaceURI())) {
					continue;
				}
				PackageRelationship rel = src.getPackagePart().getRelationship(attr.getValue());
				POIXMLDocumentPart related = rel == null ? null : src.getRelationById(attr.getValue());
				try {
					if (rel != null && rel.getTargetMode() == TargetMode.EXTERNAL) {
						attr.setValue(((POIXMLDocumentPart) target.getPart()).getPackagePart()
								.addExternalRelationship(rel.getTargetURI().toString(), rel.getRelationshipType()).getId());
					} else if (related instanceof XWPFPictureData) {
						XWPFPictureData pic = (XWPFPictureData) related;
						attr.setValue(target instanceof XWPFHeaderFooter
								? ((XWPFHeaderFooter) target).addPictureData(pic.getData(), pic.getPictureType())
								: d.x.addPictureData(pic.getData(), pic.getPictureType()));
					} else {
						throw new IOException("Word stand-in cannot insert " + (rel == null ? attr.getValue() : rel.getRelationshipType()));
					}
				} catch (org.apache.poi.openxml4j.exceptions.InvalidFormatException ex) {
					throw new IOException(ex.getMessage(), ex);
				}
			}
		}
	}

	private static boolean hasText(Element p) {
		for (Node n = p.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && !is(n, "pPr") && !is(n, "bookmarkStart") && !is(n, "bookmarkEnd") && !is(n, "proofErr")) {
				return true;
			}
		}
		return false;
	}

	private static void moveMarks(Element from, Element to, Node before) {
		for (Node n = from.getFirstChild(); n != null;) {
			Node next = n.getNextSibling();
			if (is(n, "bookmarkStart") || is(n, "bookmarkEnd")) {
				to.insertBefore(n, before);
			}
			n = next;
		}
	}

	// ---- tables ----

	/** The columns of the table grid. */
	private static int columns(Element tbl) {
		Element grid = child(tbl, "tblGrid");
		if (grid != null) {
			return children(grid, "gridCol").size();
		}
		int n = 0;
		for (Element tr : children(tbl, "tr")) {
			n = Math.max(n, children(tr, "tc").size());
		}
		return n;
	}

	/** A copy of the row with empty cells: each keeps its properties, its first paragraph's
	 * properties, and the first run's formatting as the paragraph mark's, for the text typed later. */
	private static Element newRow(Element template) {
		Element row = (Element) template.cloneNode(true);
		row.removeAttributeNS(W14, "paraId");
		row.removeAttributeNS(W14, "textId");
		for (Element tc : children(row, "tc")) {
			Place cell = place(tc);
			Element rPr = runFormat(cell);
			Element para = (Element) clear(tc).parent;
			para.removeAttributeNS(W14, "paraId");
			para.removeAttributeNS(W14, "textId");
			Element pPr = child(para, "pPr");
			if (pPr == null) {
				pPr = (Element) para.insertBefore(create(para, "pPr"), para.getFirstChild());
			}
			if (rPr != null && child(pPr, "rPr") == null) {
				pPr.appendChild(rPr.cloneNode(true));
			}
		}
		return row;
	}

	// ---- XML helpers ----

	private static boolean is(Node n, String local) {
		return is(n, W, local);
	}

	private static boolean is(Node n, String ns, String local) {
		return n != null && n.getNodeType() == Node.ELEMENT_NODE && ns.equals(n.getNamespaceURI())
				&& local.equals(n.getLocalName());
	}

	/** The text of a w:t (XMLBeans' DOM has no getTextContent). */
	private static String chars(Node t) {
		StringBuilder sb = new StringBuilder();
		for (Node c = t.getFirstChild(); c != null; c = c.getNextSibling()) {
			if (c.getNodeType() == Node.TEXT_NODE || c.getNodeType() == Node.CDATA_SECTION_NODE) {
				sb.append(c.getNodeValue());
			}
		}
		return sb.toString();
	}

	private static void setChars(Node t, String s) {
		while (t.getFirstChild() != null) {
			t.removeChild(t.getFirstChild());
		}
		t.appendChild(t.getOwnerDocument().createTextNode(s));
	}

	private static Element create(Node near, String local) {
		return near.getOwnerDocument().createElementNS(W, "w:" + local);
	}

	private static List<Element> children(Node parent, String local) {
		List<Element> list = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (is(n, local)) {
				list.add((Element) n);
			}
		}
		return list;
	}

	private static Element child(Node parent, String local) {
		List<Element> list = children(parent, local);
		return list.isEmpty() ? null : list.get(0);
	}

	/** Word collections count from 1. */
	private static Element child(Node parent, String local, int index) {
		List<Element> list = children(parent, local);
		return list.get(item(index, list.size()));
	}

	private static int item(int index, int count) {
		if (index < 1 || index > count) {
			throw new IllegalArgumentException("The requested member of the collection does not exist.");
		}
		return index - 1;
	}

	private static Element last(List<Element> list) {
		return list.get(list.size() - 1);
	}

	/** The first child of a paragraph after its properties: where its text starts. */
	private static Node start(Node para) {
		Node n = para.getFirstChild();
		return is(n, "pPr") ? n.getNextSibling() : n;
	}

	/** The body, header or footer that holds a node (a header POI has just made is a document
	 * fragment rather than a w:hdr element). */
	private static Node story(Node n) {
		while (n != null && !is(n, "body") && !is(n, "hdr") && !is(n, "ftr") && n.getNodeType() != Node.DOCUMENT_FRAGMENT_NODE) {
			n = n.getParentNode();
		}
		return n;
	}

	/** The elements of that name under a node, in document order. */
	private static List<Element> descendants(Node root, String local) {
		List<Element> list = new ArrayList<Element>();
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (is(n, local)) {
				list.add((Element) n);
			}
			list.addAll(descendants(n, local));
		}
		return list;
	}

	private static int toInt(Object value) {
		return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString().trim());
	}
}
