/*
 * Binds the publishers element; each publisher child fills publisherList in document order.
 */
package kd.isc.rabbitmq.entity;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;

/**
 * publishers实体类，对应配置信息中的publishers节点
 */
public class PublishersEntity {
    private List<PublisherEntity> publisherList;

    /**
     * The list stays null when no publisher element is present.
     */
    @XmlElements({@XmlElement(name = "publisher", type = PublisherEntity.class)})
    public List<PublisherEntity> getPublisherList() {
        return publisherList;
    }

    public void setPublisherList(List<PublisherEntity> publisherList) {
        this.publisherList = publisherList;
    }

    @Override
    public String toString() {
        return "PublishersEntity [publisherList=" + publisherList + "]";
    }

}
