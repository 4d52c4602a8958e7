package kd.isc.rabbitmq.consumer.subscribe;

import com.alibaba.fastjson.JSONObject;

import kd.isc.rabbitmq.consumer.ack.MessageAcker;

/**
 * 消息消费抽象类
 */
public abstract class MessageConsumer {

    /**
     * 处理消息的方法
     * 
     * @param message
     *            消息体
     * @param messageId
     *            消息id
     * @param redelivered
     *            消息是否重新投递的
     * @param acker
     *            消息ack对象，可用于标注消费完成
     */
    public abstract void onMessage(String message, String messageId, boolean redelivered, MessageAcker acker);

    /**
     * 获取消费者自身绑定的routeKey
     * 
     * @return
     */
    public String getRouteKey() {
        // 默认返回空不绑定
        return null;
    }

    /**
     * 在处理消息前,根据消息的扩展信息初始化上下文
     * 
     * @param context
     * @param messageId
     * @param redelivered
     * @param acker
     */
    public abstract void initContext(JSONObject context, String messageId, boolean redelivered, MessageAcker acker);

}
