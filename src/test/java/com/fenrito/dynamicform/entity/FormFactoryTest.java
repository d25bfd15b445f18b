/*
 * Exercises the ElementFactory and FormFactory singletons against template rows that TemplateRows
 * inserts before each test and deletes after it. The tests cover loading a template with its
 * elements at start-up, initialising the classes with no data source, repeating a first load that
 * failed once the database answers again, lookups made while a reload runs, and values that
 * contain quotes. Most tests call ElementFactory reload first, so that the cached elements include
 * the freshly inserted rows.
 */
package com.fenrito.dynamicform.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fenrito.dynamicform.ModuleTest;
import com.fenrito.dynamicform.TemplateRows;
import com.fenrito.dynamicform.helper.FormFactoryInit;
import com.fenrito.platform.v3.util.exception.PlatformException;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

public class FormFactoryTest extends ModuleTest {
	@Autowired
	private FormFactoryInit formFactoryInit;
	private TemplateRows rows;

	@Before
	public void insertTemplate() {
		// Fresh rows for every test; rows.mbbh, rows.id, rows.text and rows.group are the ids that
		// are later passed to the factories.
		rows = new TemplateRows(jdbc).insert();
	}

	@After
	public void deleteTemplate() {
		rows.delete();
	}

	@Test
	public void startUpLoadsTheTemplateWithItsElements() {
		// The element cache is refreshed first, then the context-refresh listener is fired by
		// hand, as the container would fire it at start-up.
		ElementFactory.getInstance().reload();
		formFactoryInit.onApplicationEvent(new ContextRefreshedEvent(context));

		Form form = FormFactory.getInstance().getForm(rows.mbbh);
		assertNotNull(form);
		assertEquals("T_TEST_" + rows.id, form.getFormTable());
		// The inserted template has three top-level elements: a text element, a select with two
		// options and a group holding one element.
		assertEquals(3, form.getElements().size());
		Element text = form.getElements().get(0);
		assertEquals(ElementType.TEXT_ELEMENT, text.getElementType());
		assertEquals("NAME", text.getAttributeValue("YSDYZD"));
		assertTrue(text.getElementAttributeValue("YSDYZD").isColumn());
		assertFalse(text.getElementAttributeValue("YSMC").isColumn());
		Element select = form.getElements().get(1);
		assertEquals(2, select.getElementChilds().size());
		assertEquals("Option 1", select.getElementChilds().get(0).getXsz());
		assertTrue(select.getElementChilds().get(0).isDefaultValue());
		// The cast only succeeds if the factory builds the third element as an ElementGroup
		// subtype.
		ElementGroup group = (ElementGroup) form.getElements().get(2);
		assertEquals(1, group.getElements().size());
		assertEquals("NOTE", group.getElements().get(0).getAttributeValue("YSDYZD"));
	}

	@Test
	public void theFactoriesLoadWhileTheDatabaseIsAway() throws Exception {
		// Rebuilds the current class path as URLs so that a separate loader can see the same
		// classes.
		List<URL> classPath = new ArrayList<URL>();
		for (String path : System.getProperty("java.class.path").split(File.pathSeparator)) {
			classPath.add(new File(path).toURI().toURL());
		}
		// a class loader of its own, where no data source has been set up yet
		URLClassLoader away = new URLClassLoader(classPath.toArray(new URL[0]), ClassLoader.getSystemClassLoader().getParent());
		// The loader's parent is the system loader's parent, so these classes are defined anew;
		// initialising them runs their static setup, and the test passes only if neither class
		// throws.
		Class.forName(ElementFactory.class.getName(), true, away);
		Class.forName(FormFactory.class.getName(), true, away);
		away.close();
	}

	@Test
	public void aFirstLoadWhileTheDatabaseIsAwayIsMadeAgainOnceItIsBack() throws Exception {
		// A wrong password makes every new connection fail; the cast assumes the test context uses
		// a DriverManagerDataSource.
		DriverManagerDataSource database = (DriverManagerDataSource) dataSource;
		String password = database.getPassword();
		database.setPassword(password + "-away");
		try {
			for (Class<?> factory : new Class<?>[] { ElementFactory.class, FormFactory.class }) {
				// Clearing the private static instance field forces getInstance to build the
				// factory again, this time against the failing database.
				Field instance = factory.getDeclaredField("instance");
				instance.setAccessible(true);
				instance.set(null, null);
				try {
					// Reflection wraps whatever getInstance throws, so the cause is checked to be
					// a PlatformException.
					factory.getMethod("getInstance").invoke(null);
					fail(factory.getSimpleName() + " loaded without its database");
				} catch (InvocationTargetException e) {
					assertTrue(e.getCause() instanceof PlatformException);
				}
			}
		} finally {
			// Restored in finally so that later tests are not left without a database.
			database.setPassword(password);
		}
		// The failed loads must not leave a broken singleton behind: these calls have to load
		// again and find the inserted rows.
		assertNotNull(ElementFactory.getInstance().getElement(rows.text));
		assertNotNull(FormFactory.getInstance().getForm(rows.mbbh));
	}

	@Test
	public void readersFindTheElementsWhileTheFactoryReloads() throws Exception {
		ElementFactory.getInstance().reload();
		// misses counts lookups that returned null, and reloading is the flag that stops the
		// reader loop.
		final AtomicInteger misses = new AtomicInteger();
		final AtomicBoolean reloading = new AtomicBoolean(true);
		Thread reader = new Thread() {
			public void run() {
				while (reloading.get()) {
					// Both lookups must succeed at every moment, so a reload may never expose an
					// empty or half-filled cache.
					if (ElementFactory.getInstance().getElement(rows.text) == null || ElementFactory.getInstance().getElementGroup(rows.group) == null) {
						misses.incrementAndGet();
					}
				}
			}
		};
		reader.start();
		for (int i = 0; i < 5; i++) {
			ElementFactory.getInstance().reload();
		}
		reloading.set(false);
		// join makes the reader's last increment visible before the count is checked.
		reader.join();
		assertEquals(0, misses.get());
	}

	@Test
	public void boundValuesAreDataNotSql() {
		ElementFactory.getInstance().reload();
		assertTrue(ElementFactory.getInstance().isExitsForm(rows.text));
		// An id with a quoted condition appended must be looked up as an exact value, so it finds
		// nothing.
		assertFalse(ElementFactory.getInstance().isExitsForm(rows.text + "' OR '1'='1"));
	}
}
