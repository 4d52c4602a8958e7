/*
 * Hands out a new RabbitMQ channel for a region's connection details. The channel is opened on a
 * connection that RabbitConnectionFactory caches under a key built from the user name and region.
 * Errors surface as RuntimeException.
 */
package kd.isc.rabbitmq.connection;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;

import java.io.IOException;

import kd.isc.rabbitmq.consumer.QueueManager;
import kd.isc.rabbitmq.entity.ConnectionEntity;

import org.apache.log4j.Logger;

/**
 * rabbitMQ channel factory
 */
public class ChannelFactory
{
    private static Logger logger = Logger.getLogger(ChannelFactory.class.getName());

    private ChannelFactory()
    {

    }

    /**
     * Each call opens a fresh channel, so the caller owns it. For example, user "user1" and region
     * "east" give the key "user1.mq.server.east", and every channel for that key shares one
     * connection.
     */
    public static Channel getChannel(String region, ConnectionEntity xmlConInfo)
    {
        if (xmlConInfo == null)
        {
            logger.error("get MQ connection information failed.");
            throw new RuntimeException("create MQ channel ,get MQ connection information failed.");
        }

        String serverKey = QueueManager.getRegionServerKey(xmlConInfo.getUserName(), region);
        Connection con = null;
        try
        {
            con = RabbitConnectionFactory.getConnection(serverKey, xmlConInfo);
            return con.createChannel();
        }
        catch (IOException e)
        {
            // Only IOException from createChannel is wrapped here; a RuntimeException from
            // getConnection passes through unchanged.
            logger.error(e.getMessage());
            throw new RuntimeException("can't create channel", e);
        }
    }
}
