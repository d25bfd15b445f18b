/*
 * Stand-in for the platform's Toolkit: settings from config.properties, ids, the Spring beans of
 * the running context, the current request and the stand-in signed-in user.
 */
package com.fenrito.platform.common.utils;

import com.fenrito.platform.rms.user.mode.UserVO;
import com.fenrito.platform.v3.util.helper.IDGenerator;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Component
public class Toolkit implements ApplicationContextAware {
	private static final Properties CONFIG = new Properties();
	private static ApplicationContext context;

	static {
		InputStream in = Toolkit.class.getResourceAsStream("/config.properties");
		try {
			CONFIG.load(new java.io.InputStreamReader(in, "UTF-8"));
		} catch (IOException e) {
			throw new IllegalStateException("config.properties", e);
		}
	}

	public void setApplicationContext(ApplicationContext applicationContext) {
		context = applicationContext;
	}

	public static String getConfigValue(String key) {
		return getConfigValue(key, null);
	}

	public static String getConfigValue(String key, String defaultValue) {
		return System.getProperty(key, CONFIG.getProperty(key, defaultValue));
	}

	public static String getID() {
		return IDGenerator.getID();
	}

	public static String getUUID() {
		return UUID.randomUUID().toString();
	}

	public static Object getSpringBean(String name) {
		return context.getBean(name);
	}

	public static Object getSpringBean(Class<?> type) {
		return context.getBean(type);
	}

	public static <T> T getBean(String name, Class<T> type) {
		return context.getBean(name, type);
	}

	/** The names of the configured data sources. */
	public static List<String> getDataSources() {
		return Arrays.asList(getConfigValue("jdbc.datasources").split(","));
	}

	public static HttpServletRequest getRequest() {
		return ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest();
	}

	/** The stand-in for the sign-in service: the user named in config.properties. */
	public static UserVO getCurrUser() {
		UserVO user = new UserVO();
		user.setId(getConfigValue("user.id"));
		user.setYhid(getConfigValue("user.yhid"));
		user.setYhmc(getConfigValue("user.yhmc"));
		user.setOrgid(getConfigValue("user.orgid"));
		user.setBmbh(getConfigValue("user.bmbh"));
		user.setBmmc(getConfigValue("user.bmmc"));
		return user;
	}
}
