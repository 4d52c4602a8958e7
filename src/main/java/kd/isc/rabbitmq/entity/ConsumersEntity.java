/*
 * Binds the consumers element; each consumer child becomes one ConsumerEntity in document order,
 * and the list stays null when none are present.
 */
package kd.isc.rabbitmq.entity;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;

/**
 * consumers类，对应配置信息中的consumers节点
 */
public class ConsumersEntity {
    private List<ConsumerEntity> consumers;

    @XmlElements({@XmlElement(name = "consumer", type = ConsumerEntity.class)})
    public List<ConsumerEntity> getConsumers() {
        return consumers;
    }

    public void setConsumers(List<ConsumerEntity> consumers) {
        this.consumers = consumers;
    }

    @Override
    public String toString() {
        return "ConsumersEntity [consumers=" + consumers + "]";
    }
}
