package com.fenrito.dynamicform.print;

import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.Dispatch;

import java.util.List;

/**
 * WORD编辑接口
 *
 */
public interface IWordManager {

    // File IO
    
    /**
     * 打开Word文档
     * @param filePath word路径
     */
    void openDocument(String filePath);
    
    /**
     * 增加打开的word文件 
     * @param filePath
     */
    void increaseOpenDocument(String filePath);
    
    /**
     * 新建Word文档
     */
    void createNewDocument();

    /**
     * 插入外部文件（可以插入离本文件一整页的文件，隔页插入，编辑插入文件可能乱码）
     * @param filePath 路径，字符集
     */
    void insertFile(String filePath);

    /**
     * 获取所有的书签
     * @return job
     */
    List<String> getBookmarks();
    
    /**
     * 获取指针指向书签
     * @return job
     */
    ActiveXComponent getBookmark(String filePath) throws Exception;

    /**
     * 判断是否在页眉
     * @return 是否
     */
    boolean isInHeader();

    /**
     * 判断是否在页脚
     * @return 是否
     */
    boolean isInFooter();

    /**
     * 移动至页眉
     */
    void seekPageHeader();

    /**
     * 移动至页脚
     */
    void seekPageFooter();

    /**
     * 移动至正文
     */
    void seekMainDocument();
    
    
    // Cursor location
    /**
     * 上移
     * @param offset 偏移量
     */
    void moveUp(int offset);

    /**
     * 下移
     * @param offset 偏移量
     */
    void moveDown(int offset);

    /**
     * 左移
     * @param offset 偏移量
     */
    void moveLeft(int offset);

    /**
     * 右移
     * @param offset 偏移量
     */
    void moveRight(int offset);

    /**
     * 移动至起始位置
     */
    void moveStart();

    /**
     * 移动至末尾位置
     */
    void moveEnd();

    /**
     * 另起一行
     */
    void newLine();

    /**
     * 另起一页
     */
    void newPage();

    /**
     * 复制外部文件的文章
     */
    void copy(String filePath);
    
    /**
     * 粘贴复制外部文件的文章
     */
    void paste(String filePath);
    
    /**
     * 文章查找某个字符串
     */
    boolean find(String text);
    
    /**
     * @desc 插入文本（指针的位置或者选中内容）
     * @param text
     */
    void insertText(String text);
    
    /**
     * @desc 插入图片（指针所在位置，极其类似复制的图片）
     * @param imgPath
     */
    void insertImage(String imgPath);
    /**
     * 替换图片(指针所在位置)
     * @param raw 要替换图片
     * @param dest 要插入图片 
     */
    boolean replaceImage(String raw,String dest);
   
    /**
     * 插入图片（指针所在位置，极其类似复制的图片）
     * @param imgPath
     */
    void insertImage(String imgPath,int width, int height);

    /**
     * 替换文本（指针的位置或者选中内容）
     * @param src 原文字段
     * @param dest 目标文字段
     * @return boolean
     */
    boolean replaceText(String src, String dest);
    
    /**
     * 内容替换
     * @param src 替换前内容
     * @param dest 替换后内容
     * @return 替换了多少处
     */
    int replaceAllText(String src,String dest);
    
    /**
     * 图片替换（暂时只实现指针所在的那个）
     * @param raw 要替换图片
     * @param dest 要插入图片 
     */
    boolean replaceImage(String raw,String dest, int width, int height) ;
    
    /**
     * 替换所有图片
     */
    int replaceAllImage(String raw,String dest);

    /**
     * 页眉中的图片插入
     * @param findStr 要插入位置
     * @param filepath 图片路径
     * @return boolean
     */
    boolean replaceHeadTextWithImage(String findStr,String filepath);

    /**
     * 页脚中的图片插入
     * @param findStr 要插入位置
     * @param filepath 图片路径
     * @return boolean
     */
    boolean replaceFooterTextWithImage(String findStr,String filepath);

