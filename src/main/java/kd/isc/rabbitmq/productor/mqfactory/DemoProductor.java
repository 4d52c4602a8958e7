/*
 * Sends one message as a demo. It looks up the "rabbitmq" producer config through MQFactory,
 * builds a publisher for a region and queue with a callback consumer class, publishes, and closes
 * the publisher in finally whenever one was created.
 */
package kd.isc.rabbitmq.productor.mqfactory;

import kd.isc.rabbitmq.productor.publish.MessagePublisher;
import kd.isc.rabbitmq.util.StringUtils;

import org.apache.log4j.Logger;

/***
 * MQ send message demo（Other system）.
 *
 */
public class DemoProductor {

	private static final Logger logger = Logger.getLogger(DemoProductor.class.getName());

	public static void main(String[] args){
		rabbitDemoProductor();
	}
	
	
	public static void rabbitDemoProductor(){
		String msg = "\u9422\u71b6\u9a87\u9470\u546d\u5f42\u95ab\u4f79\u79f7\u93ad\ue21a\u57ccMQ.";
		
		MQFactory factory = null;
		MessagePublisher publish = null;
		try {
			factory = MQFactory.get("rabbitmq");
			// get returns null when the config is missing or its type is not RabbitMQ, and then
			// nothing is sent.
			if(!StringUtils.isNullObj(factory)) {
				publish = factory.createSimplePublisher("kingdee","test_1","kd.isc.rabbitmq.consumer.DemoConsumer");
				publish.publish(msg);
			}
		} catch (Exception e) {
			logger.error("MQ demo productor send message failed.", e);
		} finally {
			if (publish != null) {
				publish.close();
			}
		}
	}
}
