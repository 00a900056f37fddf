/*
 * JNDI object factory that rebuilds a data source from a Reference carrying a class entry and a
 * url entry, returning a plain or pooled data source for that url.
 */
package cdata.jdbc.googleadsmanager;

import TelraRia.JdbcExceptions;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

/**
 * @hidden
 */
public class GoogleAdsManagerDataSourceObjectFactory implements ObjectFactory {
	
	public static final String DATA_SOURCE = GoogleAdsManagerDataSource.class.getName();
	public static final String POOLED_DATA_SOURCE = GoogleAdsManagerConnectionPoolDataSource.class.getName();
	
	@Override
	public Object getObjectInstance(Object ref, Name name, Context nameCtx, Hashtable<?, ?> env) throws Exception {
		// Any object that is not a Reference fails here with a ClassCastException.
		Reference reference = (Reference) ref;
		RefAddr classAddr = reference.get(GoogleAdsManagerDataSource.REF_NAME_CLASS);
		if (null == classAddr || null == classAddr.getContent()) {
			throw JdbcExceptions.error("Invalid class name of the DataSource Reference.");
		}
		
		RefAddr urlAddr = reference.get(GoogleAdsManagerDataSource.REF_NAME_URL);
		// An empty url is rejected just like a missing one.
		if (null == urlAddr || null == urlAddr.getContent() || ((String)urlAddr.getContent()).length() == 0) {
			throw JdbcExceptions.error("Invalid url connection string of DataSource Reference.");
		}
		
		String className = (String) classAddr.getContent();
		// Class names must match exactly; a subclass name falls through to the final error.
		if (DATA_SOURCE.equals(className)) {
			return new GoogleAdsManagerDataSource((String) urlAddr.getContent());
		}
		
		if (POOLED_DATA_SOURCE.equals(className)) {
			return new GoogleAdsManagerConnectionPoolDataSource((String) urlAddr.getContent());
		}
		
		throw JdbcExceptions.error("Invalid GoogleAdsManagerDataSource Reference.");
	}

}
