/*
 * Binds a consumer element of the XML configuration; its class attribute is mapped by explicit
 * name, and autoAck stays false when the attribute is absent.
 */
package kd.isc.rabbitmq.entity;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * 消费者定义类，对应配置信息中的consumer节点
 */
public class ConsumerDef {
    private String className;
    private boolean autoAck;

    @XmlAttribute(name = "class")
    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    @XmlAttribute
    public boolean isAutoAck() {
        return autoAck;
    }

    public void setAutoAck(boolean autoAck) {
        this.autoAck = autoAck;
    }

    @Override
    public String toString() {
        return "ConsumerDef [className=" + className + ", autoAck=" + autoAck + "]";
    }

}
