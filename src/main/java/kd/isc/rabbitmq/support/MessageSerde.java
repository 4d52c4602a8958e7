/*
 * Turns the JSON message object into the UTF-8 bytes sent to the broker and back again;
 * RabbitMQPublisher encodes, RabbitConsumer decodes.
 */
package kd.isc.rabbitmq.support;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.Charset;

public class MessageSerde {

	private static final MessageSerde INSTANCE = new MessageSerde();

	private static final Charset UTF8 = Charset.forName("UTF-8");

	private MessageSerde() {
	}

	public static MessageSerde get() {
		return INSTANCE;
	}

	public byte[] encode(JSONObject message) {
		return message.toJSONString().getBytes(UTF8);
	}

	public JSONObject decode(byte[] body) {
		return JSONObject.parseObject(new String(body, UTF8));
	}

}
