/*
 * JAXB root of the whole XML configuration, bound to the element named root, with one child object
 * each for the connections, productors, consumers and publishers sections. A section missing from
 * the XML leaves its getter returning null, so code walking into a section must check for null
 * first.
 */
package kd.isc.rabbitmq.entity;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * 整个配置信息的实体类，对应xml配置信息中的root节点
 */
@XmlRootElement(name = "root")
public class MQConfInfoEntity {
    private ConnectionsEntity connections;
    private ProductorsEntity productors;
    private ConsumersEntity consumers;
    private PublishersEntity publishers;

    @XmlElements({@XmlElement(name = "connections", type = ConnectionsEntity.class)})
    public ConnectionsEntity getConnections() {
        return connections;
    }

    public void setConnections(ConnectionsEntity connections) {
        this.connections = connections;
    }

    @XmlElements({@XmlElement(name = "productors", type = ProductorsEntity.class)})
    public ProductorsEntity getProductors() {
        return productors;
    }

    public void setProductors(ProductorsEntity productors) {
        this.productors = productors;
    }

    @XmlElements({@XmlElement(name = "consumers", type = ConsumersEntity.class)})
    public ConsumersEntity getConsumers() {
        return consumers;
    }

    public void setConsumers(ConsumersEntity consumers) {
        this.consumers = consumers;
    }

    @XmlElements({@XmlElement(name = "publishers", type = PublishersEntity.class)})
    public PublishersEntity getPublishers() {
        return publishers;
    }

    public void setPublishers(PublishersEntity publishers) {
        this.publishers = publishers;
    }

    @Override
    public String toString() {
        return "MQConfInfoEntity [connections=" + connections + ", productors=" + productors + ", consumers="
            + consumers + ", publishers=" + publishers + "]";
    }

}
