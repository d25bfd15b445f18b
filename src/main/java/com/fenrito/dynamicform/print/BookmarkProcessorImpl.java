/*
 * Fills the bookmarks of a Word template from JSON data through an IWordManager, which drives Word
 * over COM using JACOB components. adaptReplace is the entry point for each bookmark. It picks a
 * handler by the indicator token inside the bookmark name, and each handler works out the JSON key
 * and options from the rest of the name. The handler then reads the value from the current JSON
 * level and writes text, check boxes, images, signatures, table rows or whole sub-documents back
 * through the manager. Dynamic modules fill a copy of a child template with a second processor on
 * the same manager and insert it at the bookmark, so the manager's open document is shared state.
 * User signatures are cached in a map loaded from the database and reloaded when a lookup finds
 * nothing.
 */
package com.fenrito.dynamicform.print;

import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.Variant;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.system.commoncode.service.ICommonCodeService;
import com.fenrito.platform.system.commoncode.service.impl.CommonCodeServiceImpl;
import com.fenrito.platform.v3.util.BeanUtils;
import com.fenrito.platform.v3.util.DateUtils;
import com.fenrito.platform.v3.util.StringUtils;
import com.fenrito.platform.v3.util.dao.JdbcDAO;
import com.fenrito.platform.v3.util.exception.PlatformException;
import com.fenrito.platform.v3.util.helper.QueryHelper;
import com.fenrito.platform.v3.util.io.FileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.DynaBean;

/**
 * All document access goes through the manager, so the bookmarks read and written are those of
 * whichever document the manager has open when a method runs.
 */
public class BookmarkProcessorImpl implements IBookmarkProcessor {
     
	/**
	 * Public, and passed on to the child processors created for dynamic modules, so parent and
	 * child act through the same manager.
	 */
	public IWordManager manager;
	/**
	 * Directory that adaptDynaModule resolves child module templates against, as
	 * templateDir/name.doc.
	 */
	private String templateDir;
	/**
	 * Scratch directory for temporary signature images and module document copies; each file is
	 * named with a random UUID and deleted after insertion.
	 */
	private String cacheDir;
	
	/**
	 * Maps user ID (YHID) to stored signature data (QMTP), used to turn _SIGNATURE1 values that
	 * hold user IDs into images.
	 */
	private Map<String, String> userSignatureMap;
	
	/**
	 * Tokens that adaptReplace looks for in bookmark names; most are matched anywhere in the name,
	 * YMD_ and CHINESE_ only as a prefix, and the text around the token supplies the JSON key and
	 * options.
	 */
	enum BookmarkIndicator {
		_RADIO_, // 单选按钮
		_CHECK_, // 多选按钮
		_IMAGE, // 图片
		_SIGNATURE, // 基于Base64的签名或者图片(多个)
		_SIGNATURE1, //基于用户ID的签名
		_REPEAT,  //重复值命名
		_DATE, // 日期
		_MODULE, //动态子模块
		_TABLE_, // 普通表格
		_NESTTABLE_, // 表格嵌套
		_NESTTABLE_HX_, // 表格嵌套-横向
		_ARRAY, // 文本中存在多个子项
		_MONEY, // 金额大写
		_CHILD, // 值为key，其中key-表示该值与子表某个key有关
		YMD_, // 日期格式前缀 yyyy-MM-dd
		CHINESE_,//日期格式yyyy年MM月dd日
		_GGDMZ_
	}

	/**
	 * Separator codes for _ARRAY bookmarks, where the first number after the token picks the
	 * separator.
	 */
	enum SplitSign {
		COMMA("0", ","), COLON("1", ":"), SEMICOLON("2", ";");
		
		private String code;
		private String split;
		private SplitSign(String code, String split) {
			this.code = code;
			this.split = split;
		}
		
		public boolean matchCode(String code) {
			return this.code.equals(code);
		}
		
		/**
		 * Returns the separator of the first constant whose code equals the argument, or an empty
		 * string when none matches, which adaptArrayValue treats as a reason to skip the bookmark.
		 */
		public static String getSplitByCode(String code) {
			SplitSign[] splits = SplitSign.values();
			String split = "";
			for(SplitSign ss : splits) {
				if(ss.matchCode(code)) {
					split = ss.split;
					break;
				}
			}
			return split;
		}
	}

	/**
	 * Bookmark-name prefixes mapped to SimpleDateFormat patterns; dateFormatter tests them in
	 * declaration order and takes the first that matches, so YMD_HMS_ must stay ahead of YMD_,
	 * which it begins with.
	 */
	enum DatePattern {
		YMD_HMS_("yyyy-MM-dd HH:mm:ss"), 
		YMD_HM_("yyyy-MM-dd HH:mm"), 
		YMD_("yyyy-MM-dd"), 
		CHINESE_YMD_("yyyy年MM月dd日"), 
		CHINESE_YMDHM_("yyyy年MM月dd日HH时mm分"), 
		CHINESE_YMDHMS_("yyyy年MM月dd日HH时mm分ss秒"), 
		CHINESE_HM_("HH时mm分"), 
		CHINESE_MD_("MM月dd日"), 
		CHINESE_MDH_("MM月dd日HH时"), 
		CHINESE_YMDH_("yyyy年MM月dd日HH时");