    /**
     * 复制表格
     * @param findStr 粘贴指针书签
     * @param tabIndex  需复制的表格下标
     */
    void copyTable(String findStr,int tabIndex);
    /**
     * @desc 获取表格,不判断出现在哪个位置
     * @param rows
     * @param coloms
     * @return
     */
    public ActiveXComponent createTable(int rows, int coloms);
    
    /**
     * 查找某个表格
     * @param objDocument
     * @param tableId 表格下标
     * @return ActiveXComponent
     */
    ActiveXComponent findTable(ActiveXComponent objDocument, int tableId);
    
    /**
     * 自动适应表格
     */
    void autoFitTable();
        
    /**
     * 获取嵌套表格
     * @param outerTableIndex 外表第几个表格
     * @param rowIndex 外表第几行
     * @param columnIndex 外表第几列
     * @param innerTableIndex 内表第几个表格
     * @return ActiveXComponent
     */
    ActiveXComponent findNestedTable(int outerTableIndex, int rowIndex, int columnIndex, int innerTableIndex);

    /**
     * 获取某个单元格
     * @param rows 某行
     * @param cells 某列
     * @param tableIndex 第几个表格
     * @return ActiveXComponent
     */
    ActiveXComponent findCell(int tableIndex, int rows, int cells);

    /**
     * 获取某个单元格
     * @param rows 某行
     * @param cells 某列
     * @param table 表格句
     * @return ActiveXComponent
     */
    ActiveXComponent findCell(int tableIndex, int rows, int cells,ActiveXComponent table);

    /**
     * 合并单元格
     * @param tabIndex 第几个表格
     * @param startRow 开始行
     * @param startCell 开始列
     * @param endRow 结束行
     * @param endCell 结束列
     */
    void mergeCell(int tabIndex, int startRow, int startCell, int endRow, int endCell);

    /**
     * 插入嵌套表格合并单元格
     * @param parentTabIndex  父表格的index
     * @param rows 某行
     * @param cells 某列
     * @param tableIndex 第几个表格
     * @param startRow 开始行
     * @param startCell 开始列
     * @param endRow 结束行
     * @param endCell 结束列
     */
    void mergeNestedTableCell(int parentTabIndex, int rows, int cells, int tableIndex, int startRow, int startCell, int endRow, int endCell);

    /**
     * 单元格写入内容
     * @param tableId 第几个表格
     * @param rows 第几行
     * @param cells 第几列
     * @param value 值
     */
    void putTextIntoCell(int tableId, int rows, int cells, String value);

    /**
     * 嵌套单元格写入内容
     * @param parentTableIndex 第几个表格
     * @param parentcelRows 父类表的某一行
     * @param parentcelCell 父类表的某一列
     * @param table 第几个表格
     * @param rows 第几行
     * @param cells 第几列
     * @param value 值
     */
    void putTextIntoCell(int parentTableIndex, int parentcelRows, int parentcelCell,int table, int rows, int cells, String value);

    /**
     * 插入内容
     * @param content 内容
     * @param cell 单元格
     */
    public void putTextIntoCell(String content,ActiveXComponent cell);

    /**
     * 获取某一行的单元格内容值
     * @return
     */
    String[] getTableRow(ActiveXComponent tab, int rows);

    /**
     * 新增一行
     * @param tab 表格
     * @param rows 第几行
     */
    void addRow(ActiveXComponent tab, int rows);

    /**
     * 新增一行
     * @param tabIndex 第几个表格
     * @param srcAddRow 在第几行之前增加
     */
    void addRow(int tabIndex, int srcAddRow);

    /**
     * 增加行
     * @param tabIndex 第几个表格
     * @param srcAddRow 需要增加的行(默认都从后面插入，向后增加)
     * @param startRow 数据开始行
     * @param endRow 数据结束行
     * @param startColumn 数据开始列
     */
    void addRow(int tabIndex, int srcAddRow,int startRow, int endRow, int startColumn);

