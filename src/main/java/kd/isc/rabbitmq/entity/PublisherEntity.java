/*
 * Binds a publisher element of the XML configuration, with its own name and a productor reference
 * as attributes. Its region children become RegionDef items that carry the queues, and missing
 * attributes stay null.
 */
package kd.isc.rabbitmq.entity;

import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;

/**
 * publisher实体类，对应配置信息中的publisher节点
 */
public class PublisherEntity {
    private String name;
    private String productor;
    private List<RegionDef> regionDefs;

    @XmlAttribute
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Holds the productor's name as text, not the ProductorEntity itself.
     */
    @XmlAttribute
    public String getProductor() {
        return productor;
    }

    public void setProductor(String productor) {
        this.productor = productor;
    }

    @XmlElements({@XmlElement(name = "region", type = RegionDef.class)})
    public List<RegionDef> getRegionDefs() {
        return regionDefs;
    }

    public void setRegionDefs(List<RegionDef> regionDefs) {
        this.regionDefs = regionDefs;
    }

    @Override
    public String toString() {
        return "PublisherEntity [name=" + name + ", productor=" + productor + ", regionDefs=" + regionDefs + "]";
    }

}
