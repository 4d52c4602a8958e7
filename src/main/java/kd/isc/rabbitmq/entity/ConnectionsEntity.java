/*
 * Binds the connections element; each connection child becomes one ConnectionEntity in document
 * order, and the list stays null when there are none.
 */
package kd.isc.rabbitmq.entity;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;

public class ConnectionsEntity {
    private List<ConnectionEntity> connections;

    @XmlElements({@XmlElement(name = "connection", type = ConnectionEntity.class)})
    public List<ConnectionEntity> getConnections() {
        return connections;
    }

    public void setConnections(List<ConnectionEntity> connections) {
        this.connections = connections;
    }

    @Override
    public String toString() {
        return "ConnectionsEntity [connections=" + connections + "]";
    }

}
