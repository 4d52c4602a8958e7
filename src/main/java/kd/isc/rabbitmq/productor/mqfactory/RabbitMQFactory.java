/*
 * Builds RabbitMQ publishers. Each create call maps the logical queue name to a real name through
 * QueueManager, gets a channel for the region, and declares the queue once per user, region and
 * queue key. It then optionally starts a consumer for the callback class and wraps the channel in
 * a RabbitMQPublisher. The config-driven variants read the connection and producer that
 * MQFactory's lookup stored in this factory, while the five-argument variant takes them as
 * arguments.
 */
package kd.isc.rabbitmq.productor.mqfactory;

import com.alibaba.fastjson.JSONObject;
import com.rabbitmq.client.Channel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.isc.rabbitmq.connection.ChannelFactory;
import kd.isc.rabbitmq.consumer.QueueManager;
import kd.isc.rabbitmq.entity.ConnectionEntity;
import kd.isc.rabbitmq.entity.ExtendEntity;
import kd.isc.rabbitmq.entity.ProductorEntity;
import kd.isc.rabbitmq.entity.PublisherEntity;
import kd.isc.rabbitmq.entity.QueueDef;
import kd.isc.rabbitmq.entity.RegionDef;
import kd.isc.rabbitmq.initialize.InitQueue;
import kd.isc.rabbitmq.productor.publish.MessagePublisher;
import kd.isc.rabbitmq.productor.publish.RabbitMQPublisher;
import kd.isc.rabbitmq.util.StringUtils;

import org.apache.log4j.Logger;

/**
 * rabbit mq message publisher factory.
 * 
 */
public class RabbitMQFactory extends MQFactory {
	private static Logger logger = Logger.getLogger(RabbitMQFactory.class.getName());
	
	/***
	 * 使用内存缓存，作用只是减少与MQ服务器交互的网络请求.
	 */
	private Map<String,Boolean> declareQueueMap = new ConcurrentHashMap<String,Boolean>();
	
	/**
	 * Recomputed on every create call: it is true when the callback or consumer class name is not
	 * empty.
	 */
	private boolean needCallBack = false;
	
	/**
	 * region, queueName and callbackClass hold the values of the latest create call, which
	 * createSimpleConsumer reads back.
	 */
	private String region;
	private String queueName;
	private String callbackClass;
	
	@Override
	public MessagePublisher createSimplePublisher(String region, String queueName,String callbackClass) {
		this.callbackClass = callbackClass;
		this.region = region;
		this.queueName = queueName;
		needCallBack = StringUtils.isNotEmpty(callbackClass);
		
		ConnectionEntity conn = getConnection();
		
		if (conn == null) {
			logger.error("the productor connection information is null.");
			throw new RuntimeException("the productor connection information is null.");
		}
		
		// The final false selects the producer-side name; createSimpleConsumer passes true for the
		// same region and queue.
		String realQueueName = QueueManager.getRealQueueName(conn.getUserName(), conn.getPassword(), region, queueName,false);
		
		Channel channel = ChannelFactory.getChannel(region, conn);
		
		// The key includes the user name, so the same queue reached through another user's
		// connection is declared again.
		String key = QueueManager.makeKey(conn.getUserName(),region, realQueueName);
		try {
			// The cache lives per instance, and MQFactory.get returns a new instance each time.
			// Declares are saved only for repeated calls on one factory, such as the loop in the
			// no-argument createSimplePublisher.
			if(!declareQueueMap.containsKey(key)) {
				// The queue is declared non-durable, non-exclusive and not auto-deleted, with no
				// arguments. The key is cached only after the declare succeeds, so a failed
				// declare is tried again on the next call.
				channel.queueDeclare(realQueueName, false, false, false, null);
				declareQueueMap.put(key, true);
			} 
			
		} catch (IOException e) {
			logger.error("other system create productor publisher failed.");
			throw new RuntimeException("other system create productor publisher failed.",e);
		} 
		
		if(needCallBack){
			createSimpleConsumer(conn);
		}
		
		ProductorEntity productor = getProductor();
		JSONObject extendsData = null;
		// When no producer is stored, extendsData stays null and the publisher is built without
		// extension data.
		if (!StringUtils.isNullObj(productor)) {
			ExtendEntity extendEntity = productor.getExtend();
			extendsData = extendEntity.getExtendData();
		}

		return new RabbitMQPublisher(realQueueName,channel,extendsData);
	}

	@Override
	public List<MessagePublisher> createSimplePublisher() {
		PublisherEntity publisher = getPublisherEntity();
		
		if (publisher == null) {
			logger.error("read xml config file,the publisher node info is null.");
			// This returns null, not an empty list, when no publisher entry is stored.
			return null;
		}
		
		List<MessagePublisher> publishList = new ArrayList<MessagePublisher>();
		String region = null;
		for (RegionDef r : publisher.getRegionDefs()) {
			region = r.getName();
			for(QueueDef q : r.getQueues()) {
				// Each call overwrites the region, queue and callback fields, and every publisher
				// uses the connection stored by this factory's lookup.
				publishList.add(createSimplePublisher(region,q.getName(), q.getAutoSubscribeClass()));
			}
		}
		
		return publishList;
	}

	/***
	 * IERP system send MQ message
	 */
	@Override
	protected MessagePublisher createSimplePublisher(String region,
			String queueName, String consumerClass,ConnectionEntity mqConn,JSONObject productorExt) {
		this.callbackClass = consumerClass;
		this.region = region;
		this.queueName = queueName;
		needCallBack = StringUtils.isNotEmpty(consumerClass);
		
		if (mqConn == null) {
			logger.error("IERP sytem the productor connection information is null.");
			throw new RuntimeException("IERP sytem the productor connection information is null.");
		}
		
		String realQueueName = QueueManager.getRealQueueName(mqConn.getUserName(), mqConn.getPassword(), region, queueName,false);
		
		// The connection comes from the caller instead of a lookup stored in this factory.
		Channel channel = ChannelFactory.getChannel(region, mqConn);
		
		String key = QueueManager.makeKey(mqConn.getUserName(),region, realQueueName);
		try {
			if(!declareQueueMap.containsKey(key)) {
				channel.queueDeclare(realQueueName, false, false, false, null);
				declareQueueMap.put(key, true);
			} 
			
		} catch (IOException e) {
			logger.error("IERP system create productor publisher failed.");
			throw new RuntimeException("IERP system create productor publisher failed.",e);
		} 
		
		if(needCallBack){
			createSimpleConsumer(mqConn);
		}
		
		// productorExt from the caller takes the place of the configured extend data used by the
		// three-argument variant.
		return new RabbitMQPublisher(realQueueName,channel,productorExt);
	}
	
	private void createSimpleConsumer(ConnectionEntity conn){
		if (StringUtils.isNullObj(conn)) {
			logger.error("productor auto subscribe message,MQ connection is not exist.");
			return;
		}
		// The real name is recomputed with true instead of false, using the region and queueName
		// fields set by the calling create method.
		String realQueueName = QueueManager.getRealQueueName(conn.getUserName(), conn.getPassword(), region, queueName, true);
		// Registers a consumer for callbackClass on that queue, using the same connection as the
		// publisher.
		InitQueue.initConsumer(region, realQueueName, callbackClass, false,conn,false,null);
	}

}
