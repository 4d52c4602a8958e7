/*
 * Settles RabbitMQ deliveries on one consumer channel. When callbacks are enabled, it also
 * publishes the callback payload to a queue named after the source queue plus ".callback". ack and
 * deny both set the finish flag first. Then, only when autoAck is off, they parse the message id
 * back into a delivery tag and call basicAck, or basicReject with requeue. The callback channel
 * and extend data come either from a productor looked up by name in ConfigManager or from a
 * productor entity and connection passed in directly. The constructor used decides which of these
 * paths applies, and the consumer reads and resets the finish flag between deliveries.
 */
package kd.isc.rabbitmq.consumer.ack;

import com.alibaba.fastjson.JSONObject;
import com.rabbitmq.client.Channel;

import java.io.IOException;

import kd.isc.rabbitmq.connection.ChannelFactory;
import kd.isc.rabbitmq.consumer.QueueManager;
import kd.isc.rabbitmq.entity.ConnectionEntity;
import kd.isc.rabbitmq.entity.ExtendEntity;
import kd.isc.rabbitmq.entity.ProductorEntity;
import kd.isc.rabbitmq.initialize.ConfigManager;
import kd.isc.rabbitmq.productor.publish.RabbitMQPublisher;
import kd.isc.rabbitmq.util.StringUtils;

import org.apache.log4j.Logger;

/**
 * RabbitMQ的消息ack工具
 */
public class RabbitAcker implements MessageAcker {
    private static final Logger logger = Logger.getLogger(RabbitAcker.class.getName());
    /**
     * Channel the deliveries arrived on; delivery tags belong to this channel, so acks and rejects
     * must go through it.
     */
    private Channel channel;
    /**
     * When true the broker settled the message on delivery, so ack and deny make no broker call
     * and ack also skips the callback publish.
     */
    private boolean autoAck;
    private boolean needCallBack;
    private String queueName;
    private String region;
    private String productorName;
    private ProductorEntity autoCallBackProductor;
    private ConnectionEntity connectionInfo;
    /**
     * Set by ack and deny, then read and reset to false by RabbitConsumer after each delivery.
     */
    private boolean isFinsh;

    /**
     * Name-based callback path: the productor is resolved through ConfigManager at ack time, and
     * connectionInfo and autoCallBackProductor stay null.
     */
    public RabbitAcker(Channel channel, boolean autoAck, boolean needCallBack, String queueName, String region,
            String productorName) {
        this.channel = channel;
        this.autoAck = autoAck;
        this.needCallBack = needCallBack;
        this.queueName = queueName;
        this.region = region;
        this.productorName = productorName;
    }

    /**
     * Direct callback path: the productor and its connection are supplied here, productorName
     * stays null, so dealCallBackMsg takes the autoCallBackProductor branch.
     */
    public RabbitAcker(Channel channel, boolean autoAck, boolean needCallBack, String queueName, String region,
            ProductorEntity autoCallBackProductor, ConnectionEntity connectionInfo) {
        this.channel = channel;
        this.autoAck = autoAck;
        this.needCallBack = needCallBack;
        this.queueName = queueName;
        this.region = region;
        this.autoCallBackProductor = autoCallBackProductor;
        this.connectionInfo = connectionInfo;
    }

    /**
     * 消费信息确认
     * 
     * @param messageId
     *            消息id
     * @param data
     *            回调消息体
     */
    public void ack(String messageId, String data) {
        // Set before any broker call, so the flag stays true even if the ack below throws.
        setFinsh(true);
        if (!autoAck) {
            // messageId must be the decimal delivery tag, e.g. "42" becomes tag 42; a non-numeric
            // id throws NumberFormatException here.
            long deliveryTag = toTag(messageId);
            try {
                // The callback is published before basicAck, so a runtime failure while publishing
                // leaves the message unacked.
                dealCallBackMsg(data);
                channel.basicAck(deliveryTag, false);
            } catch (IOException e) {
                throw new RuntimeException("can't ack the message " + deliveryTag, e);
            }
        }
    }

    /**
     * 处理回调消息
     * 
     * @param data
     */
    private void dealCallBackMsg(String data) {
        // Empty data means there is nothing to publish, even when needCallBack is true.
        if (StringUtils.isEmpty(data)) {
            logger.warn("the deal callback message ,message body is null.");
            return;
        }

        if (needCallBack) {
            ExtendEntity extendEntity = null;
            JSONObject extendData = null;
            Channel backChannel = null;
            // 回调时从productor和region配置信息中找扩展信息
            if (StringUtils.isNotEmpty(productorName)) {
                // 判断选择的productor是否存在
                ProductorEntity productor = ConfigManager.getProductor(productorName);
                // An unknown productor name leaves backChannel and extendEntity null.
                if (!StringUtils.isNullObj(productor)) {
                    // 获取productor对应的连接信息
                    ConnectionEntity prodConn = ConfigManager.getConnection(productor.getConnection());
                    // create channel
                    backChannel = ChannelFactory.getChannel(region, prodConn);
                    extendEntity = productor.getExtend();
                }
            } else if (autoCallBackProductor != null) {
                // Opens the callback channel on the connection given to the constructor, not on
                // one looked up from configuration.
                backChannel = ChannelFactory.getChannel(region, connectionInfo);
                extendEntity = autoCallBackProductor.getExtend();
            }
            // Extend data is optional; without it the publisher receives null.
            if (!StringUtils.isNullObj(extendEntity)) {
                extendData = extendEntity.getExtendData();
            }

            /**
             * 这里回调信息的队列定义为：源队列 + .callback
             */
            String realQueueName = queueName + ".callback";
            // 创建回调队列并添加到队列容器中
            QueueManager.declareIfNeed(backChannel, region, realQueueName);
            // 创建消息生产者 进行回调消息发送
            RabbitMQPublisher publisher = new RabbitMQPublisher(realQueueName, backChannel, extendData);
            // For source queue "orders" the payload goes to "orders.callback", which is declared
            // on backChannel first if needed.
            publisher.publish(data);
        }
    }

    /**
     * Inverse of RabbitConsumer's String.valueOf(deliveryTag); "17" yields 17L.
     */
    private long toTag(String messageId) {
        return Long.parseLong(messageId);
    }

    /**
     * 消息拒绝后重新放入消息队列
     * 
     * @param messageId
     */
    public void deny(String messageId) {
        setFinsh(true);
        if (!autoAck) {
            long deliveryTag = toTag(messageId);
            try {
                // requeue is true, so the broker puts a denied message back on the queue for
                // redelivery instead of dropping it.
                channel.basicReject(deliveryTag, true);
            } catch (IOException e) {
                throw new RuntimeException("can't ack the message " + deliveryTag, e);
            }
        }
    }

    @Override
    public boolean isFinsh() {
        return isFinsh;
    }

    @Override
    public void setFinsh(Boolean finsh) {
        this.isFinsh = finsh;
    }

}
