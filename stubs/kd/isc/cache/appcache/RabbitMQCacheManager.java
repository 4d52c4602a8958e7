/*
 * Stand-in for the host system's class kd.isc.cache.appcache.RabbitMQCacheManager, on the test
 * and example classpath only. It keeps the channel lists per real queue name and the MQ
 * configuration handed over by InitConfig.cacheMQConfigInfo("ierp", ...) in memory.
 */
package kd.isc.cache.appcache;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.isc.rabbitmq.entity.MQConfInfoEntity;

public class RabbitMQCacheManager {

    private static Map<String, List> dealQueues = new ConcurrentHashMap<String, List>();

    private static volatile MQConfInfoEntity mqConfig;

    public static List takeDealQueue(String realQueue) {
        return dealQueues.get(realQueue);
    }

    public static void putDealQueue(String realQueue, List channels) {
        dealQueues.put(realQueue, channels);
    }

    public static void removeDealQueue(String realQueue) {
        dealQueues.remove(realQueue);
    }

    public static void setMQConfig(MQConfInfoEntity config) {
        mqConfig = config;
    }

    public static void clearMQConfig() {
        mqConfig = null;
    }

    public static MQConfInfoEntity getMQConfig() {
        return mqConfig;
    }
}