    /**
     * 新增一列
     * @param srcAddColumn 在第几列之前增加
     */
    void addColumn(int tabIndex, int srcAddColumn);

    /**
     * 调用宏
     */
    void callMacro();

    /**
     * 设置字体格式
     * @param isBold 加粗
     * @param isZiEr 是否倾斜
     * @param isHengLine 是否横线
     * @param fontName 字体名
     * @param fontSize 字体大小
     * @param fontcolor 字体颜色
     */
    void setFont(boolean isBold,boolean isZiEr,boolean isHengLine,String fontName ,String fontSize, String fontcolor);
    
    /**
     * 从某一个文档中复制指定段落到另一个文档中
     * @param filePath 文件路径
     * @param paraId  段落ID
     */
    void copyParagraphFromAnotherDocument(String filePath,int paraId);
    
    /**
     * 从某一个文档中复制指定段落到另一个文档中
     * @param filePath 文件路径
     * @param paraId  段落ID
     * @param bookmark  书签
     */
    void copyParagraphFromAnotherDocument(String filePath,int paraId, String bookmark);

    /**
     * 从某一个文档中复制指定段落到另一个文档中
     * @param filePath    文件路径
     * @param bookmark  段落书签
     * @param isHeader        true为页眉，false为页脚
     */
    void copyParagraphsFromAnotherDocument(String filePath,String bookmark,boolean isHeader);
    
    /**
     * 从某一个表格复制到另一个表格上去
     * @param filePath  文件路径
     * @param tableId  表格ID
     * @param bookmark 段落书签  
     */
    void copyTableFromAnotherDocument(String filePath,int tableId, String bookmark);

    /**
     * 从某一个文档中复制图片到另一个文档中
     * @param filePath  文件路径
     * @param imageId       图片ID
     * @param bookmark 段落书签  
     */
    void copyImageFromAnotherDocument(String filePath,int imageId, String bookmark);
    
    /**
     * 合并word文档
     * @param filePath          该Word文档
     * @param anotherPaths   文件路径list
     * @return boolean
     */
    boolean mergeWord(String filePath, List<String> anotherPaths);
    
    /**
     * 保存指针的内容为某个Word文档
     * @param filePath 存放的路径(包括路径千万别搞错)
     */
    void save(String filePath);
    
    /**
     * 另存为pdf文档
     * @param filePath 存放的路径(包括路径千万别搞错)
     */
    boolean saveAsPdf(String filePath);
    
    /**
     * 另存为doc文档
     * @param filePath 存放的路径(包括路径千万别搞错)
     */
    boolean saveAsDoc(String filePath);
    
    /**
     * 关闭文档对象
     */
    void closeDocument();

    /**
     * 关闭Word对象
     */
    void close();
    
    /**
     * 打印输出
     */
    public void printFile();
    
    /**
     * 根据图片地址,页眉的key值将原本页眉位置的数据替换成图片
     * @param imagePath 图片地址
     * @param key 页眉key值(如<<TITLE_NAME>>)
     */
    public Dispatch insertPictureAtHeader(String imagePath,String key);
    
    /**
     * 在页眉处插入图片
     * @param imagePath 图片地址
     * @param key 页眉上的key值
     * @param size 宽度和高度
     * @return
     */
    public Dispatch insertPictureAtHeader(String imagePath,String key,int[] size);
    
    /**
     * 根据图片地址,页脚的key值将原本页脚位置的数据替换成图片
     * @param imagePath 图片地址
     * @param key 页脚key值(如<<TITLE_NAME>>)
     */
    public Dispatch insertPictureAtFooter(String imagePath, String key);
    
    /**
     * 在页脚处插入图片
     * @param imagePath 图片地址
     * @param key 页脚上的key值
     * @param size 宽度和高度
     * @return
     */
    public Dispatch insertPictureAtFooter(String imagePath,String key,int[] size);
}