		private String pattern;

		private DatePattern(String pattern) {
			this.pattern = pattern;
		}

		public String get() {
			return pattern;
		}
	}

	public BookmarkProcessorImpl(IWordManager manager, String templateDir,
			String cacheDir) {
		this.manager = manager;
		this.templateDir = templateDir;
		this.cacheDir = cacheDir;
		// A new instance starts with a null map, so every construction, including the one made per
		// dynamic module record, queries the signature table.
		if(null == userSignatureMap) {
			userSignatureMap = new HashMap<String, String>();
		}
		if(userSignatureMap.isEmpty()) {
			loadUserSignature();
		}
	}

	/**
	 * Replaces the map with a fresh one built from every row of T_XZCF_YHQMXX; when the query
	 * returns no rows the map stays empty.
	 */
	private void loadUserSignature() {
		userSignatureMap = new HashMap<String, String>();
		JdbcDAO dao = new JdbcDAO();
		List<DynaBean> list = dao.getListValue(null, 
				new QueryHelper("SELECT YHID,QMTP FROM T_XZCF_YHQMXX"));
		if(CollectionUtils.isNotEmpty(list)) {
			for(DynaBean bean : list) {
				userSignatureMap.put(BeanUtils.getString(bean, "YHID"), 
						BeanUtils.getString(bean, "QMTP"));
			}
		}
	}

	@Override
	public List<String> fetchAllBookmark() {
		return manager.getBookmarks();
	}

	/**
	 * Missing bookmarks are skipped silently because the boolean from replaceBookmark is ignored.
	 */
	@Override
	public void replaceBookmarks(Map<String, String> map) {
		for (String key : map.keySet()) {
			String value = map.get(key);
			replaceBookmark(key, value);
		}
	}

