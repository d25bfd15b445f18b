/* Stand-in for the dynamic-service contract of a data provider written in Java. */
package com.fenrito.dynamicservice.datasource.provider;

import com.fenrito.dynamicservice.exceptions.ProviderException;

import java.util.Map;

public interface IJavaDataProvider {

	/** The rows the service of that code answers for the parameters. */
	Object getData(Map<String, Object> params, String serviceCode) throws ProviderException;
}
