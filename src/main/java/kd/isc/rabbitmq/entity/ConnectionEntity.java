/*
 * Binds a connection element of the XML configuration: its name attribute and the username,
 * password, host and port child elements that open a connection to the MQ server.
 */
package kd.isc.rabbitmq.entity;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

public class ConnectionEntity {
    private String name;
    private String userName;
    private String password;
    private String host;
    private String port;

    @XmlAttribute
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @XmlElement(name = "username")
    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @XmlElement(name = "password")
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @XmlElement(name = "host")
    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    @XmlElement(name = "port")
    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    @Override
    public String toString() {
        return "ConnectionEntity [name=" + name + ", userName=" + userName + ", password=" + password + ", host="
            + host + ", port=" + port + "]";
    }

}
