/*
 * Parameters a host system hands in to start, enable or disable consumers: the connection to
 * use, the productor whose extend data goes with auto callbacks, and the queues to consume.
 */
package kd.isc.rabbitmq.entity;

import java.util.List;

public class IERPConsumerParamEntity {
    private ConnectionEntity connectionEntity;
    private ProductorEntity autoCallBackProductor;
    private List<IERPConsumerQueue> consumerQueues;

    public ConnectionEntity getConnectionEntity() {
        return connectionEntity;
    }

    public void setConnectionEntity(ConnectionEntity connectionEntity) {
        this.connectionEntity = connectionEntity;
    }

    public ProductorEntity getAutoCallBackProductor() {
        return autoCallBackProductor;
    }

    public void setAutoCallBackProductor(ProductorEntity autoCallBackProductor) {
        this.autoCallBackProductor = autoCallBackProductor;
    }

    public List<IERPConsumerQueue> getConsumerQueues() {
        return consumerQueues;
    }

    public void setConsumerQueues(List<IERPConsumerQueue> consumerQueues) {
        this.consumerQueues = consumerQueues;
    }

    @Override
    public String toString() {
        return "IERPConsumerParamEntity [connectionEntity=" + connectionEntity + ", autoCallBackProductor="
            + autoCallBackProductor + ", consumerQueues=" + consumerQueues + "]";
    }

}
