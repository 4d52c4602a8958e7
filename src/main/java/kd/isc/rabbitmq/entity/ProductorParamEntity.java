/*
 * Parameters for publishing a message, filled in one of two ways. The first constructor sets a
 * productor or publisher name with a message and leaves mqConnnection null. The second carries a
 * connection directly and leaves name and message null. Readers must therefore check which of name
 * or mqConnnection is set before using it.
 */
package kd.isc.rabbitmq.entity;

/**
 * 生产者发布消息所需参数类
 */
public class ProductorParamEntity {
    private String name;// productor || publisher
    private String region;// region节点
    private String queueName;// queue节点
    private String autoSubscribeClass;// className
    private String message;// 自定义消息
    /**
     * Set only by the second constructor or setMqConnnection.
     */
    private ConnectionEntity mqConnnection;

    /**
     * Name-based form: region, queue, subscribe class and message are set, and mqConnnection stays
     * null.
     */
    public ProductorParamEntity(String name, String region, String queueName, String autoSubscribeClass,
            String message) {
        this.name = name;
        this.region = region;
        this.queueName = queueName;
        this.autoSubscribeClass = autoSubscribeClass;
        this.message = message;
    }

    /**
     * Direct-connection form: no name is set, and message stays null until setMessage is called.
     */
    public ProductorParamEntity(ConnectionEntity mqConnnection, String region, String queueName,
            String autoSubscribeClass) {
        this.mqConnnection = mqConnnection;
        this.region = region;
        this.queueName = queueName;
        this.autoSubscribeClass = autoSubscribeClass;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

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

    public String getAutoSubscribeClass() {
        return autoSubscribeClass;
    }

    public void setAutoSubscribeClass(String autoSubscribeClass) {
        this.autoSubscribeClass = autoSubscribeClass;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ConnectionEntity getMqConnnection() {
        return mqConnnection;
    }

    public void setMqConnnection(ConnectionEntity mqConnnection) {
        this.mqConnnection = mqConnnection;
    }

    @Override
    public String toString() {
        return "ProductorParamEntity [name=" + name + ", region=" + region + ", queueName=" + queueName
            + ", autoSubscribeClass=" + autoSubscribeClass + ", message=" + message + ", mqConnnection="
            + mqConnnection + "]";
    }

}
