/*
 * Settings bean for one consumer queue with no XML binding annotations; only threadCount and
 * isAutoAck have explicit defaults, 1 and false, and every other flag starts false and every
 * string null.
 */
package kd.isc.rabbitmq.entity;

/**
 * 中间件的消费者队列配置信息
 */
public class IERPConsumerQueue {

    /**
     * 地区
     */
    private String region;

    /**
     * 队列名
     */
    private String queueName;

    /**
     * 消费者程序名
     */
    private String consumerClass;

    /**
     * 是否自动回调
     */
    private boolean autoCallBack;

    /**
     * 队列是否启用
     */
    private boolean isEnable;

    /**
     * 线程数量，默认一个线程
     */
    private int threadCount = 1;

    /**
     * 是否自动ACK
     */
    private boolean isAutoAck = false;

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getQueueName() {
        return queueName;
    }

    public void setQueueName(String queueName) {
        this.queueName = queueName;
    }

    public String getConsumerClass() {
        return consumerClass;
    }

    public void setConsumerClass(String consumerClass) {
        this.consumerClass = consumerClass;
    }

    public boolean isAutoCallBack() {
        return autoCallBack;
    }

    public void setAutoCallBack(boolean autoCallBack) {
        this.autoCallBack = autoCallBack;
    }

    public boolean isEnable() {
        return isEnable;
    }

    /**
     * The bean property is named enable: setEnable and isEnable read and write the field isEnable.
     */
    public void setEnable(boolean enable) {
        isEnable = enable;
    }

    /**
     * Defaults to 1 when never set; nothing here rejects zero or negative values.
     */
    public int getThreadCount() {
        return threadCount;
    }

    public void setThreadCount(int threadCount) {
        this.threadCount = threadCount;
    }

    public boolean isAutoAck() {
        return isAutoAck;
    }

    /**
     * setAutoAck writes the field isAutoAck, which starts false unless this is called.
     */
    public void setAutoAck(boolean autoAck) {
        isAutoAck = autoAck;
    }

    @Override
    public String toString() {
        return "IERPConsumerQueue [region=" + region + ", queueName=" + queueName + ", consumerClass=" + consumerClass
            + ", autoCallBack=" + autoCallBack + ", isEnable=" + isEnable + ", threadCount=" + threadCount
            + ", isAutoAck=" + isAutoAck + "]";
    }

}
