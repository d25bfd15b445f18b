/*
 * Drives a Word instance over COM through JACOB to open, build and edit documents: finding and
 * replacing text, inserting images and tables, copying content out of other files, and saving or
 * printing. The fields hold one shared application, its Documents collection, the current document
 * and the current Selection. Nearly every edit goes through the Selection, so find first places it
 * on a match and the insert, paste or replace call then acts there. startWordApplication has to
 * run, through openDocument, createNewDocument or mergeWord, before other calls, since they
 * dereference wordApplication, documents or document. Opened documents are kept in openedDocument;
 * closing one makes the last remaining entry current, and close saves and closes them in turn and
 * then quits the application.
 */
package com.fenrito.dynamicform.print;

import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.Dispatch;
import com.jacob.com.Variant;
import com.fenrito.platform.common.utils.LoggerUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.coobird.thumbnailator.Thumbnailator;

import org.apache.commons.lang.StringUtils;

/**
 * 
 * 基于ACTIVEX+JACOB对微软WORD文档操作技术
 *
 */
public class MSWordManager implements IWordManager {
	
	// word应用程序
	protected ActiveXComponent wordApplication;
	
	// 文档对象集合
	protected ActiveXComponent documents;
	
	// 文档
	protected ActiveXComponent document;
	
	// 选择区域
	protected ActiveXComponent selection;
	
	// 书签集合
	protected ActiveXComponent bookmarks;

    // 多文档
    protected List<ActiveXComponent> openedDocument = new ArrayList<ActiveXComponent>();
	
	// 文档路径
	protected String docPath;

	// 打开对象可见
	protected boolean visible;

	/**
	 * visible is read only when startWordApplication creates the application, so it sets the
	 * window visibility of each newly started instance.
	 */
	public MSWordManager(boolean visible) {
		this.visible = visible;
	}
	
	/**
	 * Closing the current document first also saves it; documents opened earlier stay in
	 * openedDocument, and the file opened here becomes the current one.
	 */
	@Override
	public synchronized void openDocument(String docPath) {
		startWordApplication();
		closeDocument();
		this.docPath = docPath;
		document = documents.invokeGetComponent("Open",
				new Variant[] { new Variant(docPath) });
		selection = wordApplication.getPropertyAsComponent("Selection");
		openedDocument.add(document);
	}
	
	/**
	 * Unlike openDocument this neither starts the application nor closes the current document, so
	 * a document must already be open; the earlier one stays open and listed while the new file
	 * becomes current.
	 */
	@Override
	public void increaseOpenDocument(String docPath) {
		this.docPath = docPath;
		document = documents.invokeGetComponent("Open",
			new Variant[] { new Variant(docPath) });
		selection = wordApplication.getPropertyAsComponent("Selection");
		openedDocument.add(document);
	}

	/**
	 * Adds a blank document without closing the current one; it becomes current and its Selection
	 * is used for later edits.
	 */
	@Override
	public void createNewDocument() {
		startWordApplication();
		document = documents.invokeGetComponent("Add");
		selection = wordApplication.getPropertyAsComponent("Selection");
        openedDocument.add(document);
	}
	
	@Override
	public void insertFile(String path) {
		// Inserts the file at the current selection, so selection must already be set by an open,
		// create or find call.
		selection.invoke("InsertFile", path);
	}
	
	/**
	 * Bookmarks is a one-based collection, so the loop runs from 1 to Count; a document without
	 * bookmarks yields an empty list, and the bookmarks field is overwritten as a side effect.
	 */
	@Override
	public List<String> getBookmarks() {
		List<String> list = new ArrayList<String>();
		bookmarks = document.getPropertyAsComponent("Bookmarks");
		int bCount = bookmarks.getProperty("Count").getInt();
		for (int i = 1; i <= bCount; i++) {
			list.add(bookmarks.invokeGetComponent("Item",
					new Variant[] { new Variant(i) }).getProperty("Name")
					.getString());
		}

		return list;
	}

	/**
	 * Looks the bookmark up by name through Item; a missing name surfaces as an exception to the
	 * caller.
	 */
	@Override
	public ActiveXComponent getBookmark(String name) throws Exception {
		bookmarks = document.getPropertyAsComponent("Bookmarks");
		return bookmarks.invokeGetComponent("Item",
				new Variant[] { new Variant(name) });
	}

