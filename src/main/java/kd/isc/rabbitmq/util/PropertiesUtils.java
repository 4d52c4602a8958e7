/*
 * Loads the classpath properties file at PROP_PATH into a new Properties object on every call.
 * When the file defines mq.debug.queue.tag, it also copies that value into the JVM system
 * properties, where System.getProperty can read it.
 */
package kd.isc.rabbitmq.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

import org.apache.log4j.Logger;

public class PropertiesUtils {
	
	private static Logger log = Logger.getLogger(PropertiesUtils.class.getName());

	private static final String PROP_PATH = "/kd/isc/rabbitmq/config.properties";
	
	
	/**
	 * Synchronized on the class, so concurrent loads and the system property write run one at a
	 * time.
	 */
	public static  synchronized Properties loadProperties(){
		Properties properties = new Properties();
		BufferedReader reader = null;
		try {
			InputStream in = PropertiesUtils.class.getResourceAsStream(PROP_PATH);
			reader = new BufferedReader(new InputStreamReader(in));
			properties.load(reader);
			Object defaultTag = properties.get("mq.debug.queue.tag");
			if(defaultTag != null){
				// Overwrites any existing system property of the same name; if the key is absent,
				// system properties are left untouched.
				System.setProperty("mq.debug.queue.tag", defaultTag.toString());
			}
		} catch (IOException e) {
			log.error("the path:"+PROP_PATH+" properties file read failed.");
			throw new RuntimeException(e.getMessage());
		}finally{
			if(reader != null){
				try {
					reader.close();
				} catch (IOException e) {
					log.error(e.getMessage());
				}
			}
		}
		return properties;
	}
	
	public static void main(String[] args) {
		Properties p = loadProperties();
		System.out.println(p);
	}

}
