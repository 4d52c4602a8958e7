/*
 * Looks up producer, connection and publisher definitions by name in the parsed MQ configuration,
 * and starts or marks consumers. Every lookup goes through InitConfig.getPublishConfig, which
 * returns the stored configuration if one exists and otherwise reparses the file, so a lookup can
 * cost a full reload. Consumer startup is delegated to InitConsumer. The ierp methods take a
 * caller-built parameter object instead of the file's consumer list. Disabling only writes queue
 * names into RabbitMQCacheUtils.
 */
package kd.isc.rabbitmq.initialize;

import java.util.List;

import kd.isc.rabbitmq.consumer.QueueManager;
import kd.isc.rabbitmq.entity.ConnectionEntity;
import kd.isc.rabbitmq.entity.ConnectionsEntity;
import kd.isc.rabbitmq.entity.ConsumersEntity;
import kd.isc.rabbitmq.entity.IERPConsumerParamEntity;
import kd.isc.rabbitmq.entity.IERPConsumerQueue;
import kd.isc.rabbitmq.entity.MQConfInfoEntity;
import kd.isc.rabbitmq.entity.ProductorEntity;
import kd.isc.rabbitmq.entity.ProductorsEntity;
import kd.isc.rabbitmq.entity.PublisherEntity;
import kd.isc.rabbitmq.entity.PublishersEntity;
import kd.isc.rabbitmq.util.RabbitMQCacheUtils;
import kd.isc.rabbitmq.util.StringUtils;

import org.apache.log4j.Logger;

/**
 * 作用：创建消费端连接.消费队列.发布者连接.发布者队列.             <br>
 */
public class ConfigManager {
	
	private static Logger log = Logger.getLogger(ConfigManager.class.getName());
	
	/**
	 * Private so the class, which has only static members, cannot be instantiated.
	 */
	private ConfigManager() {
	}
	
	/**
	 * <p>Description: 初始化所有的consumer订阅</p>    
	 */
	public static void initConsumer() {
		log.info("MQ consumer init begin...");
		// getConfig may also start a refresh thread, and it returns null when the properties lack
		// the handler class or path; in that case no consumer is started.
		MQConfInfoEntity confInfo = InitConfig.getConfig();
		if (confInfo != null) {
			ConsumersEntity consumers = confInfo.getConsumers();
			InitConsumer.initConsumer(consumers);
		}
		
	}

	/**
	 * Linear search by exact, case-sensitive name; with duplicate names the first entry wins.
	 * Returns null when the productors node is missing or nothing matches.
	 */
	public static ProductorEntity getProductor(String productor) {
		MQConfInfoEntity confInfo = InitConfig.getPublishConfig();
		ProductorsEntity productors = null;
		if (confInfo != null) {
			productors = confInfo.getProductors();
		}
		
		if (StringUtils.isNullObj(productors) || StringUtils.isNullObj(productors.getProductors())){
			log.error("MQ xml productors node config information is null.");
			return null;
		}
		
		List<ProductorEntity> lst_productor = productors.getProductors();
		for (ProductorEntity p : lst_productor) {
			if (p.getName().equals(productor)) {
				return p;
			}
		}
		return null;
	}
	
	/**
	 * Returns the first connection whose name equals the argument exactly, or null when no
	 * configuration is available or nothing matches. InitConsumer relies on this to resolve each
	 * consumer's connection reference.
	 */
	public static ConnectionEntity getConnection(String connection) {
		MQConfInfoEntity confInfo = InitConfig.getPublishConfig();
		ConnectionsEntity connections = null;
		if (StringUtils.isNullObj(confInfo) || StringUtils.isNullObj(confInfo.getConnections())) {
			return null;
		}
		
		connections = confInfo.getConnections();
		List<ConnectionEntity> lst_conn = connections.getConnections();
		for (ConnectionEntity con : lst_conn) {
			if (con.getName().equals(connection)) {
				return con;
			}
		}
		return null;
	}

	/**
	 * Same first-match search over publishers, with separate error logs for a missing
	 * configuration and a missing publishers node before returning null.
	 */
	public static PublisherEntity getPublisherEntity(String publisherName) {
		MQConfInfoEntity confInfo = InitConfig.getPublishConfig();
		if (confInfo == null) {
			log.error("get mq xml config information is not exist.");
			return null;
		}
		
		PublishersEntity publishers = confInfo.getPublishers();
		if (publishers == null || publishers.getPublisherList() == null) {
			log.error("get mq xml config information,the <publishers> node information is null.");
			return null;
		}
		List<PublisherEntity> publisherList = publishers.getPublisherList();
		for (PublisherEntity p : publisherList) {
			if (p.getName().equals(publisherName)) {
				return p;
			}
		}
		
		return null;
	}

	/**
	 * A null parameter throws instead of returning quietly. Failures from queue setup are logged
	 * and rethrown unchanged, so callers see the original exception type.
	 */
	public static void initIerpConsumer(IERPConsumerParamEntity consumerParam) {
		log.info("init ierp system deal per consumer server begin...");
		if (consumerParam == null) {
			log.error("ierp system deal per consumer,method parameter is null.");
			throw new RuntimeException("ierp system deal per consumer,method parameter is null.");
		}
			
		try {
			InitConsumer.ierpDealPerConsumerServer(consumerParam);
		} catch (RuntimeException e) {
			log.error("ierp system deal consumer queue failed." + "exception info:" + e);
			throw e;
		}
	}
	
	public static void ierpEnableConsumer(IERPConsumerParamEntity consumerParam) {
		// Enabling is the same operation as initialising, so both entry points start consumers for
		// every listed queue.
		initIerpConsumer(consumerParam);
	}
	
	/**
	 * Unlike the enable path, a null parameter or a missing connection is only logged, and the
	 * method returns without throwing.
	 */
	public static void ierpDisableConsumer(IERPConsumerParamEntity consumerParam) {
		if (consumerParam == null) {
			log.error("ierp system deal per consumer,method parameter is null.");
			return;
		}
		ConnectionEntity conn = consumerParam.getConnectionEntity();
		if (conn == null){
			log.error("ierp system deal per consumer,MQ connection is null.");
			return;
		}
		
		String realQueue = null;
		for (IERPConsumerQueue queue : consumerParam.getConsumerQueues()) {
			// The cache key is derived from the connection's credentials together with each
			// queue's region and name, so the same queue under different credentials gives a
			// different key.
			realQueue = QueueManager.getRealQueueName(conn.getUserName(), conn.getPassword(), queue.getRegion(), queue.getQueueName(), false);
			// Only absent keys are written, so an entry that already exists keeps its current
			// value; every listed queue ends up present in the cache.
			if (!RabbitMQCacheUtils.containKey(realQueue)) {
				RabbitMQCacheUtils.put(realQueue, true);
			}
		}
	}
	
	/**
	 * Auto-subscribe also rejects null with an exception, and it logs and rethrows failures in the
	 * same way as initIerpConsumer.
	 */
	public static void ierpDealAutoSubscribeConsumer(IERPConsumerParamEntity consumerParam) {
		if (consumerParam == null) {
			log.error("ierp system deal per auto subscirbe consumer,method parameter is null.");
			throw new RuntimeException("ierp system deal per consumer,method parameter is null.");
		}
			
		try {
			InitConsumer.ierpDealPerAutoSubscribeConsumer(consumerParam);
		} catch (RuntimeException e) {
			log.error("ierp system deal auto subscribe consumer queue failed." + "exception info:" + e);
			throw e;
		}
	}
}
