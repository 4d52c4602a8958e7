/*
 * Resolves configuration for publisher creation and hands out a concrete factory. get(name) and
 * getPublisher(name) store the producer, connection and publisher entries in the factory they
 * return, and subclasses read them through the protected getters when they build publishers, so
 * each factory keeps the entries of its own lookup. getPublisher resolves a publisher entry to its
 * producer name and then delegates to get.
 */
package kd.isc.rabbitmq.productor.mqfactory;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import kd.isc.rabbitmq.constant.MQConstantEnum;
import kd.isc.rabbitmq.entity.ConnectionEntity;
import kd.isc.rabbitmq.entity.ProductorEntity;
import kd.isc.rabbitmq.entity.PublisherEntity;
import kd.isc.rabbitmq.initialize.ConfigManager;
import kd.isc.rabbitmq.productor.publish.MessagePublisher;
import kd.isc.rabbitmq.util.StringUtils;

import org.apache.log4j.Logger;

/***
 * MQ publisher factory class.
 *
 */
public abstract class MQFactory { 
	private static Logger logger = Logger.getLogger(MQFactory.class.getName());
 
	/**
	 * Held per factory and set by the lookup that created it.
	 */
	private ProductorEntity productor;
	private ConnectionEntity connection;
	private PublisherEntity publisherEntity;
	
	public abstract MessagePublisher createSimplePublisher(String region, String queueName,String callbackClass);
	
	public abstract List<MessagePublisher> createSimplePublisher();
	
	protected abstract MessagePublisher createSimplePublisher(String region, String queueName,String consumerClass,ConnectionEntity mqConn,JSONObject productorExt);
	
	public static MQFactory get(String name){
		if (StringUtils.isEmpty(name)) {
			return null;
		}
		
		ProductorEntity productor = ConfigManager.getProductor(name);
		String conName = null;
		String mqType = null;
		if (!StringUtils.isNullObj(productor)) {
			conName = productor.getConnection();
			mqType = productor.getType();
		}
		
		// This runs even when no producer was found, in which case conName is null.
		ConnectionEntity connection = ConfigManager.getConnection(conName);
		
		// This is an exact, case-sensitive match, unlike MQBatchFactory, which ignores case. Any
		// other type, or a missing type, yields null.
		if(MQConstantEnum.RABBITMQ_TYPE.getDesc().equals(mqType)){
			MQFactory factory = new RabbitMQFactory();
			factory.productor = productor;
			factory.connection = connection;
			return factory;
		} else {
			return null;
		}
	}
	
	public static MQFactory getPublisher(String name){
		if (StringUtils.isEmpty(name)) {
			logger.error("get publisher info failed,becauser the parameter is null.");
			return null;
		}
		
		PublisherEntity publisherEntity = ConfigManager.getPublisherEntity(name);
		
		if(publisherEntity == null){
			logger.error("get publisher information is not exist.");
			return null;
		}
		
		String productor = publisherEntity.getProductor();
		
		// Delegating to get also stores productor and connection for the producer this
		// publisher entry names.
		MQFactory factory = get(productor);
		if (factory != null) {
			factory.publisherEntity = publisherEntity;
		}
		return factory;
	}
	
	/***
	 * Get the publisher factory instance for IERP system.
	 */
	protected static MQFactory get(){
		
		// No configuration is read here; callers pass the connection and extension data
		// straight to the five-argument createSimplePublisher.
		return new RabbitMQFactory();
	}
	
	protected ProductorEntity getProductor() {
		return productor;
	}
	
	protected ConnectionEntity getConnection() {
		return connection;
	}
	
	public PublisherEntity getPublisherEntity(){
		return publisherEntity;
	}

	private static MQBatchFactory getBatch(List<String> names) {
		return new MQBatchFactory(names);
	}
}
