/*
 * Base for integration tests that run against the module's own Spring context. It loads both XML
 * configurations as a web application context and injects that context and its DataSource. Before
 * each test it builds a MockMvc over the whole context and a JdbcTemplate for direct row setup and
 * checks.
 */
package com.fenrito.dynamicform;

import javax.sql.DataSource;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

/**
 * The module as it runs: its own XML configuration, against the MariaDB of scripts/start-db.sh.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextConfiguration({ "classpath:applicationContext.xml", "classpath:spring-mvc.xml" })
public abstract class ModuleTest {
	@Autowired
	protected WebApplicationContext context;
	@Autowired
	protected DataSource dataSource;
	protected MockMvc mvc;
	protected JdbcTemplate jdbc;

	@Before
	public void setUpModule() {
		// Built per test after injection; JUnit 4 runs this superclass @Before before a subclass's
		// own, so those can already use mvc and jdbc.
		mvc = MockMvcBuilders.webAppContextSetup(context).build();
		jdbc = new JdbcTemplate(dataSource);
	}
}
