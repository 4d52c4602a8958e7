/*
 * Binds a region element that groups queues under a name; both ConsumerEntity and PublisherEntity
 * hold lists of these.
 */
package kd.isc.rabbitmq.entity;

import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;

/**
 * region实体类，对应配置信息中的region节点
 */
public class RegionDef {
    private String name;
    private List<QueueDef> queues;

    @XmlAttribute
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Queue children in document order; null when the region declares none.
     */
    @XmlElements({@XmlElement(name = "queue", type = QueueDef.class)})
    public List<QueueDef> getQueues() {
        return queues;
    }

    public void setQueues(List<QueueDef> queues) {
        this.queues = queues;
    }

    @Override
    public String toString() {
        return "RegionDef [name=" + name + ", queues=" + queues + "]";
    }

}
