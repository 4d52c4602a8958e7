/*
 * Publishes to one real queue through the default exchange, the queue name as routing key. The
 * body is the JSON object {"data": message, "extend": extendData} encoded by MessageSerde, which
 * RabbitConsumer.handleDelivery reads back. close closes the channel that ChannelFactory opened
 * for this publisher.
 */
package kd.isc.rabbitmq.productor.publish;

import com.alibaba.fastjson.JSONObject;
import com.rabbitmq.client.Channel;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

import kd.isc.rabbitmq.constant.MQConstantEnum;
import kd.isc.rabbitmq.support.MessageSerde;

import org.apache.log4j.Logger;

public class RabbitMQPublisher implements MessagePublisher {

	private static Logger log = Logger.getLogger(RabbitMQPublisher.class.getName());

	private String realQueueName;
	private Channel channel;
	private JSONObject extendData;

	public RabbitMQPublisher(String realQueueName, Channel channel, JSONObject extendData) {
		this.realQueueName = realQueueName;
		this.channel = channel;
		this.extendData = extendData;
	}

	@Override
	public void publish(String message) {
		JSONObject body = new JSONObject();
		body.put(MQConstantEnum.JSONOBJ_DATA_ATTR.getDesc(), message);
		body.put(MQConstantEnum.ATTR_EXTEND.getDesc(), extendData);
		try {
			channel.basicPublish("", realQueueName, null, MessageSerde.get().encode(body));
		} catch (IOException e) {
			log.error(new StringBuilder("publish MQ message to queue ").append(realQueueName).append(" failed.").toString(), e);
			throw new RuntimeException("publish MQ message failed.", e);
		}
	}

	@Override
	public void close() {
		try {
			channel.close();
		} catch (IOException | TimeoutException e) {
			log.error(new StringBuilder("close MQ channel of queue ").append(realQueueName).append(" failed.").toString(), e);
			throw new RuntimeException("close MQ channel failed.", e);
		}
	}

}
