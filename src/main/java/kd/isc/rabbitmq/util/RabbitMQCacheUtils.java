/*
 * Keeps three kinds of per-queue state: boolean flags in disableQueueMap, locally held channel
 * lists in channelsCache, and channel lists in an external cache reached by reflection on the
 * class named by MQConstantEnum.IERP_CACHE_REFLECT_CLASS. The reflective methods look that class
 * up on every call and invoke its static takeDealQueue, putDealQueue and removeDealQueue. Any
 * failure there is logged and swallowed, so callers see null or nothing rather than an exception.
 * The two local maps are independent of the external cache, and queue names are the keys
 * throughout.
 */
package kd.isc.rabbitmq.util;

import com.rabbitmq.client.Channel;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.isc.rabbitmq.constant.MQConstantEnum;

import org.apache.log4j.Logger;

public class RabbitMQCacheUtils {
	
	private static Logger log = Logger.getLogger(RabbitMQCacheUtils.class.getName());
	
	/**
	 * Only presence matters to containKey, so put(key, false) still makes containKey(key) return
	 * true; ConcurrentHashMap rejects null keys with a NullPointerException.
	 */
	private static Map<String, Boolean> disableQueueMap = new ConcurrentHashMap<String, Boolean>();
	
	private static Map<String, List<Channel>> channelsCache = new ConcurrentHashMap<String, List<Channel>>();

	/**
	 * 获取RabbitMQ信道缓存
	 * @param realQueue 队列键
	 * @return 查询到的具体信道
	 */
	public static List<Channel> getCacheChannel(String realQueue){
		if(StringUtils.isEmpty(realQueue)){
			log.error("the redis cache query channel operation,parameter key is null.");
			return null;
		}
		List<Channel> channels = null;
		try{
			Class clazz = Class.forName(MQConstantEnum.IERP_CACHE_REFLECT_CLASS.getDesc());
			Method m = clazz.getMethod("takeDealQueue",String.class);
			// The receiver argument is ignored for a static method, so takeDealQueue must be
			// static; the unchecked cast expects it to return a List of Channel.
			channels = (List<Channel>) m.invoke(clazz, realQueue);
		}catch(Exception exception){
			log.error(new StringBuilder("invoke MQ cache query operation, class is not find.class:").append(MQConstantEnum.IERP_CACHE_REFLECT_CLASS.getDesc()).toString(),exception);
		}
		return channels;
	}
	
	/**
	 * A null or empty key or channel list is logged and skipped, so nothing reaches the external
	 * cache.
	 */
	public synchronized static void putChannel2Cache(String realQueue ,List<Channel> channels){
		if(StringUtils.isEmpty(realQueue) || CollectionUtils.isEmpty(channels)){
			log.error("the cache MQ channel operation, parameter is null.");
			return;
		}
		try{
			Class clazz = Class.forName(MQConstantEnum.IERP_CACHE_REFLECT_CLASS.getDesc());
			Method m = clazz.getMethod("putDealQueue",String.class,List.class);
			m.invoke(clazz, realQueue,channels);
		}catch(Exception e){
			log.error(new StringBuilder("invoke MQ cache save operation, class is not find.class:").append(MQConstantEnum.IERP_CACHE_REFLECT_CLASS.getDesc()).toString(),e);
		}
	}
	
	
	/**
	 * 移除RabbitMQ信道缓存
	 * @param realQueue 队列键
	 */
	public synchronized static void removeCacheChannel(String realQueue){
		if(StringUtils.isEmpty(realQueue)){
			log.error("the remove cache channel operation,paramemter is null.");
			return;
		}
		try{
			Class clazz = Class.forName(MQConstantEnum.IERP_CACHE_REFLECT_CLASS.getDesc());
			Method m = clazz.getMethod("removeDealQueue",String.class);
			m.invoke(clazz, realQueue);
		}catch(Exception e){
			log.error(new StringBuilder("invoke MQ cache remove operation, class is not find.class:").append(MQConstantEnum.IERP_CACHE_REFLECT_CLASS.getDesc()).toString(),e);
		}
	}
	
	
	/**
	 * 向容器中放入标记
	 * @param key
	 * @param value
	 */
	public static void put(String key,boolean value){
		disableQueueMap.put(key, value);
	}
	
	/**
	 * 从容器中清除标记
	 * @param key
	 */
	public static void clear(String key){
		if(disableQueueMap.containsKey(key)){
			disableQueueMap.remove(key);
		}
	}
	
	/***
	 * 判断缓存是否存在
	 * @param key
	 */
	public static boolean containKey(String key){
		return disableQueueMap.containsKey(key);
	}

	
	public static List<Channel> takeChanel(String realQueue){
		List<Channel> channels = null;
		// Returns the stored list itself, not a copy, or null when the queue has no entry.
		if(channelsCache.containsKey(realQueue)){
			channels = channelsCache.get(realQueue);
		}
		return channels;
	}
	
	
	public synchronized static void putChannel(String realQueue,Channel channel){
		List<Channel> channels = null;
		// The first channel for a queue creates its list and later ones are appended, e.g. two
		// calls for q1 leave one list holding two channels.
		if(channelsCache.containsKey(realQueue)){
			channels = channelsCache.get(realQueue);
			channels.add(channel);
		}else{
			channels = new ArrayList<Channel>();
			channels.add(channel);
			channelsCache.put(realQueue, channels);
		}
	}
	
	public static void removeChannel(String realQueue){
		if(channelsCache.containsKey(realQueue)){
			channelsCache.remove(realQueue);
		}
	}
	
}