	// 是否处在页眉
	@Override
	public boolean isInHeader() {
		// Only the isHeader call is inside the try, so a failure there is logged and read as
		// false, while a failure fetching HeaderFooter propagates.
		ActiveXComponent oHeaderFooter = selection
				.invokeGetComponent("HeaderFooter");
		try {
			return oHeaderFooter.invoke("isHeader").getBoolean();
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), e.getMessage());
		}
		return false;
	}

	@Override
	public boolean isInFooter() {
		// Negates the same isHeader call that isInHeader uses; when that call fails both methods
		// return false at once.
		ActiveXComponent oHeaderFooter = selection
				.invokeGetComponent("HeaderFooter");
		try {
			return !oHeaderFooter.invoke("isHeader").getBoolean();
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), e.getMessage());
		}
		return false;
	}

	@Override
	public void seekPageHeader() {
		// Switches the active pane to the header view and puts the cursor at the start, so a
		// following find starts from the top of the header.
		seekView("9");
		moveStart();
	}

	@Override
	public void seekPageFooter() {
		seekView("10");
		moveStart();
	}

	@Override
	public void seekMainDocument() {
		// Returns the view to the main text; callers that moved into a header or footer must call
		// this afterwards, as the replace-with-image methods do.
		seekView("0");
	}

	@Override
	public void moveUp(int distance) {
		// The Selection is fetched lazily when null; a distance of zero or less moves nothing.
		if (selection == null) {
			selection = wordApplication.getPropertyAsComponent("Selection");
		}

		for (int i = 0; i < distance; i++) {
			selection.invoke("MoveUp");
		}
	}

	@Override
	public void moveDown(int distance) {
		if (selection == null) {
			selection = wordApplication.getPropertyAsComponent("Selection");
		}

		for (int i = 0; i < distance; i++) {
			selection.invoke("MoveDown");
		}
	}

	@Override
	public void moveLeft(int distance) {
		if (selection == null) {
			selection = wordApplication.getPropertyAsComponent("Selection");
		}

		for (int i = 0; i < distance; i++) {
			selection.invoke("MoveLeft");
		}
	}

	@Override
	public void moveRight(int distance) {
		if (selection == null) {
			selection = wordApplication.getPropertyAsComponent("Selection");
		}

		for (int i = 0; i < distance; i++) {
			selection.invoke("MoveRight");
		}
	}

	@Override
	public void moveStart() {
		if (selection == null) {
			selection = wordApplication.getPropertyAsComponent("Selection");
		}

		// HomeKey with the unit value 6 moves the cursor to the start; moveEnd uses EndKey with
		// the same value.
		selection.invoke("HomeKey", new Variant[] { new Variant(6) });
	}

	@Override
	public void moveEnd() {
		if (selection == null) {
			selection = wordApplication.getPropertyAsComponent("Selection");
		}

		selection.invoke("EndKey", new Variant[] { new Variant(6) });
	}

	@Override
	public void newLine() {
		// Goes through insertText, so any selected text is replaced by the line break and the
		// cursor then jumps to the end.
		insertText("\r\n");
	}

	@Override
	public void newPage() {
		if (selection == null) {
			selection = wordApplication.getPropertyAsComponent("Selection");
		}

		selection.invoke("InsertBreak");
	}

	@Override
	public void copy(String target) {
		// Copies the first match of target to the clipboard; when target is absent the clipboard
		// is left as it was.
		moveStart();

		if (find(target)) {
			selection.getPropertyAsComponent("Range").invoke("Copy");
		}
	}

	@Override
	public void paste(String target) {
		moveStart();

		// The clipboard contents replace the matched text; nothing happens when target is not
		// found.
		if (find(target)) {
			selection.getPropertyAsComponent("Range").invoke("Paste");
		}
	}

	@Override
	public boolean find(String text) {
		// A blank search text returns false before the Selection or Find settings are touched.
		if (StringUtils.isBlank(text))
			return false;

		// Re-reads the application's Selection each time so the search runs on the active
		// document; a successful Execute selects the match, which is what later replace and paste
		// calls act on.
		selection = wordApplication.getPropertyAsComponent("Selection");
		ActiveXComponent find = selection.getPropertyAsComponent("Find");
		find.invoke("ClearFormatting");
		find.getPropertyAsComponent("Replacement").invoke("ClearFormatting");
		find.setProperty("Text", text);
		find.setProperty("Wrap", "1");
		find.setProperty("Forward", "True");
		find.setProperty("Format", "False");
		// The search is case-sensitive and ignores formatting, and the wrap setting lets it
		// continue past the end of the range.
		find.setProperty("MatchCase", "True");
		find.setProperty("MatchByte", "True");
		return find.invoke("Execute").getBoolean();
	}

	@Override
	public void insertText(String text) {
		// Replaces whatever is selected, or inserts at a collapsed cursor, then moves the cursor
		// to the end.
		selection.setProperty("Text", text);
		moveEnd();
	}

	@Override
	public void insertImage(String path) {
		// Adds the picture inline at the selection; moveRight(1) steps past it so later inserts
		// follow the picture.
		selection.getPropertyAsComponent("InLineShapes").invokeGetComponent(
				"AddPicture", new Variant[] { new Variant(path) });
		moveRight(1);
	}
	/**
	 * Writes a scaled copy next to the source under a timestamp name, for example /img/logo.png to
	 * /img/1700000000000.jpeg, inserts that copy and deletes it; if scaling throws, the original
	 * file is inserted unscaled and kept.
	 */
	@Override
	public void insertImage(String path, int width ,int height) {
		File inFile = new File(path);
		File outFile = new File(inFile.getParent(),System.currentTimeMillis()+".jpeg");
		try {
			Thumbnailator.createThumbnail(inFile, outFile, width, height);
		} catch (IOException e) {
			LoggerUtil.error(this.getClass(), e.getMessage());
			outFile = inFile;
		}
		insertImage(outFile.getAbsolutePath());
		if (outFile != inFile) {
			outFile.delete();
		}
	}
	
	@Override
	public boolean replaceText(String target, String text) {
		// Replaces only the match that find selects and returns whether one was found, so the
		// caller can tell when no occurrence is left.
		boolean found = find(target);

		if (found) {
			selection.setProperty("Text", text);
		}

		return found;
	}

	@Override
	public int replaceAllText(String target, String text) {
		// Each pass replaces one match, and moveRight(1) collapses the selection past it before
		// the next search; three occurrences of target give a count of 3.
		int count = 0;

		while (replaceText(target, text)) {
			moveRight(1);
			count++;
		}

		return count;
	}

	@Override
	public boolean replaceImage(String target, String path) {
		// The image is inserted at the selection that find placed on target; when target is absent
		// nothing is inserted and false is returned.
		boolean found = find(target);

		if (found) {
			insertImage(path);
		}

		return found;
	}
	
	/**
	 * Same scaling pattern as the sized insertImage but writes a .png copy; the copy is deleted
	 * after the replace, and on a scaling error the original image is used.
	 */
	@Override
	public boolean replaceImage(String target, String path, int width, int height) {
		File inFile = new File(path);
		File outFile = new File(inFile.getParent(),System.currentTimeMillis()+".png");
		try {
			Thumbnailator.createThumbnail(inFile, outFile, width, height);
		} catch (IOException e) {
			LoggerUtil.error(this.getClass(), e.getMessage());
			outFile = inFile;
		}
		boolean result = replaceImage(target, outFile.getAbsolutePath());
		if (outFile != inFile) {
			outFile.delete();
		}
		return result;
	}
	@Override
	public int replaceAllImage(String target, String path) {
		// Counts images inserted in place of target, stepping right after each so the loop ends
		// once find fails.
		int count = 0;

		while (replaceImage(target, path)) {
			moveRight(1);
			count++;
		}

		return count;
	}

	@Override
	public boolean replaceHeadTextWithImage(String target, String path) {
		// Searches only inside the header view and switches back to the main text whether or not
		// target was found.
		seekPageHeader();
		boolean result = replaceImage(target, path);
		seekMainDocument();
		
		return result;
	}

	@Override
	public boolean replaceFooterTextWithImage(String target, String path) {
		// Footer counterpart of replaceHeadTextWithImage, with the same return to the main view
		// afterwards.
		seekPageFooter();
		boolean result = replaceImage(target, path);
		seekMainDocument();
		
		return result;
	}

	@Override
	public void copyTable(String target, int index) {
		// index is the one-based position among the current document's top-level tables; if target
		// is missing the table is left on the clipboard only.
		ActiveXComponent table = findTable(null, index);
		// copy Table
		table.getPropertyAsComponent("Range").invoke("Copy");
		// paste Table
		if (find(target)) {
			selection.getPropertyAsComponent("Range").invoke("Paste");
		}
	}

	@Override
	public ActiveXComponent createTable(int rows, int columns) {
		// The new table takes the selection's range as its place and gets AutoFormat 16; the
		// cursor then moves right and to the end so later text lands after the table.
		ActiveXComponent tables = document.getPropertyAsComponent("Tables");
		Variant range = selection.getProperty("Range");

		ActiveXComponent table = tables.invokeGetComponent("Add",
				new Variant[] { range, new Variant(rows), new Variant(columns) });

		table.invoke("AutoFormat", 16);

        moveRight(1);
        moveEnd();

		return table;
	}

	@Override
	public ActiveXComponent findTable(ActiveXComponent parent, int index) {
		// A null parent means the current document; passing a cell or another document searches
		// that object's own Tables collection instead.
		if (parent == null) {
			parent = document;
		}

		ActiveXComponent tables = parent.getPropertyAsComponent("Tables");

		return tables.invokeGetComponent("Item", new Variant[] { new Variant(index) });
	}

	@Override
	public void autoFitTable() {
		// Auto-fits the columns of each top-level table in the current document; tables nested in
		// cells are not visited.
		ActiveXComponent tables = document.getPropertyAsComponent("Tables");
		int count = tables.getProperty("Count").getInt();
		for (int i = 1; i <= count; i++) {
			ActiveXComponent table = tables.invokeGetComponent("Item",
					new Variant[] { new Variant(i) });
			table.getPropertyAsComponent("Columns").invoke("AutoFit");
		}
	}
	
	@Override
	public ActiveXComponent findNestedTable(int parent, int row, int column, int index) {
		// Finds the index-th table inside cell (row, column) of the parent-th top-level table, all
		// one-based.
		ActiveXComponent cell = findCell(parent, row, column);
		
		return findTable(cell, index);
	}
	
	@Override
	public ActiveXComponent findCell(int index, int row, int column) {
		return findCell(index, row, column, null);
	}

	@Override
	public ActiveXComponent findCell(int index, int row, int column, ActiveXComponent parent) {
		// Row and column are one-based; parent follows the same rule as findTable, so null means
		// the current document.
		ActiveXComponent table = findTable(parent, index);

		return table.invokeGetComponent(
				"Cell",
				new Variant[] {
						// one-based indexes
						new Variant(row), new Variant(column) });
	}

	@Override
	public void mergeCell(int index, int row1, int column1, int row2, int column2) {
		// Both cells come from the same top-level table, and Merge on the first cell with the
		// second as argument joins the cells between them.
		ActiveXComponent fstCell = findCell(index, row1, column1);
		ActiveXComponent secCell = findCell(index, row2, column2);
		
		fstCell.invoke("Merge", new Variant[]{new Variant(secCell)});
	}
	
	@Override
	public void mergeNestedTableCell(int parent, int row, int column, int index, int row1, int column1, 
			int row2, int column2) {
		// The reference cell of the outer table becomes the parent, so both cells are taken from
		// the index-th table nested in it.
		ActiveXComponent refCell = findCell(parent, row, column);
		
		ActiveXComponent fstCell = findCell(index, row1, column1, refCell);
		ActiveXComponent secCell = findCell(index, row2, column2, refCell);

		fstCell.invoke("Merge", new Variant[]{new Variant(secCell)});
	}
	
	@Override
	public void putTextIntoCell(int index, int row, int column, String text) {
		// Looks up the cell in a top-level table of the current document and then writes through
		// the shared putTextIntoCell.
		ActiveXComponent cell = findCell(index, row, column);
		
		putTextIntoCell(text, cell);
	}

	@Override
	public void putTextIntoCell(int parent, int row, int column, int index, int nrow, 
			int ncolumn, String text) {
		// Reaches the nested table through the outer cell before selecting the inner cell, as
		// findNestedTable does.
		ActiveXComponent cell = findCell(parent, row, column);
		ActiveXComponent subCell = findCell(index, nrow, ncolumn, cell);
		
		putTextIntoCell(text, subCell);
	}

	@Override
	public void putTextIntoCell(String text, ActiveXComponent cell) {
		// Selecting the cell moves the shared Selection into it, so the text replaces the cell's
		// contents and the cursor stays in that cell afterwards.
		cell.invoke("Select");
		selection.setProperty("Text", text);
	}
	/**
	 * 获取表格的某一行的数据，此处暂时不包括合并的单元格。
	 */
	@Override
	public String[] getTableRow(ActiveXComponent table,int row){
		if(table!=null){
			int length = table.getPropertyAsComponent("Columns").getProperty("Count").getInt();
			String[] keys=new String[length];
		    for (int i = 1; i <=length; i++) {
				ActiveXComponent cell = table.invokeGetComponent("Cell",
						new Variant[] {
								// one-based indexes
								new Variant(row), new Variant(i) });
				if(cell!=null){
					String text = cell.getPropertyAsComponent("Range").getProperty("Text").getString();
					if(!text.startsWith("\r")){
						String key=text.split("\r")[0];
						keys[i-1]=key;
					}else{
						continue;
					}
					
				}else{
					continue;
				}
				
 			}
		    return keys;
		}
		
		return null;
	}
	@Override
	public void addRow(ActiveXComponent table,int row){
		// Rows.Add with an existing row inserts the new row before it, so row 2 of a three-row
		// table makes the new row the second and pushes the old one down.
		ActiveXComponent rows = table.getPropertyAsComponent("Rows");
		ActiveXComponent rowItem = rows.invokeGetComponent("Item", new Variant[]{new Variant(row)});
		rows.invoke("Add", new Variant[]{new Variant(rowItem)});
	}
	@Override
	public void addRow(int index,int row){
		ActiveXComponent table = findTable(null, index);
		addRow(table, row);
	}
	@Override
	public void addRow(int parent, int row,int column,int index,int nrow){
		// Resolves the nested table inside cell (row, column) of the parent-th table and adds the
		// row before its nrow-th row.
		ActiveXComponent nestTable = findNestedTable(parent, row, column, index);
		addRow(nestTable, nrow);
	}

	@Override
	public void addColumn(int index,int column){
		// Inserts a column before the given one-based column and then auto-fits all columns of
		// that table.
		ActiveXComponent table = findTable(null, index);
		ActiveXComponent cols = table.getPropertyAsComponent("Columns");
		ActiveXComponent colItem = cols.invokeGetComponent("Item", new Variant[]{new Variant(column)});
		cols.invoke("Add", new Variant[]{new Variant(colItem)});
		cols.invoke("AutoFit");
	}
	
	@Override
	public void callMacro() {
		// para has one element, so the loop runs once with i = 1, selects table 2 of the current
		// document and runs the tableFitContent macro on it.
		ActiveXComponent tables = document.getPropertyAsComponent("Tables");
		Variant vMacroName = new Variant("Normal.NewMacros.tableFit");
		Variant[] para = new Variant[] { vMacroName };
		for (int i = 1; i <= para.length; i++) {
			ActiveXComponent table = tables.invokeGetComponent("Item",
					new Variant[] { new Variant(i + 1) });
			table.invoke("Select");
			wordApplication.invoke("Run", "tableFitContent");
		}
	}

	@Override
	public void setFont(boolean bold, boolean italic, boolean underLine,
			String color, String size, String family) {
		// Applies to the current selection; color and size are passed through as strings for Word
		// to convert.
		ActiveXComponent font = selection.getPropertyAsComponent("Font");
		font.setProperty("Name", new Variant(family));
		font.setProperty("Bold", new Variant(bold));
		font.setProperty("Italic", new Variant(italic));
		font.setProperty("Underline", new Variant(underLine));
		font.setProperty("Color", color);
		font.setProperty("Size", size);
	}

	@Override
	public void copyParagraphFromAnotherDocument(String path, int index) {
		// Appends the "$selection$" marker at the end of the content and uses it as the target, so
		// the paste replaces the marker and the paragraph lands at the end of the document.
		ActiveXComponent wordContent = document
				.getPropertyAsComponent("Content");
		wordContent.invoke("InsertAfter", "$selection$");
		copyParagraphFromAnotherDocument(path, index, "$selection$");
	}

	@Override
	public void copyParagraphFromAnotherDocument(String path, int index, String target) {
		ActiveXComponent doc2=null;
		try {
			// Opening the source makes it the active document, so the current document is
			// activated again to keep find and Selection working on it.
			doc2 = documents.invokeGetComponent("Open", new Variant[] { new Variant(path) });
			document.invoke("Activate");
			ActiveXComponent paragraphs = doc2.getPropertyAsComponent("Paragraphs");
			// Paragraph indexes are one-based; a bad index or missing target is logged and nothing
			// is pasted.
			ActiveXComponent paragraph = paragraphs.invokeGetComponent("Item", new Variant[] { new Variant(index) });
			paragraph.getPropertyAsComponent("Range").invoke("Copy");
			// Insert and paste the paragraph into the target document
			if (find(target)) {
				selection.getPropertyAsComponent("Range").invoke("Paste");
			}
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), e.getMessage());
		} finally {
           if(doc2!=null){
        	   // The source document is closed unsaved in every case, even after a failure; any errors
        	   // are logged and never thrown back to the caller.
        	   doc2.invoke("Close", new Variant[] {new Variant(false)});
        	   doc2=null;
           }
		}

	}
	
	/**
	 * description：复制另一个文件中的段落内容
	 * @param path 另一个文件的路径
	 * @param target 该文件的某一位置
	 * @param keep true标志位置字符串不去掉，false标志去除位置字符串
	 */
	@Override
	public void copyParagraphsFromAnotherDocument(String path,
			String target, boolean keep) {
		ActiveXComponent doc2 = null;
		try {
			// 打开另一个文件，并获取其段落
			doc2 = documents.invokeGetComponent("Open",
					new Variant[] { new Variant(path) });
			document.invoke("Activate");
			ActiveXComponent paragraphs = doc2.getPropertyAsComponent("Paragraphs");
			// Paragraph count of the source document drives the loop; a one-paragraph source is
			// handled by the first branch and the loop ends there.
			int paragraphsCount = paragraphs.getProperty("Count").getInt();
			// 2.Cycle each paragraph and paste into target document
			for (int i = 1; i <= paragraphsCount; i++) {// 段落索引从1开始
				ActiveXComponent paragraph = paragraphs.invokeGetComponent("Item",new Variant[] { new Variant(i) });
				paragraph.getPropertyAsComponent("Range").invoke("Copy");
				if (paragraphsCount <= 1) {
					if (find(target)) {
						if (keep) {
							selection.invoke("InsertAfter", target);
							// Keeping target works by appending a second copy and pulling the
							// selection end back by its length, so "$p$" selected becomes
							// "$p$$p$", shrinks to the first "$p$", and the paste replaces it
							// while the second copy remains.
							selection.invoke("MoveEnd", new Variant(1), new Variant(-target.length()));
						}
						selection.getPropertyAsComponent("Range").invoke("Paste");
					} else {
						// This exception goes to the catch below, so the caller is never told; the
						// error is only logged and the source is still closed.
						throw new Exception("没有找到插入点：" + target);
					}
					break;
				} else {
					// When there are several paragraphs, each paste leaves this marker behind as
					// the anchor for the next one; the last paste replaces the marker, with target
					// after it when keep is true.
					String pos4paragraphNext = "$paragraphNext$";
					// With three paragraphs: the first replaces target, the second replaces the
					// marker left after it, and the third replaces the last marker.
					if (i != paragraphsCount) {
						Boolean isFind = false;
						if (i == 1)
							isFind = find(target);
						else
							isFind = find(pos4paragraphNext);
						if (isFind) {
							selection.invoke("InsertAfter", pos4paragraphNext);
							selection.invoke("MoveEnd", new Variant(1), new Variant(-pos4paragraphNext.length()));
							selection.getPropertyAsComponent("Range").invoke("Paste");
						} else {
							throw new Exception("没有找到插入点：" + target);
						}
					} else {
						// If the marker cannot be found here the earlier paragraphs stay pasted
						// and the marker is left in the text.
						if (find(pos4paragraphNext)) {
							// target is reinserted here when keep is true, so the placeholder
							// remains after a multi-paragraph copy.
							if (keep) {
								selection.invoke("InsertAfter", target);
								selection.invoke("MoveEnd", new Variant(1), new Variant(-target.length()));
							}
							selection.getPropertyAsComponent("Range").invoke("Paste");
							break;
						} else {
							throw new Exception("没有找到插入点：" + target);
						}
					}
				}
			}
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), e.getMessage());
		} finally {
			if(doc2!=null){
				doc2.invoke("Close", new Variant[] {new Variant(false)});
				doc2=null;
			}
		}
	}
	
	@Override
	public void copyTableFromAnotherDocument(String path, int index, String target) {
		ActiveXComponent doc2 = null;
		try {
			// The source is opened and then the current document is reactivated, as in the
			// paragraph copy, so find runs in the right document.
			doc2 = documents.invokeGetComponent("Open", new Variant[] { new Variant(path) });
			document.invoke("Activate");
			// index counts top-level tables of the source document; PasteAsNestedTable is used for
			// the paste at the match.
			ActiveXComponent table = findTable(doc2, index);
			table.getPropertyAsComponent("Range").invoke("Copy");
			// Insert and paste the Table into the target document
			if (find(target)) {
				selection.getPropertyAsComponent("Range").invoke("PasteAsNestedTable");
			}
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), e.getMessage());
		} finally {
           if(doc2!=null){
        	   doc2.invoke("Close", new Variant[] {new Variant(false)});
        	   doc2=null;
           }
		}
	}
	
	@Override
	public void copyImageFromAnotherDocument(String path, int index, String target) {
		ActiveXComponent doc2=null;
		try {
			// Opens the source so the image can be copied, then reactivates the current document
			// before searching it for target.
			doc2 = documents.invokeGetComponent("Open", new Variant[] { new Variant(path) });
			document.invoke("Activate");
			// index is one-based among the source document's inline shapes; the copied shape
			// replaces the first match of target.
			ActiveXComponent shapes = doc2.getPropertyAsComponent("InLineShapes");
			ActiveXComponent shape = shapes.invokeGetComponent("Item", new Variant[] { new Variant(index) });
			shape.getPropertyAsComponent("Range").invoke("Copy");
			if (find(target)) {
				selection.getPropertyAsComponent("Range").invoke("Paste");
			}
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), e.getMessage());
		} finally {
	           if(doc2!=null){
	        	   doc2.invoke("Close", new Variant[] {new Variant(false)});
	        	   doc2=null;
	           }
		}
	}

	@Override
	public synchronized boolean mergeWord(String path, List<String> files) {
		boolean resultFlag = false;	
		try {
			File file = new File(path);
			if (!file.exists()) {
				createNewDocument();
			}else{
				openDocument(path);
			}
			
			for (int i = 0; i < files.size(); i++) {
				moveEnd();
				selection.invoke("insertFile", new Variant(files.get(i)), new Variant(""), new Variant(false), new Variant(false), new Variant(false));	
			}
			// The result becomes true only once the save returns; an empty list just saves the
			// target document as it is.
			save(path);
			resultFlag = true;
		} catch (Exception ex) {
			LoggerUtil.error(this.getClass(), ex.getMessage());
		}
		// close runs after both success and failure and quits the application, so the next open
		// starts a new instance.
		close();
		return resultFlag;
	}

	@Override
	public void save(String path) {
		// Saves through the application's WordBasic object, so it acts on the active document;
		// unlike saveAs, errors here propagate to the caller.
		ActiveXComponent object = wordApplication.invokeGetComponent( "WordBasic" );
		object.invoke("FileSaveAs", path);
	}

	@Override
	public boolean saveAsPdf(String path) {
		// Passes format code 17 to saveAs; a failed save is logged and returns false.
		return saveAs(path, 17);
	}

	@Override
	public boolean saveAsDoc(String path) {
		// Same path as saveAsPdf with format code 0.
		return saveAs(path, 0);
	}

	@Override
	public void closeDocument() {
		if (document != null) {
			document.invoke("Save");
			document
					.invoke("Close", new Variant[] { new Variant(true) });
			openedDocument.remove(document);
			bookmarks = null;
            if(openedDocument.isEmpty()){
                document = null;
            } else {
                // The most recently added remaining document becomes current and the Selection is
                // fetched again so later edits go there.
                document = openedDocument.get(openedDocument.size() - 1);
                selection = wordApplication.getPropertyAsComponent("Selection");
            }
		}
	}

	@Override
	public void close() {
		// Each pass closes the current document and promotes the next one from openedDocument,
		// until the list is empty and document becomes null.
		while (document != null) {
			closeDocument();
		}
		if (wordApplication != null) {
			// Quitting and clearing the fields lets startWordApplication launch a new instance on
			// the next open or create.
			wordApplication.invoke("Quit");
			wordApplication = null;
		}

		bookmarks = null;
		selection = null;
		documents = null;
	}
	
	@Override
	public void printFile() {
		// Prints only when a document is current; otherwise nothing happens.
		if(document != null) {
			document.invoke("PrintOut");
		} 
	}

	protected void startWordApplication() {
		// The application is created only once per manager; alerts are switched off so dialogs do
		// not block automation, and the Documents collection is cached for open and add calls.
		if(wordApplication == null) {
			wordApplication = new ActiveXComponent("Word.Application");
			wordApplication.setProperty("Visible", new Variant(visible));
			wordApplication.setProperty("DisplayAlerts", new Variant(false));
			documents = wordApplication.getPropertyAsComponent("Documents");
		}
		
	}

	private boolean saveAs(String path, int type) {
		// Exceptions from SaveAs are logged and reported as false instead of thrown.
		boolean result = false;

		try {
			document.invoke("SaveAs", new Variant[] { new Variant(path),
					new Variant(type) });
			result = true;
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), e.getMessage());
		}

		return result;
	}

	private void seekView(String type) {
		// The view value is passed as a string; callers use "9", "10" and "0" for header, footer
		// and main text as noted below.
		ActiveXComponent view = wordApplication
				.invokeGetComponent("ActiveWindow")
				.invokeGetComponent("ActivePane").invokeGetComponent("View");
		view.setProperty("SeekView", type);
	}

	@Override
	public Dispatch insertPictureAtHeader(String bookmark, String imagePath) {
		return insertPictureAtHeaderOrFooter(bookmark, imagePath, false, null);
		
	}

	@Override
	public Dispatch insertPictureAtHeader(String bookmark, String imagePath, int[] dimens) {
		return insertPictureAtHeaderOrFooter(bookmark, imagePath, false, dimens);
	}

	@Override
	public Dispatch insertPictureAtFooter(String bookmark, String imagePath) {
		return insertPictureAtHeaderOrFooter(bookmark, imagePath, true, null);
	}

	@Override
	public Dispatch insertPictureAtFooter(String bookmark, String imagePath, int[] dimens) {
		return insertPictureAtHeaderOrFooter(bookmark, imagePath, true, dimens);
	}

	private Dispatch insertPictureAtHeaderOrFooter(String bookmark, String imagePath, boolean isFooter, int[] dimens) {
		
		
		// Works with raw Dispatch handles instead of ActiveXComponent, switching the active pane
		// to the header or footer view first.
		Dispatch activeWindow = wordApplication.getProperty("ActiveWindow").toDispatch();
		Dispatch actionPane = Dispatch.get(activeWindow, "ActivePane").toDispatch();  
	    Dispatch view = Dispatch.get(actionPane, "View").toDispatch();  
	      
	    // 9 为页眉视图，10 为页脚视图
	    Dispatch.put(view, "SeekView", new Variant(isFooter ? 10 : 9));  
		
		Dispatch.get(selection, "HeaderFooter").toDispatch();
		// If the bookmark does not exist the cursor is not moved, so the picture goes wherever the
		// selection already is.
		moveCursorToBookmark(bookmark);
		
		Dispatch shape = null;
		if(dimens != null) {
			// dimens holds width then height and needs at least two entries; null keeps the
			// picture's own size.
			shape = insertPicture(imagePath, dimens[0], dimens[1]);
		} else {
			shape = insertPicture(imagePath, 0, 0);
		}
		
		// The view always returns to the main text before the picture handle is returned.
		Dispatch.put(view, "SeekView", new Variant(0));
		
		return shape;
		
	}

	/**
	 * Returns null and leaves the selection unchanged when the bookmark is absent.
	 */
	public Dispatch moveCursorToBookmark(String name) {
		Dispatch bookmark = isBookmarkExist(name);
		if(bookmark != null) {
			Dispatch.call(bookmark, "Select");
		} 
		return bookmark;
	}
	public Dispatch isBookmarkExist(String name) {
		 // Returns the bookmark itself, not a flag: Exists is read through its string form and
		 // only a true result triggers the Item lookup, else null.
		 Dispatch bookmarks = Dispatch.get(document, "Bookmarks").toDispatch();  
		 boolean isExist = Boolean.valueOf(Dispatch.call(bookmarks, "Exists", new Object[]{name}).toString());
		 if(isExist){
			 return Dispatch.call(bookmarks, "Item", new Object[]{name}).toDispatch();
		 }
		 return null;
	}

	public Dispatch insertPicture(String imagePath, int w, int h) {
		// Width and height are applied only when both are positive, so 0 and 0 keep the picture's
		// natural size; the cursor then moves to the end.
		Dispatch inLineShapes = Dispatch.get(selection, "InLineShapes").toDispatch();
		
		Dispatch picture = Dispatch.call(inLineShapes,"AddPicture",new Object[]{imagePath}).toDispatch();
		if(picture != null) {
			if(w > 0 && h > 0) {
				Dispatch.put(picture, "Width", w);
				Dispatch.put(picture, "Height", h);
			} 
		} 
		moveEnd();
		return picture;
	}
}
