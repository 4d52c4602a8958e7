/*
 * Subscribes one MessageConsumer to a RabbitMQ queue and drives each delivery through it. After
 * construction, start or ierpStart must be called. Each builds the RabbitAcker, declares the
 * queue, limits unacked deliveries with basicQos(1) and registers this object through
 * basicConsume; ierpStart also caches the channel under the queue name. For each delivery,
 * handleDelivery decodes the body to JSON and passes its "extend" object to initContext. Unless
 * the acker is already settled, it then passes the "data" string to onMessage. Finally it clears
 * the acker's finish flag so the shared acker can serve the next delivery.
 */
package kd.isc.rabbitmq.consumer.subscribe;

import com.alibaba.fastjson.JSONObject;
import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.DefaultConsumer;
import com.rabbitmq.client.Envelope;

import java.io.IOException;

import kd.isc.rabbitmq.connection.ChannelFactory;
import kd.isc.rabbitmq.consumer.QueueManager;
import kd.isc.rabbitmq.consumer.ack.RabbitAcker;
import kd.isc.rabbitmq.entity.ConnectionEntity;
import kd.isc.rabbitmq.entity.ProductorEntity;
import kd.isc.rabbitmq.support.MessageSerde;
import kd.isc.rabbitmq.util.CollectionUtils;
import kd.isc.rabbitmq.util.RabbitMQCacheUtils;
import kd.isc.rabbitmq.util.RabbitMQReflectInvokeUtils;
import kd.isc.rabbitmq.util.StringUtils;

import org.apache.log4j.Logger;

/**
 * Rabbit队列的消费类
 */
public class RabbitConsumer extends DefaultConsumer {
    private static Logger logger = Logger.getLogger(RabbitConsumer.class.getName());
    private String queue;
    private boolean autoAck;
    private MessageConsumer mc;
    private String region;
    /**
     * A single acker serves every delivery; its finish flag is the only per-message state and is
     * reset at the end of handleDelivery.
     */
    private RabbitAcker acker;
    private boolean needCallBack;
    private String productorName;
    private ProductorEntity autoCallBackProductor;
    private ConnectionEntity connectionInfo;

    /**
     * Start path: the channel is obtained from ChannelFactory for the region and connection before
     * any field is set, and connectionInfo is not kept.
     */
    public RabbitConsumer(String region, String queue, boolean autoAck, ConnectionEntity connectionInfo,
            MessageConsumer mc, boolean needCallBack, String productorName) {
        // 获取链接通道
        super(ChannelFactory.getChannel(region, connectionInfo));
        this.region = region;
        this.queue = queue;
        this.autoAck = autoAck;
        this.mc = mc;
        this.needCallBack = needCallBack;
        this.productorName = productorName;
    }

    /**
     * IERP自动订阅所需专用构造方法
     * 
     * @param region
     * @param queue
     * @param autoAck
     * @param connectionInfo
     * @param mc
     * @param needCallBack
     * @param autoCallBackProductor
     */
    public RabbitConsumer(String region, String queue, boolean autoAck, ConnectionEntity connectionInfo,
            MessageConsumer mc, boolean needCallBack, ProductorEntity autoCallBackProductor) {
        super(ChannelFactory.getChannel(region, connectionInfo));
        this.region = region;
        this.queue = queue;
        this.autoAck = autoAck;
        this.mc = mc;
        this.needCallBack = needCallBack;
        this.autoCallBackProductor = autoCallBackProductor;
        // Kept so the acker can open its callback channel on the same connection the consumer
        // uses.
        this.connectionInfo = connectionInfo;
    }

    /**
     * 开始订阅队列
     */
    public void start() {
        Channel channel = this.getChannel();
        // This acker carries productorName, so callbacks resolve their productor from
        // configuration.
        acker = new RabbitAcker(channel, autoAck, needCallBack, queue, region, productorName);
        QueueManager.declareIfNeed(this.getChannel(), region, queue);
        try {
            // With manual ack the broker sends the next message only after the current one is
            // acked or rejected.
            channel.basicQos(1);
            // Passing this registers handleDelivery as the delivery callback for the queue.
            channel.basicConsume(this.queue, this.autoAck, this);
        } catch (IOException e) {
            throw new RuntimeException("Can't init consumer for queue " + queue, e);
        }
    }

