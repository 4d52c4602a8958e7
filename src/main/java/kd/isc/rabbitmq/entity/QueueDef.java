/*
 * Binds one queue element of the XML configuration, with its settings as attributes and its
 * consumer children as ConsumerDef items in document order.
 */
package kd.isc.rabbitmq.entity;

import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;

/**
 * 消息队列信息类，对应配置信息中的queue节点
 */
public class QueueDef {
    private String name;
    private String productor;
    private int threadCount;
    private List<ConsumerDef> consumers;
    // 消费者自动订阅配置类
    private String autoSubscribeClass;

    @XmlAttribute
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @XmlAttribute
    public String getProductor() {
        return productor;
    }

    public void setProductor(String productor) {
        this.productor = productor;
    }

    /**
     * Consumer children become ConsumerDef items; the list stays null when the queue declares
     * none.
     */
    @XmlElements({@XmlElement(name = "consumer", type = ConsumerDef.class)})
    public List<ConsumerDef> getConsumers() {
        return consumers;
    }

    public void setConsumers(List<ConsumerDef> consumers) {
        this.consumers = consumers;
    }

    /**
     * Bound to the lowercase attribute threadcount; when it is absent the value stays 0, unlike
     * the default of 1 in IERPConsumerQueue.
     */
    @XmlAttribute(name = "threadcount")
    public int getThreadCount() {
        return threadCount;
    }

    public void setThreadCount(int threadCount) {
        this.threadCount = threadCount;
    }

    /**
     * The XML attribute must be written exactly as autosubscirbeclass for the value to bind; any
     * other spelling leaves it null.
     */
    @XmlAttribute(name = "autosubscirbeclass")
    public String getAutoSubscribeClass() {
        return autoSubscribeClass;
    }

    public void setAutoSubscribeClass(String autoSubscribeClass) {
        this.autoSubscribeClass = autoSubscribeClass;
    }

    @Override
    public String toString() {
        return "QueueDef [name=" + name + ", productor=" + productor + ", threadCount=" + threadCount + ", consumers="
            + consumers + ", autoSubscribeClass=" + autoSubscribeClass + "]";
    }

}
