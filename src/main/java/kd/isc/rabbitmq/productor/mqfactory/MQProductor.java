/*
 * Entry points for sending a message to RabbitMQ, in three forms. publish(name, message) resolves
 * a configured publisher entry and sends the message to every queue of every region it lists.
 * publish(paramEntity) uses a named producer config with the region and queue taken from the
 * entity. publish(paramEntity, message, productorExt) bypasses configuration and uses the
 * connection the entity carries. All three reject missing input with a RuntimeException; the last
 * two wrap any failure in a RuntimeException and close the publisher in finally.
 */
package kd.isc.rabbitmq.productor.mqfactory;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import kd.isc.rabbitmq.entity.ProductorParamEntity;
import kd.isc.rabbitmq.productor.publish.MessagePublisher;
import kd.isc.rabbitmq.util.RabbitMQReflectInvokeUtils;
import kd.isc.rabbitmq.util.StringUtils;

import org.apache.log4j.Logger;

/**
 * MQ message producers
 *
 */
public class MQProductor {
	private static Logger logger = Logger.getLogger(MQProductor.class.getName());
 
	/**
	 * other system send mq message
	 * @param name publisher name in config file
	 * @param message message
	 * @throws Exception 
	 */
	public static void publish(String name,String message) throws Exception{
		logger.info("no ierp system the productor publish message to MQ server begin...");
		
		// Both values are checked before any configuration lookup.
		if(StringUtils.isEmpty(name) || StringUtils.isEmpty(message)){
			logger.error("The productor send message param is null.");
			throw new RuntimeException("the productor publish MQ message,the parameter is null.");
		}
		
		MQFactory factory = MQFactory.getPublisher(name);
		
		if (factory == null) {
			logger.error("the productor publish MQ message,get proudctor information is null.");
			throw new RuntimeException("the productor publish MQ message,get proudctor information is null.");
		}
		
		// This yields one publisher per queue in each region of the stored publisher entry.
		// getPublisher has already returned null when no entry exists, so this branch sees a
		// stored entry.
		List<MessagePublisher> pubList = factory.createSimplePublisher();
		
		// Publishers are used in region order, then queue order, and all are closed after the
		// sends, also when one of them fails.
		try {
			for(MessagePublisher pub : pubList) {
				pub.publish(message);
			}
		} finally {
			for(MessagePublisher pub : pubList) {
				pub.close();
			}
		}
	}
	
	/***
	 * Other system send MQ message by parameter entity.
	 * @param paramEntity
	 * @throws Exception
	 */
	public static void publish(ProductorParamEntity paramEntity) throws Exception{
		logger.info("Other system the productor publish message to MQ begin...");
		
		if(paramEntity == null){
			logger.error("The productor send message param is null.");
			throw new RuntimeException("the productor publish MQ message,the parameter is null.");
		}
		
		MessagePublisher publish = null;
		try {
			// getName is a producer config name. A missing config, or a type other than RabbitMQ,
			// makes get return null.
			MQFactory factory = MQFactory.get(paramEntity.getName());
			if(factory == null){
				logger.error("other system create MQ factory failed......");
				// This is thrown inside the try, so the catch below wraps it in a second
				// RuntimeException.
				throw new RuntimeException("other system create MQ factory failed.");
			}
			
			publish = factory.createSimplePublisher(paramEntity.getRegion(),paramEntity.getQueueName(),
					paramEntity.getAutoSubscribeClass());
			publish.publish(paramEntity.getMessage());
		} catch (Exception e) {
			logger.error(new StringBuilder("Other system MQ productor send message failed. exception info:").append(e.getMessage()).toString());
			
			// The original exception is kept as the cause, and the finally block closes the
			// publisher before the exception leaves the method.
			throw new RuntimeException("Other system MQ productor send message failed.",e);
		} finally {
			if (publish != null) {
				publish.close();
			}
		}
	}
	
	/***
	 * IERP system send MQ message.
	 * @param paramEntity param ex
	 * @param message  message
	 * @param productorExt  productor info ex
	 * @throws Exception
	 */
	public static void publish(ProductorParamEntity paramEntity,String message,JSONObject productorExt) throws Exception{
		logger.info("The ierp system productor publish message begin...");
		
		// productorExt is required because it becomes the publisher's extension data in place of
		// the configured extend data.
		if(paramEntity == null || productorExt == null){
			logger.error("the ierp system productor publish message,method parameter is null.");
			throw new RuntimeException("the ierp system productor publish message,method parameter is null.");
		} 
		
		if(paramEntity.getMqConnnection() == null) {
			logger.error("the ierp system productor publish message,MQ connection parameter is null.");
			throw new RuntimeException("the ierp system productor publish message,MQ connection parameter is null.");
		}
		
		MessagePublisher publish = null;
		try {
			// The no-argument get always builds a new RabbitMQFactory, so the null branch below
			// cannot be taken.
			MQFactory factory = MQFactory.get();
			if(factory == null){
				logger.error("IERP sytem create MQ factory failed......");
				throw new RuntimeException("IERP sytem create MQ factory failed.");
			}
			
			publish = factory.createSimplePublisher(paramEntity.getRegion(),paramEntity.getQueueName(),
					paramEntity.getAutoSubscribeClass(),paramEntity.getMqConnnection(),productorExt);
			publish.publish(message);
			
			// This runs only after publish returned without throwing, and is skipped for an empty
			// message. getBytes uses the platform default charset.
			if (!StringUtils.isEmpty(message)) {
				RabbitMQReflectInvokeUtils.publishMsgHandcapacity(message.getBytes());
			}
		} catch (Exception e) {
			logger.error(new StringBuilder("IERP sytem MQ productor send message failed. exception info:").append(e.getMessage()).toString());
			
			throw new RuntimeException("IERP sytem MQ productor send message failed.",e);
		} finally {
			if (publish != null) {
				publish.close();
			}
		}
	}
}
