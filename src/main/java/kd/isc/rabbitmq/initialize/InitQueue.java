/*
 * Starts a RabbitConsumer for one queue and creates its message handler reflectively from a class
 * name. initConsumer serves the file-driven path: it takes a producer name and calls start.
 * initIerpConsumer reads its settings from an IERPConsumerQueue, takes a resolved producer entity
 * and calls ierpStart. In both, any failure while loading, constructing or starting is logged and
 * wrapped in a RuntimeException.
 */
package kd.isc.rabbitmq.initialize;

import kd.isc.rabbitmq.consumer.subscribe.MessageConsumer;
import kd.isc.rabbitmq.consumer.subscribe.RabbitConsumer;
import kd.isc.rabbitmq.entity.ConnectionEntity;
import kd.isc.rabbitmq.entity.IERPConsumerQueue;
import kd.isc.rabbitmq.entity.ProductorEntity;
import kd.isc.rabbitmq.util.StringUtils;

import org.apache.log4j.Logger;

/**
 * 作用：对订阅的队列进行初始化管理。		<br>
 */
public class InitQueue {
	private static final Logger logger = Logger.getLogger(InitQueue.class.getName());
	
		/**
		 * <p>Description: 启动并初始化订阅的队列</p>
		 * @param region 
		 * @param queueName
		 * @param className 
		 * @param isAutoAck 
		 * @param conn 
		 * @param needCallBack 
		 * @param productorName 
		 */
		public static void initConsumer(String region,String queueName,String className,boolean isAutoAck,
				ConnectionEntity conn,boolean needCallBack, String productorName) {
			try {
				
				// The class must be loadable, have an accessible no-arg constructor and implement
				// MessageConsumer; a ClassCastException is wrapped like any other failure.
				Class<?> clazz = Class.forName(className);
				MessageConsumer mc = (MessageConsumer) clazz.newInstance();
				RabbitConsumer consumer = new RabbitConsumer(region,queueName,isAutoAck,conn,mc, needCallBack, productorName);
				consumer.start();
				
			} catch (Exception e) {
				logger.error("the consumer deal with MQ message failed ! exception info:"+e);
				throw new RuntimeException("the consumer deal with MQ message failed.", e);
			}
		}
		
		public static void initIerpConsumer(IERPConsumerQueue consumerQueue,String queueName,ConnectionEntity conn,ProductorEntity autoCallBackProductor) {
			// A blank handler class is rejected before the try block, so this exception is thrown
			// directly rather than wrapped.
			if(StringUtils.isEmpty(consumerQueue.getConsumerClass())){
				logger.error("the consumer deal with MQ message the consumer class is not exist.");
				throw new RuntimeException("the consumer deal with MQ message the consumer class is not exist.");
			}
			
			try {
				Class<?> clazz = Class.forName(consumerQueue.getConsumerClass());
				MessageConsumer mc = (MessageConsumer) clazz.newInstance();
				// The queueName argument is used instead of the queue entry's own name, so the
				// caller decides the actual queue. The callback flag comes from the queue entry.
				RabbitConsumer consumer = new RabbitConsumer(consumerQueue.getRegion(),queueName,consumerQueue.isAutoAck(),conn,mc,consumerQueue.isAutoCallBack(),autoCallBackProductor);
				consumer.ierpStart();
			} catch (Exception e) {
				logger.error("the consumer deal with MQ message failed ! exception info:"+e);
				throw new RuntimeException("the consumer deal with MQ message failed.", e);
			}
		}
		
}