    /**
     * IERP自动订阅所需的创建channel和queue的方法
     */
    public void ierpStart() {
        Channel channel = this.getChannel();
        acker = new RabbitAcker(channel, autoAck, needCallBack, queue, region, autoCallBackProductor, connectionInfo);
        QueueManager.declareIfNeed(channel, region, queue);
        try {
            channel.basicQos(1);
            channel.basicConsume(this.queue, this.autoAck, this);
            // Runs only after basicConsume succeeded: any channels cached for this queue are
            // dropped and the consuming channel is stored in their place.
            RabbitMQCacheUtils.clear(queue);
            RabbitMQCacheUtils.putChannel(queue, channel);
        } catch (IOException e) {
            logger.error("start channel failed,Can't init consumer for queue " + queue, e);
            throw new RuntimeException("start channel failed,Can't init consumer for queue " + queue, e);
        }
    }

    @Override
    public void handleDelivery(String consumerTag, Envelope envelope, AMQP.BasicProperties properties, byte[] body)
            throws IOException {
        // 先校验队列的消息堆积情况 使用java 反射
        RabbitMQReflectInvokeUtils.consumerMsgHandcapacity(body);
        // 消息堆积 如果有需要直接无效 则进行队列的禁用
        ierpDisableQueue();
        // Delivery tag as a decimal string, e.g. tag 7 becomes "7"; RabbitAcker parses it back to
        // a long.
        String messageId = String.valueOf(envelope.getDeliveryTag());
        // Decoded once; the same object supplies both the "extend" context and the "data" payload.
        JSONObject messageJson = toMessage(body);
        String message = toMessage(messageJson);
        try {
            // Any exception while parsing extend or inside initContext acks the message with a
            // callback body holding the decoded JSON and the error text, which marks the acker
            // finished so onMessage is skipped.
            JSONObject extendObj = JSONObject.parseObject(messageJson.getString("extend"));
            mc.initContext(extendObj, messageId, envelope.isRedeliver(), acker);
        } catch (Exception e) {
            JSONObject expJson = new JSONObject();
            expJson.put("data", messageJson);
            expJson.put("errorMsg", e.getMessage());
            acker.ack(messageId, expJson.toJSONString());
        }

        // True when initContext, or the failure handling above, already called ack or deny.
        if (!acker.isFinsh()) {
            try {
                // Exceptions from onMessage are logged and not rethrown; if it neither acked nor
                // denied before throwing, the message is acked with the same error callback body
                // as an initContext failure, so the next delivery is not held back.
                mc.onMessage(message, messageId, envelope.isRedeliver(), acker);
            } catch (Exception e) {
                logger.error("rabbit consumer handleDelivery message failed.exception info:" + e);
                if (!acker.isFinsh()) {
                    JSONObject expJson = new JSONObject();
                    expJson.put("data", messageJson);
                    expJson.put("errorMsg", e.getMessage());
                    acker.ack(messageId, expJson.toJSONString());
                }
            } finally {
                // Reset in finally so the next delivery starts unsettled whether onMessage
                // returned or threw.
                acker.setFinsh(false);
            }
        } else {
            // 消息已在初始化阶段处理完成，重置状态以便处理下一条消息
            acker.setFinsh(false);
        }

    }

    private JSONObject toMessage(byte[] body) {
        return MessageSerde.get().decode(body);
    }

    /**
     * Returns null when the decoded object is null or has no "data" key, otherwise that value as a
     * string.
     */
    private String toMessage(JSONObject mqData) {
        String data = null;
        if (!StringUtils.isNullObj(mqData)) {
            if (mqData.containsKey("data")) {
                data = mqData.getString("data");
            }
        }
        return data;
    }

    /**
     * 队列禁用，主要对消费过程中的channel的关闭，并移除channel和queue的映射关系
     */
    private void ierpDisableQueue() {
        // Called on every delivery: any channels cached under this queue name, which ierpStart
        // stores, are closed one by one and the entry removed; a failed close is logged and the
        // loop continues.
        if (RabbitMQCacheUtils.containKey(queue)) {
            // 队列中所有有效的channel
            if (!CollectionUtils.isEmpty(RabbitMQCacheUtils.takeChanel(queue))) {
                for (Channel ch : RabbitMQCacheUtils.takeChanel(queue)) {
                    try {
                        ch.close();
                    } catch (Exception e) {
                        logger.error("the channel close failed.exception info :" + e);
                    }
                }
                RabbitMQCacheUtils.removeChannel(queue);
            }
        }

    }

}
