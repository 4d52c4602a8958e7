/*
 * Contract for settling a delivered message by ack, with optional callback data, or by deny, plus
 * a flag marking that one of them was done.
 */
package kd.isc.rabbitmq.consumer.ack;

/**
 * 消费信息ack对象，可用于消费完成后，调用消息队列的ack或reject
 */
public interface MessageAcker {

    /**
     * ack消费完成并写入另一个队列
     * 
     * @param messageId
     * @param data
     */
    public void ack(String messageId, String data);

    /**
     * 消费完成，reject消息
     * 
     * @param messageId
     */
    public void deny(String messageId);

    public boolean isFinsh();

    public void setFinsh(Boolean finsh);

}