	/**
	 * Any exception from the manager's lookup is treated as the bookmark not existing, so callers
	 * need only a null check.
	 */
	@Override
	public ActiveXComponent isBookmarkExist(String bookmark) {
		try {
			return manager.getBookmark(bookmark);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Selects the bookmark so that operations that follow through the manager start with the
	 * bookmark selected.
	 */
	@Override
	public ActiveXComponent moveCursorToBookmark(String bookmark) {
		ActiveXComponent mark = isBookmarkExist(bookmark);
		if (mark != null) {
			mark.invoke("Select");
		}
		return mark;
	}

	/**
	 * Overwrites the bookmark's range with one character in 14-point type: the letter R in the
	 * Wingdings 2 font when checked, or a white square in 宋体 when not.
	 */
	@Override
	public void insertCheckBoxAtBookmark(String bookmark, boolean checked) {
		ActiveXComponent mark = moveCursorToBookmark(bookmark);
		if (mark != null) {
			ActiveXComponent markRange = mark.getPropertyAsComponent("Range");
			ActiveXComponent font = markRange.getPropertyAsComponent("Font");
			if (checked) {
				markRange.setProperty("Text", "R");
				font.setProperty("Name", "Wingdings 2");
				font.setProperty("Size", 14);
			} else {
				markRange.setProperty("Text", "□");
				font.setProperty("Name", "宋体");
				font.setProperty("Size", 14);
			}
		}
	}

	@Override
	public void insertAnotherDocumentAtBookmark(String bookmark, String path) {
		moveCursorToBookmark(bookmark);
		manager.insertFile(path);
	}

	/**
	 * Returns false without changes when the bookmark is absent. The new text is padded with
	 * spaces up to the character count of the current bookmark text, with its own width measured
	 * by length(); current text of 10 characters and new text "ab中" (width 4) gets 6 spaces
	 * appended.
	 */
	@Override
	public boolean replaceBookmark(String bookmark, String text) {
		ActiveXComponent rangeItem = isBookmarkExist(bookmark);
		if (rangeItem != null) {
			ActiveXComponent range = rangeItem.invokeGetComponent("Range");
			String str = range.getProperty("Text").getString();
			int len = str == null ? 0 : str.length();
			if (text != null) {
				int length = len - this.length(text);
				if (length > 0) {
					text = text.concat(this.blank(length));
				}
				// Windows line breaks are removed outright, joining those lines, and each
				// remaining bare newline gets 60 spaces before it; "a\nb" becomes "a", 60 spaces,
				// then "\nb".
				text = text.replaceAll("\r\n", "").replaceAll("\n",
						blank(60) + "\n");
			}
			range.setProperty("Text", new Variant(text));
			return true;
		}
		return false;
	}

	/**
	 * Display width in half-width units: characters in the CJK range U+4E00..U+9FA5 count 2 and
	 * all others 1, so "ab中" gives 4; null or empty gives 0.
	 */
	private int length(String str) {
		if (StringUtils.isEmpty(str)) {
			return 0;
		}
		int len = 0;
		int start = 0x4e00;
		int end = 0x9fa5;
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (c >= start && c <= end) {
				len += 2;
			} else {
				len += 1;
			}
		}
		return len;
	}
	
	/**
	 * Builds a string of len spaces; the callers here pass only positive counts.
	 */
	private String blank(int len) {
		char[] ch = new char[len];
		for (int i = 0; i < ch.length; i++) {
			ch[i] = ' ';
		}
		return new String(ch);
	}
	
	/**
	 * The order of checks matters because most tests use contains: a name such as X_SIGNATURE1 is
	 * handled by the _SIGNATURE branch, and a radio or checkbox name carrying a _REPEAT suffix
	 * goes to the radio or checkbox handler, which strips that suffix itself. Names with no token
	 * are plain fields whose JSON value under the full bookmark name replaces the bookmark.
	 */
	public void adaptReplace(String mark, JSONObject curLevelJson) {
		if (mark.contains(BookmarkIndicator._RADIO_.name())) {
			adaptRadio(mark, curLevelJson);
		} else if (mark.contains(BookmarkIndicator._CHECK_.name())) {
			adaptCheck(mark, curLevelJson);
		}  else if (mark.contains(BookmarkIndicator._REPEAT.name())) {
			adaptRepeat(mark, curLevelJson);
		} else if (mark.contains(BookmarkIndicator._DATE.name())) {
			adaptDate(mark, curLevelJson);
		} else if (mark.contains(BookmarkIndicator._IMAGE.name())) {
			// 处理图片
			adaptImage(mark, curLevelJson);
		} else if (mark.contains(BookmarkIndicator._SIGNATURE.name())) {
			//修复权限配置图片误识别
			Pattern p = Pattern.compile("^[A-Za-z0-9_]+_SIGNATURE[A-Za-z0-9_]*$");
			// The signature handler runs only when the whole name is letters, digits and
			// underscores with at least one character before _SIGNATURE; other names containing
			// the token are left untouched.
			Matcher matcher = p.matcher(mark);
			if(matcher.matches()) {
				adaptSignIcon(mark, curLevelJson);
			}
		} else if (mark.contains(BookmarkIndicator._TABLE_.name())) {
			// 处理普通表格
			adaptTable(mark, curLevelJson);
		} else if (mark.contains(BookmarkIndicator._NESTTABLE_.name())) {
			// 处理表格嵌套
			adaptNestTable(mark, curLevelJson);
		} else if (mark.contains(BookmarkIndicator._MODULE.name())) {
			// 处理模块
			adaptDynaModule(mark, curLevelJson);
		} else if (mark.contains(BookmarkIndicator._ARRAY.name())) {
			// 处理文本中存在多个子项
			adaptArrayValue(mark, curLevelJson);
		} else if (mark.contains(BookmarkIndicator._MONEY.name())) {
			adaptMoneyValue(mark, curLevelJson);
		} else if (mark.startsWith(BookmarkIndicator.YMD_.name()) ||
				mark.startsWith(BookmarkIndicator.CHINESE_.name())){
			dateFormatter(mark, curLevelJson);
		} else if (mark.contains(BookmarkIndicator._GGDMZ_.name())) {
			adaptGgdmz(mark, curLevelJson);
		} else {
			// optString yields an empty string for a missing key, so missing fields leave the
			// template text in place.
			String value = curLevelJson.optString(mark);
			if (StringUtils.isNotEmpty(value)) {//若值为空则不替换书签
				replaceBookmark(mark, value);
			}
		}
	}
	
	/**
	 * 处理单选按钮
	 * @param name
	 * @param curLevelJson
	 */
	private void adaptRadio(String name, JSONObject curLevelJson) {
		// For GGXX_RADIO_1 the key is GGXX and the option value is 1; the box is checked only when
		// the JSON value under GGXX equals that option exactly.
		String key = name.split(BookmarkIndicator._RADIO_.name())[0];
		// name结构: GGXX_RADIO_0_xxx
		String defindValue = name.split(BookmarkIndicator._RADIO_.name())[1];
		// A suffix such as _REPEAT2 lets one option appear at several bookmarks, since Word
		// bookmark names must be unique; 1_REPEAT2 is reduced to 1.
		defindValue = wipeRepeatSuffix(defindValue);
		String value = curLevelJson.optString(key, "");
		boolean isChecked = StringUtils.isNotEmpty(value)
				&& defindValue.equals(value);
		insertCheckBoxAtBookmark(name, isChecked);
	}
	
	/**
	 * For FIELD_GGDMZ_TYPE, FIELD is the JSON key and TYPE the code type. Each comma-separated
	 * code is looked up through the common-code service and the DMMC names are joined with commas;
	 * codes with no entry are dropped, and the bookmark is left unchanged if none resolve.
	 */
	private void adaptGgdmz(String mark, JSONObject curLevelJson) {
		String[] key = mark.split(BookmarkIndicator._GGDMZ_.name());
		// Requires exactly two parts; String.split drops a trailing empty part, so a name ending
		// in _GGDMZ_ also returns here.
		if(key.length != 2) {
			return;
		}
		String codeValue = curLevelJson.optString(key[0]);//支持多选
		if(StringUtils.isEmpty(codeValue)) {
			return;
		}
		ICommonCodeService commonCodeService = (ICommonCodeService) Toolkit
				.getSpringBean(CommonCodeServiceImpl.class);
		List<String> codeValueList = Arrays.asList(codeValue.split(","));
		StringBuilder result = new StringBuilder();
		for(String code : codeValueList) {
			Map<String, Object> map = commonCodeService.getCommonCodeByCode(
					key[1], code);
			if(CollectionUtils.isNotEmpty(map)) {
				if(result.length() > 0) {
					result.append(',');
				}
				result.append(MapUtils.getString(map, "DMMC"));
			}
		}
		if(result.length() > 0) {
			replaceBookmark(mark, result.toString());
		}
	}
	
	/**
	 * 处理多选按钮
	 * 
	 * @param name
	 * @param curLevelJson
	 */
	private void adaptCheck(String name, JSONObject curLevelJson) {
		// A bookmark such as GGXX_CHECK_2 is checked when 2 is one of the comma-separated values
		// under GGXX, so "0,2" checks it and "0,12" does not.
		String key = name.split(BookmarkIndicator._CHECK_.name())[0];
		// name结构: GGXX_CHECK_0_xxx
		String defineValue = name.split(BookmarkIndicator._CHECK_.name())[1];
		defineValue = wipeRepeatSuffix(defineValue);
		String values = curLevelJson.optString(key, "");
		boolean isChecked = false;
		if (StringUtils.isNotEmpty(values)) {// xxx,xxx,xxx
			List<String> splitValues = Arrays.asList(values.split(","));
			isChecked = splitValues.contains(defineValue);
		}
		insertCheckBoxAtBookmark(name, isChecked);
	}

	/**
	 * 处理日期
	 * 
	 * @param name
	 *            日期格式书签，例如： GGXX_DATE_YMD_ZFSJ
	 * @param curLevelJson
	 */
	private void adaptDate(String name, JSONObject curLevelJson) {
		// For GGXX_DATE_YMD_ZFSJ the key is GGXX and the flag is _YMD_ZFSJ; the flag's letters
		// choose which part of the parsed date is written.
		String key = name.split(BookmarkIndicator._DATE.name())[0];
		String dateStr = curLevelJson.optString(key, "");
		if (StringUtils.isEmpty(dateStr)) {
			return;
		}
		Date date = DateUtils.parseDate(dateStr);
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		String flag = name.split(BookmarkIndicator._DATE.name())[1];
		// _YMD must be tested before _Y, which it starts with. Parts are not zero-padded, and
		// Calendar.MONTH is zero-based, so month index 2 is written as 3.
		if (flag.startsWith("_YMD")) {// 年月日
			replaceBookmark(name, c.get(Calendar.YEAR) + "-"
					+ (c.get(Calendar.MONTH) + 1) + "-"
					+ c.get(Calendar.DAY_OF_MONTH));
		} else if (flag.startsWith("_Y")) {// 年
			replaceBookmark(name, c.get(Calendar.YEAR) + "");
		} else if (flag.startsWith("_M")) {// 月
			replaceBookmark(name, (c.get(Calendar.MONTH) + 1) + "");
		} else if (flag.startsWith("_D")) {// 日
			replaceBookmark(name, c.get(Calendar.DAY_OF_MONTH) + "");
		} else if (flag.startsWith("_H")) {// 时
			replaceBookmark(name, c.get(Calendar.HOUR_OF_DAY) + "");
		} else if (flag.startsWith("_F")) {// 分
			replaceBookmark(name, c.get(Calendar.MINUTE) + "");
		}
	}
	/**
	 * 普通重复值
	 * @param name
	 * @param curLevelJson
	 */
	private void adaptRepeat(String name, JSONObject curLevelJson) {
		// Everything from _REPEAT on is cut off to find the key, so X_REPEAT1 and X_REPEAT2 both
		// show the value of X.
		String key = name.split(BookmarkIndicator._REPEAT.name())[0];
		String value = curLevelJson.optString(key, "");
		if(StringUtils.isEmpty(value)) {
			return;
		}
		replaceBookmark(name, value);
	}
	/**
	 * 处理图片
	 * 
	 * @param name
	 * @param curLevelJson
	 */
	private void adaptImage(String name, JSONObject curLevelJson) {
		String[] arr = name.split(BookmarkIndicator._IMAGE.name());
		String key = arr[0];
		String value = curLevelJson.optString(key, "");
		if(StringUtils.isEmpty(value)){
			return;
		}
		String imagePath = value;
		// A value with no colon that does not already start with the web root is taken as relative
		// to the web root; any colon, such as after a drive letter, marks it as absolute.
		if(!value.contains(":") && !value.startsWith(getWebRootPath())) {//相对路径
			imagePath = getWebRootPath() + "/" + value;
		}
		File img = new File(imagePath );//value图片相对路径或者绝对路径
		if (img.exists()) {
			moveCursorToBookmark(name);
			// A name ending in _IMAGE inserts the file without explicit size; otherwise the text
			// after the token gives width and height, so LOGO_IMAGE_200_300 inserts at 200 by 300.
			if (name.endsWith(BookmarkIndicator._IMAGE.name())) {
				// 插入默认大小
				manager.insertImage(img.getAbsolutePath());
			} else {
				// 书签形如 xxx_IMAGE_200_300 时按指定宽高插入
				String dimen = name
						.split(BookmarkIndicator._IMAGE.name())[1].substring(1); // 200_300
				// Missing or non-numeric sizes are logged and no image is inserted for that
				// bookmark.
				try {
					int w = Integer.parseInt(dimen.split("_")[0]);
					int h = Integer.parseInt(dimen.split("_")[1]);
					// 插入图片
					manager.insertImage(imagePath, w, h);
				} catch (Exception e) {// 捕获图片大小不能转换为数字时转换异常处理
					LoggerUtil.error(getClass(), e.getMessage());
				}

			}
		}
	}

	/**
	 * 替换签章(多个) 客户端处理数据库字段s1,s2,s3,...相应转换为base64字符串 多个签章根据","分隔
	 * @param name 书签 GGXX_SIGNATURE_0_0
	 * @param curLevelJson
	 */
	private void adaptSignIcon(String name, JSONObject curLevelJson) {
		// For _SIGNATURE1 names the value holds comma-separated user IDs that are swapped for
		// their stored signatures; if none resolve, the map is reloaded once and the lookup
		// repeated, so signatures added after construction are found.
		String key = name.split(BookmarkIndicator._SIGNATURE.name())[0];
		String iconBase64Str = curLevelJson.optString(key, "");
		if(name.contains(BookmarkIndicator._SIGNATURE1.name())) {//按照用户ID从后台读取的签章信息
			if(CollectionUtils.isEmpty(userSignatureMap)) {
				loadUserSignature();
			}
			iconBase64Str = getYhqm(iconBase64Str);
			if(StringUtils.isEmpty(iconBase64Str)) {//防止管理后台用户签名有变化
				loadUserSignature();
				iconBase64Str = getYhqm(curLevelJson.optString(key, ""));
			}
		}
		if (StringUtils.isNotEmpty(iconBase64Str)) {
			// 表示有多个签章图片
			String[] base64s = iconBase64Str.split(",");
			// Each non-empty item is written to its own temporary PNG in cacheDir and inserted at
			// the bookmark separately; items that yield no file are skipped.
			for (int i = 0; i < base64s.length; i++) {
				if (StringUtils.isNotEmpty(base64s[i])) {
					String filePath = this.cacheDir + "/"
							+ UUID.randomUUID().toString() + ".png";
					File tempImage = new File(filePath);
					FileUtil.base64ToImage(base64s[i], filePath);
					if (tempImage.exists()) {
						// The size comes from the last two underscore-separated parts when both
						// are digits, so GGXX_SIGNATURE_80_40 gives a target of 80 by 40;
						// otherwise the target is 30 by 30. Either target goes with the image's
						// measured size to calculateTargetDimen.
						String[] parts = name.split("_");
						String lastStr = parts[parts.length-1];
						String preLastStr = parts[parts.length-2];
						int[] dimens = null;
						
						String numRegex = "^[0-9]+$";
						if(lastStr.matches(numRegex) && preLastStr.matches(numRegex)) {//名称含图片定义
							dimens = new int[2];
							dimens[0] = Integer.parseInt(preLastStr);
							dimens[1] = Integer.parseInt(lastStr);
							int[] pDimen = ImageUtils.getPictureDimension(filePath);//实际大小
							dimens = ImageUtils.calculateTargetDimen(
									pDimen[0], pDimen[1], dimens[0], dimens[1]);
						} else {//书签无图片定义
							dimens = new int[2];
							dimens[0] = 30;
							dimens[1] = 30;
							int[] pDimen = ImageUtils.getPictureDimension(filePath);//实际大小
							dimens = ImageUtils.calculateTargetDimen(
									pDimen[0], pDimen[1], dimens[0], dimens[1]);
						}
						
						// Names containing _HEAD_ go into the page header; all others go into the
						// footer.
						if(name.contains("_HEAD_")) {
							manager.insertPictureAtHeader(name, filePath, dimens);
						} else {
							manager.insertPictureAtFooter(name, filePath, dimens);
						}
						tempImage.delete();
					}
					
					tempImage.delete();
				}
			}
		}
	}
	
	/**
	 * Turns comma-separated user IDs into their signatures, skipping empty IDs and IDs without
	 * one, and joins the rest with commas; "u1,,u2" with no entry for u2 yields u1's signature
	 * alone. Null or empty input gives an empty string.
	 */
	private String getYhqm(String yhids){
		if(StringUtils.isNotEmpty(yhids)) {
			StringBuilder sbd = new StringBuilder();
			String[] yhid = yhids.split(",");
			for(String s : yhid) {
				if(StringUtils.isEmpty(s)) {
					continue;
				} else {
					String signature = userSignatureMap.get(s);
					if(StringUtils.isNotEmpty(signature)) {
						if(sbd.length()>0) {
							sbd.append(',');
						}
						sbd.append(signature);
					}
					
				}
			}
			return sbd.toString();
		}
		return "";
	}

	/**
	 * 普通表格
	 * 
	 * @param name
	 * @param curLevelJson
	 */
	private void adaptTable(String name, JSONObject curLevelJson) {

		// For GGXX_TABLE_1 the child array is GGXX and 1 is the 1-based document table index; a
		// non-numeric index throws here, outside the try block.
		String childTableName = name.split(BookmarkIndicator._TABLE_.name())[0];// GGXX_TABLE_0
		int tableIndex = Integer.valueOf(name.split(BookmarkIndicator._TABLE_
				.name())[1]);
		// The array is looked up under the name as written, then in lower case.
		JSONArray childData = curLevelJson.optJSONArray(childTableName);
		if (childData == null) {
			childData = curLevelJson.optJSONArray(childTableName.toLowerCase());
		}
		try {
			// 表格从1开始 (参数为表格索引,从1开始)
			ActiveXComponent table = manager.findTable(null, tableIndex);
			// 获取子表第二行,作为展开行原模板行,替换之后,重新插入
			String[] colKeyConfig = manager.getTableRow(table, 2);
			// Row 2 is the template row whose cells hold field names. For n records, n-1 rows are
			// added at row 2 and the records are written into rows 2 to n+1 by those keys, so 3
			// records fill rows 2, 3 and 4; columns with an empty template cell are not written.
			if (childData != null && childData.size() > 0) {
				// 子表预添加行,便于匹配 【第一行作为子表模板行 不用插入】
				for (int i = 0; i < childData.size() - 1; i++) {
					manager.addRow(table, 2);
				}
				int rowIndex = 2;
				for (int i = 0; i < childData.size(); i++) {
					JSONObject singleRecord = childData.optJSONObject(i);
					for (int j = 1; j <= colKeyConfig.length; j++) {
						String key = colKeyConfig[j - 1]; // 列对应的字段
						if (StringUtils.isNotEmpty(key)) {
							String value = singleRecord.optString(key, "");
							manager.putTextIntoCell(tableIndex, rowIndex + i,
									j, value);
						}

					}
				}
			} else {// 无明细记录时 写空行
				// With no records the template row is blanked so the field names do not print.
				for (int j = 1; j <= colKeyConfig.length; j++) {
					manager.putTextIntoCell(tableIndex, 2, j, "");
				}
			}
		} catch (Exception e) {
			LoggerUtil.error(getClass(), e.getMessage());
		}
	}

	/**
	 * 表格嵌套
	 * 
	 * @param name
	 * @param curLevelJson
	 */
	private void adaptNestTable(String name, JSONObject curLevelJson) {
		// For GGXX_NESTTABLE_0_1_2_0 the four zero-based numbers become outer table 1, row 2,
		// column 3 and nested table 1, all 1-based; the _HX_ form reads the same numbers after
		// _NESTTABLE_HX_. Fewer than four numbers throws before the try block.
		String childTableName = name.split(BookmarkIndicator._NESTTABLE_.name())[0];
		boolean isTransverse = name.contains(BookmarkIndicator._NESTTABLE_HX_.name()); //是否横向动态子表
		String indexConfig = isTransverse ? name.split(BookmarkIndicator._NESTTABLE_HX_.name())[1]
				: name.split(BookmarkIndicator._NESTTABLE_.name())[1];
		// 外包表格索引
		int outTableIndex = Integer.valueOf(indexConfig.split("_")[0]) + 1;
		// 外包表格行索引
		int nestRowIndex = Integer.valueOf(indexConfig.split("_")[1]) + 1;
		// 外包表格列索引
		int nestColIndex = Integer.valueOf(indexConfig.split("_")[2]) + 1;
		// 嵌套表格索引
		int nestTableIndex = Integer.valueOf(indexConfig.split("_")[3]) + 1;
		JSONArray childData = curLevelJson.optJSONArray(childTableName);
		if (childData == null) {
			childData = curLevelJson.optJSONArray(childTableName.toLowerCase());
		}
		// 嵌套表包含两行,第一行为表头 [如果是横向展开表头使用列定义]
		if (childData == null || childData.isEmpty()) {
			return;
		}

		try {
			ActiveXComponent table = manager.findNestedTable(outTableIndex,
					nestRowIndex, nestColIndex, nestTableIndex);
			// A vertical table keeps its header in row 1 and uses row 2 as the template row; a
			// horizontal (_HX_) table uses row 1.
			int index = isTransverse ? 1 : 2;
			String[] colKeyConfig = manager.getTableRow(table, index);
			if (childData != null && childData.size() > 0) {
				for (int i = 0; i < childData.size() - 1; i++) {
					manager.addRow(table, index);
				}
				int rowIndex = index;
				for (int i = 0; i < childData.size(); i++) {//子表
					JSONObject singleRecord = childData.optJSONObject(i);
					for (int j = 1; j <= colKeyConfig.length; j++) {//列
						String key = colKeyConfig[j - 1]; // 列对应的字段
						// In horizontal mode a cell key ending in _CHILD names a record field, so
						// AMT_CHILD reads AMT; any other non-empty cell text is written back
						// unchanged as a label.
						if(isTransverse) {//横向展开
							if(StringUtils.isNotEmpty(key)
									&& key.endsWith(BookmarkIndicator._CHILD.name())) {
								String value = singleRecord.optString(
										key.split(BookmarkIndicator._CHILD.name())[0], ""); 
								manager.putTextIntoCell(outTableIndex, nestRowIndex,
										nestColIndex, nestTableIndex, rowIndex + i, j, value);
							}  else if(StringUtils.isNotEmpty(key)) {//纯文本
								manager.putTextIntoCell(outTableIndex, nestRowIndex,
										nestColIndex, nestTableIndex, rowIndex + i, j, key);
							}
						} else {
							if(StringUtils.isNotEmpty(key)) {
								String value = singleRecord.optString(key, "");
								manager.putTextIntoCell(outTableIndex, nestRowIndex,
										nestColIndex, nestTableIndex, rowIndex + i, j, value);
							}
						}
						
					}
				}
			} else {// 无明细记录时 写空行
				for (int j = 1; j <= colKeyConfig.length; j++) {
					manager.putTextIntoCell(outTableIndex, nestRowIndex,
							nestColIndex, nestTableIndex, index, j, "");
				}
			}
		} catch (Exception e) {
			LoggerUtil.error(getClass(), e.getMessage());
		}
	}

	/**
	 * 动态子模块
	 * 
	 * @param name
	 * @param curLevelJson
	 */
	private void adaptDynaModule(String name, JSONObject curLevelJson) {
		// The bookmark name without _MODULE names both the data array and the child template, so
		// GGXX_MODULE uses array GGXX and template GGXX.doc under templateDir.
		String childTableName = name.split(BookmarkIndicator._MODULE.name())[0];
		String templateName = name.replace(BookmarkIndicator._MODULE.name(),
				"");
		String modulePath = templateDir + templateName + ".doc";
		JSONArray dynaModuleDatas = curLevelJson.optJSONArray(childTableName);
		if (dynaModuleDatas == null) { // 未找到时尝试小写的表名称
			dynaModuleDatas = curLevelJson.optJSONArray(childTableName.toLowerCase());
		}
		// Missing or empty data leaves the bookmark untouched; a missing template file with data
		// present throws PlatformException.
		if (dynaModuleDatas == null || dynaModuleDatas.size() <= 0) {
			return;
		}
		String childTemplatePath = templateDir + "/" + templateName + ".doc";
		File templateFile = new File(childTemplatePath);
		if (!templateFile.exists()) {
			throw new PlatformException("未配置打印模板，路径" + modulePath);
		}
		String tempPath = cacheDir + UUID.randomUUID().toString() + ".doc";
		// Records are handled from last to first, and each filled copy is inserted at the same
		// bookmark. PXH is set to the 1-based record number so the child template can show a
		// sequence number.
		for (int i = dynaModuleDatas.size() - 1; i >= 0; i--) {
			FileUtils.copyFile(childTemplatePath, tempPath);
			JSONObject childJson = dynaModuleDatas.optJSONObject(i);
			// 输出序号，从1开始
			childJson.put("PXH", i + 1);
			// The copy is opened through the shared manager, so the second processor's bookmark
			// reads and writes act on it, and it is closed before insertAnotherDocumentAtBookmark
			// inserts it at this processor's bookmark. The child's bookmarks go through
			// adaptReplace, so modules can nest.
			manager.increaseOpenDocument(tempPath);
			BookmarkProcessorImpl temp = new BookmarkProcessorImpl(manager,
					templateDir, cacheDir);
			List<String> bookmarks = temp.fetchAllBookmark();
			for (String mark : bookmarks) {
				temp.adaptReplace(mark, childJson);
			}
			manager.closeDocument();
			// 合并子文档
			insertAnotherDocumentAtBookmark(name, tempPath);
			// One temporary path serves every record, and the copy is deleted after each
			// insertion.
			new File(tempPath).delete();
		}
	}

	/**
	 * 值中包含多项
	 * 
	 * @param name
	 *            FLGX_ARRAY_0_0
	 * @param curLevelJson
	 */
	private void adaptArrayValue(String name, JSONObject curLevelJson) {
		// For FLGX_ARRAY_0_1 the field is FLGX, separator code 0 selects a comma and index 1 is
		// zero-based, so the value "a,b,c" shows b. Names without exactly two numbers, an unknown
		// code or an index past the end leave the bookmark untouched.
		String[] splittedConfig = name.split(BookmarkIndicator._ARRAY.name());
		String field = name.split(BookmarkIndicator._ARRAY.name())[0];
		String splitAndIndex = splittedConfig.length == 1 ? "" : splittedConfig[1];
		if (StringUtils.isNotEmpty(splitAndIndex)) {
			// 去掉开头的"_"
			if(splitAndIndex.startsWith("_")) {
				splitAndIndex = splitAndIndex.substring(1);
			}
			//定义形如 1_2
			Pattern p = Pattern.compile("^[0-9]+_[0-9]+$");
		    if(!p.matcher(splitAndIndex).matches()){
		        return;
		    }
			String splitCode = splitAndIndex.split("_")[0];
			String splitSign = SplitSign.getSplitByCode(splitCode);
			if(StringUtils.isEmpty(splitSign)) {
				return;
			}
			int index = Integer.parseInt(splitAndIndex.split("_")[1]);
			String value = curLevelJson.optString(field);
			if (StringUtils.isNotEmpty(value)) {
				// split treats the separator as a regular expression; comma, colon and semicolon
				// have no special meaning there.
				String[] vs = value.split(splitSign);
				if (index < vs.length) {
					String v = vs[index];
					replaceBookmark(name, v);
				}
			}
		}

	}

	/**
	 * Minus signs, thousands separators and the fractional part are dropped before conversion, so
	 * "-1,234.56" is passed as 1234; any other non-digit character makes Long.parseLong throw, and
	 * that exception is not caught here.
	 */
	private void adaptMoneyValue(String name, JSONObject curLevelJson) {
		String field = name.split(BookmarkIndicator._MONEY.name())[0];
		String value = curLevelJson.optString(field);
		if(StringUtils.isNotEmpty(value)) {
			value = value.replaceAll("-", "")
					.replaceAll(",", "").split("\\.")[0];
			replaceBookmark(name, ValueConvertor.uppercaseMoney(Long
					.parseLong(value)));
		}
	}

	/**
	 * 获取自定义日期格式字段
	 * 
	 * @param name
	 *            YMD_ZFSJ
	 * @param curLevelJson
	 */
	private void dateFormatter(String name, JSONObject curLevelJson) {
		// For YMD_ZFSJ the first matching prefix is YMD_, the field is ZFSJ, and its value, which
		// must be in yyyy-MM-dd HH:mm:ss form, is reformatted as yyyy-MM-dd. A value that fails to
		// parse is logged and the bookmark is left unchanged.
		DatePattern[] patterns = DatePattern.values();
		
		SimpleDateFormat commonfmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			for (DatePattern p : patterns) {
				if (name.startsWith(p.name())) {
					String dateStr = curLevelJson.optString(name.split(p.name())[1],"");
					if (StringUtils.isNotEmpty(dateStr)) {
						SimpleDateFormat sdf = new SimpleDateFormat(p.get());
						replaceBookmark(name, sdf.format(commonfmt.parse(dateStr)));
					}
					break;
				}
			}
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), e.getMessage());
		}
	}
	
	/**
	 * 去掉value中重复标识
	 * @return
	 */
	private String wipeRepeatSuffix(String value) {
		// Cuts at _REPEAT, so 1_REPEAT2 becomes 1; null or empty input is returned as it is.
		if(StringUtils.isNotEmpty(value)) {
			value = value.split(BookmarkIndicator._REPEAT.name())[0];
		}
		return value;
	}
	
	/**
	 * Two directories above the classpath root, as a path string; adaptImage resolves relative
	 * image values against it.
	 */
	private String getWebRootPath() {
		return getClass().getResource("/").getPath()
				+"../../";
	}

}
