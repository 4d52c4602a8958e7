/*
 * Binds a consumer element of the XML configuration, with type and connection name as attributes
 * and region children as RegionDef items. A missing attribute leaves its field null.
 */
package kd.isc.rabbitmq.entity;

import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;

/**
 * consumer类，对应配置信息中的consumer节点
 */
public class ConsumerEntity {
    private String type;
    private String connection;
    private List<RegionDef> regionDefs;

    @XmlAttribute
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @XmlAttribute
    public String getConnection() {
        return connection;
    }

    public void setConnection(String connection) {
        this.connection = connection;
    }

    /**
     * Each region child becomes one RegionDef in document order; with no region children the list
     * stays null rather than empty.
     */
    @XmlElements({@XmlElement(name = "region", type = RegionDef.class)})
    public List<RegionDef> getRegionDefs() {
        return regionDefs;
    }

    public void setRegionDefs(List<RegionDef> regionDefs) {
        this.regionDefs = regionDefs;
    }

    @Override
    public String toString() {
        return "ConsumerEntity [type=" + type + ", connection=" + connection + ", regionDefs=" + regionDefs + "]";
    }

}
