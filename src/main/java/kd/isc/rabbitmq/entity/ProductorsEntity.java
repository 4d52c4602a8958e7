/*
 * Binds the productors element; each productor child becomes one ProductorEntity in document
 * order, and the list stays null when there are none.
 */
package kd.isc.rabbitmq.entity;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;

/**
 * productors实体类，对应配置信息中的productors节点
 */
public class ProductorsEntity {
    private List<ProductorEntity> productors;

    @XmlElements({@XmlElement(name = "productor", type = ProductorEntity.class)})
    public List<ProductorEntity> getProductors() {
        return productors;
    }

    public void setProductors(List<ProductorEntity> productors) {
        this.productors = productors;
    }

    @Override
    public String toString() {
        return "ProductorsEntity [productors=" + productors + "]";
    }

}
