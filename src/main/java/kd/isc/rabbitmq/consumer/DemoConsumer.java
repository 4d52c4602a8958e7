/*
 * A sample MessageConsumer that logs each message body and acknowledges the message by id. Its
 * initContext hook does nothing.
 */
package kd.isc.rabbitmq.consumer;

import com.alibaba.fastjson.JSONObject;

import kd.isc.rabbitmq.consumer.ack.MessageAcker;
import kd.isc.rabbitmq.consumer.subscribe.MessageConsumer;

import org.apache.log4j.Logger;

public class DemoConsumer extends MessageConsumer
{
    private static Logger logger = Logger.getLogger(DemoConsumer.class.getName());

    @Override
    public void onMessage(String body, String messageId, boolean resend, MessageAcker acker)
    {
        try
        {

            // The body is logged with a fixed prefix and no separator.
            logger.info(new StringBuilder("www").append(body).toString());

            acker.ack(messageId, "\u5a34\u5b2d\u762fMQ\u5a11\u581f\u4f05");
        }
        catch (Exception e)
        {
            // Failures, including from ack, are only logged, so the caller never sees an exception
            // from this method.
            logger.error(e.getMessage());
        }


    }

    @Override
    public void initContext(JSONObject message, String messageId, boolean resend, MessageAcker acker)
    {

    }
}
