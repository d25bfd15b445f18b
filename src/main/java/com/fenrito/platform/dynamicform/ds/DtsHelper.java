/*
 * Moves trees of DtsEntity rows between the database and GZIP-compressed Java serialization
 * streams or files. Export writes the list through GZIP and object streams. Import reads the list
 * back, accepting only whitelisted classes, then writes each row as an insert or an update and
 * recurses into child rows on the same connection. At each list level, rows carrying an MBBH value
 * first delete existing T_YDZF_DTBD_MBZB rows with that MBBH. Without a caller connection, the
 * list import opens its own, commits at the end and rolls back on failure.
 */
package com.fenrito.platform.dynamicform.ds;

import com.fenrito.dynamicform.utils.DynamicFormDBUtils;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.v3.util.CloseUtils;
import com.fenrito.platform.v3.util.dao.DataTable;
import com.fenrito.platform.v3.util.dao.FormBeanDAO;
import com.fenrito.platform.v3.util.dao.JdbcDAO;
import com.fenrito.platform.v3.util.exception.PlatformException;
import com.fenrito.platform.v3.util.helper.NamedQueryHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.beanutils.BasicDynaClass;
import org.apache.commons.beanutils.DynaProperty;
import org.apache.commons.beanutils.LazyDynaClass;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class DtsHelper {
	protected static final Logger LOG = Logger.getLogger(DtsHelper.class);
	/**
	 * Shared DAO used for the table's JNDI lookup, existence checks, inserts and updates.
	 */
	protected static final FormBeanDAO DAO = new DynamicFormDBUtils().getFormBeanDao();

	private DtsHelper() {
	}

	/**
	 * Writes every entity in list and recurses into each sublist with the same conn. An empty list
	 * returns before any connection is opened.
	 */
	public static void importd(Connection conn, List<DtsEntity> list) {
		// Only a connection opened here is committed, rolled back and closed here; a caller's
		// connection is left for the caller to commit.
		boolean hasconnection = conn != null;
		try {
			if (CollectionUtils.isEmpty(list)) {
				return;
			}
			if (!hasconnection) {
				conn = new JdbcDAO().getConnection();
				conn.setAutoCommit(false);
			}
			
			// Collects the distinct MBBH values of this level's rows only; each nested call
			// repeats the delete for its own sublist.
			Set<String> mbbhSet=new HashSet<String>();
			for (DtsEntity entity : list) {
				String mbbh = MapUtils.getString(entity.getEntity(), "MBBH");
				if (StringUtils.isNotEmpty(mbbh)) {
					mbbhSet.add(mbbh);
				}
			}
			if(CollectionUtils.isNotEmpty(mbbhSet)){
				JdbcDAO dao = new JdbcDAO();
				for (String mbbh : mbbhSet) {
					String sql = " DELETE FROM T_YDZF_DTBD_MBZB WHERE MBBH = #MBBH# ";
					NamedQueryHelper helper = new NamedQueryHelper(sql);
					mbbh =StringUtils.isEmpty(mbbh)?"not have mbbh":mbbh;
					helper.bindParameter("MBBH", Types.VARCHAR, mbbh);
					dao.executeSQL(conn,helper);
				}
			}
			
			for (DtsEntity entity : list) {
				DataTable table = DataTable.findDataTable(DAO.getDsJndi(), entity.getTable());
				// A row whose table is not found, or whose key columns are not all filled, is
				// logged and skipped, and its sublist is skipped too.
				if(table == null){
				    LOG.error("从默认的dsJndi["+DAO.getDsJndi()+"]连接中没有找到需要导入的表["+entity.getTable()+"]");
				    continue;
				}else if(!DtsHelper.allKeyHasValue(entity.getEntity(), table)){
					LOG.error("需要导入的数据["+table.getTable()+"]中并未对所有主键字段设置值!");
					continue;
				}
				int result = 0;
				// If the key already exists the row is updated, otherwise inserted; result is true
				// only when exactly one row was affected.
				if (DAO.isExistsByKey(conn, entity.getTable(), entity.getEntity())) {
					result = DAO.update(conn, entity.getTable(), entity.getEntity());
					entity.setProcessType(DtsEntity.UPDATE);
				} else {
					result = DAO.insert(conn, entity.getTable(), entity.getEntity());
					entity.setProcessType(DtsEntity.INSERT);
				}
				entity.setResult(result == 1);
				if (entity.getSublist() != null) {
					DtsHelper.importd(conn, entity.getSublist());
				}
			}
			
			if (!hasconnection) {
				conn.commit();
			}
		} catch (Exception e) {
			if (!hasconnection) {
				JdbcDAO.rollback(conn);
			}
			// After any rollback of a self-opened connection, the failure is rethrown through
			// PlatformException.processException.
			throw PlatformException.processException(e);
		} finally {
			if (!hasconnection) {
				CloseUtils.close(conn);
			}
		}
	}
	/**
	 * Whitelist check for deserialized class names. Each leading "[" marks an array level. For
	 * example, "[[I" strips to "I", which has length 1, so primitive arrays pass, and
	 * "[Ljava.lang.String;" strips to "java.lang.String". Accepted names are java.lang, java.util,
	 * java.math, java.sql, this package, and three commons-beanutils dyna classes.
	 */
	private static boolean isImportClass(String name) {
		String n = name;
		boolean array = false;
		while (n.startsWith("[")) {
			n = n.substring(1);
			array = true;
		}
		if (array) {
			if (n.length() == 1) {
				return true;
			}
			if (n.startsWith("L") && n.endsWith(";")) {
				n = n.substring(1, n.length() - 1);
			}
		}
		return n.startsWith("java.lang.") || n.startsWith("java.util.")
				|| n.startsWith("java.math.") || n.startsWith("java.sql.")
				|| n.startsWith(DtsEntity.class.getPackage().getName() + ".")
				|| n.equals(LazyDynaClass.class.getName())
				|| n.equals(BasicDynaClass.class.getName())
				|| n.equals(DynaProperty.class.getName());
	}
	/**
	 * Returns true only if every key column has a non-null value whose toString is non-empty; a
	 * table with no key columns yields true.
	 */
	private static boolean allKeyHasValue(Map entity,DataTable table){
		boolean flag=true;
		for(DataTable.DataTableColumn key:table.getKeys()){
			flag=flag&&entity.get(key.getName())!=null&&!StringUtils.isEmpty(entity.get(key.getName()).toString());
		}
		return flag;
	}
	/**
	 * <p>从文件中读取需要导入的数据并进入数据库</p>
	 */
	public static void importd(Connection conn, String filePath){
		// Opens the file, delegates to the stream import, and closes the file stream in finally.
		FileInputStream fis=null;
		try{
			fis=new FileInputStream(filePath);
			DtsHelper.importd(conn, fis);
		}catch (Exception e) {
			throw PlatformException.processException(e);
		}finally{
			CloseUtils.close(fis);
		}
	}
	/**
	 * <p>从输入流中读取需要导入的数据并进入数据库</p>
	 * <p>不需要关闭is，该方法会自行关闭is</p>
	 */
	public static List<DtsEntity> importd(Connection conn, InputStream is) {
		GZIPInputStream gis=null;
		ObjectInputStream ois=null;
		try {
			gis=new GZIPInputStream(is);
			// resolveClass is overridden so that any class rejected by isImportClass stops reading
			// with InvalidClassException before that class is loaded.
			ois = new ObjectInputStream(gis) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					if (!isImportClass(desc.getName())) {
						throw new InvalidClassException(desc.getName(), "不允许导入的数据类型");
					}
					return super.resolveClass(desc);
				}
			};
			Object o = ois.readObject();
			// A serialized null returns null without touching the database.
			if(o==null){
				return null;
			}
			List<DtsEntity> list  = (List<DtsEntity>)o;
			DtsHelper.importd(conn, list);
			return list;
		} catch (Exception e) {
			throw PlatformException.processException(e);
		} finally {
			if(ois!=null){
				try{
					gis.close();
				}catch (IOException e) {
					throw new PlatformException("关闭对象输入流发生异常!"+e.getMessage(),e);
				}
			}
			if(gis!=null){
				try{
					gis.close();
				}catch (IOException e) {
					throw new PlatformException("关闭压缩输入流发生异常!"+e.getMessage(),e);
				}
			}
		}
	}

	/**
	 * <p>将需要导出的数据导入到os对象流中</p>
	 */
	public static void export(List<DtsEntity> list, OutputStream os) {
		// A null stream fails at once. An empty list writes nothing, not even a GZIP header.
		if (os == null) {
			throw new NullPointerException("无法将数据存入为null的流中!");
		}
		if (CollectionUtils.isEmpty(list)) {
			return;
		}
		try {
			GZIPOutputStream zos=new GZIPOutputStream(os);
			ObjectOutputStream dos = new ObjectOutputStream(zos);
			dos.writeObject(list);
			dos.flush();
			zos.flush();
			// finish writes the GZIP trailer but leaves os open, so the caller still owns and
			// closes os.
			zos.finish();
		} catch (Exception e) {
			throw PlatformException.processException(e);
		}
	}

	/**
	 * Wraps a single entity in a list because import always reads a List.
	 */
	public static void export(DtsEntity entity, OutputStream os) {
		List<DtsEntity> list = new ArrayList<DtsEntity>();
		list.add(entity);
		DtsHelper.export(list, os);
	}

	public static void export(DtsEntity entity, String path) {
		List<DtsEntity> list = new ArrayList<DtsEntity>();
		list.add(entity);
		DtsHelper.export(list, path);
	}

	public static void export(List<DtsEntity> entitys, String path) {
		FileOutputStream fos = null;
		try {
			File f=new File(path);
			// An existing regular file is deleted and recreated, while an existing directory at
			// path is rejected.
			if(f.exists()){
				if(!f.isFile()){
					throw new PlatformException("已经存在名为["+path+"]的目录，无法生成文件!");
				}else{
					f.delete();
				}
			}
			f.createNewFile();
			fos=new FileOutputStream(f);
			DtsHelper.export(entitys, fos);
		} catch (Exception e) {
			throw PlatformException.processException(e);
		} finally {
			if(fos!=null){
				try{
					fos.close();
				}catch (IOException e) {
					throw new PlatformException("关闭文件输出流发生异常!"+e.getMessage(),e);
				}
			}
		}
	}
}
