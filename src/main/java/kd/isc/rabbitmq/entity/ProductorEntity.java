/*
 * Binds a productor element of the XML configuration: name, type and connection name as
 * attributes. Its extend child is not bound by JAXB; XmlParseUtil's dom4j pass fills it.
 */
package kd.isc.rabbitmq.entity;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlTransient;

public class ProductorEntity {
    private String name;
    private String type;
    private String connection;
    private ExtendEntity extend;

    @XmlAttribute
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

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

    @XmlTransient
    public ExtendEntity getExtend() {
        return extend;
    }

    public void setExtend(ExtendEntity extend) {
        this.extend = extend;
    }

    @Override
    public String toString() {
        return "ProductorEntity [name=" + name + ", type=" + type + ", connection=" + connection + ", extend="
            + extend + "]";
    }

}
