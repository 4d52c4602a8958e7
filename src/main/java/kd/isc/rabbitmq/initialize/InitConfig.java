/*
 * Loads the MQ configuration. It reads the system properties file, then returns the in-memory copy
 * stored by cacheMQConfigInfo or, if there is none, parses the MQ config file by reflectively
 * calling a handler class named in the properties. Both getters reload the properties on every
 * call and share the static sysProperties and mqConfigCache fields. readConfig never fills the
 * cache, so each lookup reparses until cacheMQConfigInfo is called. getConfig also starts a
 * RefreshReadTask thread when a positive refresh interval is configured.
 */
package kd.isc.rabbitmq.initialize;

import java.lang.reflect.Method;
import java.util.Properties;

import kd.isc.rabbitmq.constant.MQConstantEnum;
import kd.isc.rabbitmq.entity.MQConfInfoEntity;
import kd.isc.rabbitmq.thread.RefreshReadTask;
import kd.isc.rabbitmq.util.PropertiesUtils;
import kd.isc.rabbitmq.util.StringUtils;

import org.apache.log4j.Logger;

/**
 * 作用：初始化消费端配置信息.             <br>
 */
public class InitConfig {
	private static Logger log = Logger.getLogger(InitConfig.class.getName());
	
	/**
	 * Set only by cacheMQConfigInfo on its non-IERP branch; while it is null, every getter call
	 * reparses the file.
	 */
	private static MQConfInfoEntity mqConfigCache = null;
	/**
	 * Overwritten on each getter call. readConfig and refreshRead read from it, so it must be
	 * loaded before either runs.
	 */
	private static Properties sysProperties = null;
	
	/**<p>Description: 从配置文件或缓存读取系统只读信息</p>*/
	protected static MQConfInfoEntity getConfig() {
		// 1.读取rabbimtq系统配置文件，路径： /kd/isc/rabbitmq/config.properties
		try {
			// The properties are loaded before the cache check, so sysProperties stays current
			// even when the cached value is returned.
			sysProperties = PropertiesUtils.loadProperties();
		} catch (Exception e) {
			log.error("the path:/kd/isc/rabbitmq/config.properties properties file read failed.");
			throw new RuntimeException("The path:/kd/isc/rabbitmq/config.properties properties file read failed",e);
		}
		
		// 2.从缓存读取配置信息。
		if (mqConfigCache != null) {
			return mqConfigCache;
		}
		
		// 3.周期读配置，刷新配置参数。
		String strRefresh = sysProperties.getProperty(MQConstantEnum.MQ_CONFIG_REFRESH.getDesc());
		// Runs on every getConfig call made while the cache is empty, so each such call with a
		// positive interval starts another thread.
		refreshRead(strRefresh);
		
		// 4.加载mq配置文件信息；根据配置的处理类调用处理类.
		return readConfig();	
	}
	
	/**<p>Description: 从配置文件或缓存读取系统只读信息</p>*/
	protected static MQConfInfoEntity getPublishConfig() {
		// 1.读取rabbimtq系统配置文件，路径： /kd/isc/rabbitmq/config.properties
		sysProperties = PropertiesUtils.loadProperties();
		
		// 2.从缓存读取配置信息。
		if (mqConfigCache != null) {
			return mqConfigCache;
		}
		
		// 3.加载mq配置文件信息；根据配置的处理类调用处理类.
		return readConfig();	
	}
	
	/**
	 * <p>Description: 加载MQInfoEntity对象。</p>
	 */
	public static MQConfInfoEntity loadMQConfigInfo(String dealClass,String path) throws Exception {
		// A missing handler class or path yields null rather than an exception.
		MQConfInfoEntity mqConfig = null;
		if(StringUtils.isEmpty(dealClass) || StringUtils.isEmpty(path)){
			log.error("the config file deal class or config path is not exist.");
			return mqConfig;
		}else{
			Class<?> clazz = Class.forName(dealClass);
			Method method = clazz.getMethod("execute", String.class);
			// The handler needs an accessible no-arg constructor and a public execute(String)
			// returning MQConfInfoEntity. A new instance is created on each call, and reflection
			// failures propagate to readConfig, which wraps them.
			mqConfig = (MQConfInfoEntity)method.invoke(clazz.newInstance(), path);
		}
		return mqConfig;
	}
	
	/**
	* <p>Description:处理将MQ config配置信息缓存到内存中</p>  
	 */
	public synchronized static void cacheMQConfigInfo(String sysType,MQConfInfoEntity mqConfig) throws Exception {
		// For the IERP system type with a non-null config, the external cache class is cleared and
		// then set by reflection, each call on a fresh instance. Any other case, including IERP
		// with null, assigns mqConfigCache, so passing null empties the local cache.
		if(MQConstantEnum.IERP_SYSTME.getDesc().equals(sysType) && mqConfig != null){
			Class<?> cacheClazz = Class.forName(MQConstantEnum.IERP_CACHE_REFLECT_CLASS.getDesc());
			Method cacheMethod = cacheClazz.getMethod("setMQConfig", MQConfInfoEntity.class);
			Method clearCacheMethod = cacheClazz.getMethod("clearMQConfig");
			clearCacheMethod.invoke(cacheClazz.newInstance());
			cacheMethod.invoke(cacheClazz.newInstance(), mqConfig);
		}else{
			mqConfigCache = mqConfig;
		}
	}
	
	/**<p>Description: 读取配置文件获取配置信息</p>  
	 * @return MQConfInfoEntity*/
	private static MQConfInfoEntity readConfig() {
		MQConfInfoEntity mqConfig = null;
		
		if (sysProperties == null) {
			log.error("the rabbitmq system properties config file is null.");
			return mqConfig;
		}
		
		// 读取配置文件中mq.xml文件的路径。
		String path = sysProperties.getProperty(MQConstantEnum.MQ_CONFIG_PATH.getDesc());
		String dealClass = sysProperties.getProperty(MQConstantEnum.MQ_CONFIG_INITCLASS.getDesc());
		
		try{
			mqConfig = loadMQConfigInfo(dealClass,path);
		}catch (Exception e) {
			log.error("Load MQ config information faild."+e.getMessage());
			throw new RuntimeException("Load MQ config information faild", e);
		}
		
		return mqConfig;
	}

	/**<p>Description: 配置了刷新时间时，启动周期刷新配置信息的线程</p>  
	 * @param strRefresh void*/
	private static void refreshRead(String strRefresh) {		
		/** 读取配置时间 */
		int refreshTime = 0;

		// Only all-digit strings are parsed. For example, "30" gives 30 and starts the thread,
		// while "abc", "-5" or an empty value leave 0 and return.
		if (StringUtils.isNotEmpty(strRefresh) && strRefresh.matches("^[0]|[1-9][0-9]*$")) {
			refreshTime = Integer.parseInt(strRefresh);
		}

		if (refreshTime <= 0) {
			return;
		}

		// The task receives the properties object loaded by the current call.
		new Thread(new RefreshReadTask(sysProperties)).start();

	}
}
