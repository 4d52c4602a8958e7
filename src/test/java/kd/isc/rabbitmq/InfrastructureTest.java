/*
 * The host and local channel caches, throughput figures, pooled connections and new channels, the
 * batch factory, and the real queue names they rest on.
 */
package kd.isc.rabbitmq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import kd.isc.base.model.openapi.ThroughputCountOpenApi;
import kd.isc.rabbitmq.connection.ChannelFactory;
import kd.isc.rabbitmq.connection.RabbitConnectionFactory;
import kd.isc.rabbitmq.consumer.QueueManager;
import kd.isc.rabbitmq.entity.ConnectionEntity;
import kd.isc.rabbitmq.initialize.ConfigManager;
import kd.isc.rabbitmq.productor.mqfactory.MQBatchFactory;
import kd.isc.rabbitmq.util.RabbitMQCacheUtils;
import kd.isc.rabbitmq.util.RabbitMQReflectInvokeUtils;

import org.junit.BeforeClass;
import org.junit.Test;

public class InfrastructureTest {

    @BeforeClass
    public static void useTestConfig() throws Exception {
        Broker.useTestConfig();
    }

    @Test
    public void channelsGoToHostCacheOrLocalLists() throws Exception {
        // Both channels come from Broker's shared connection, which stays open after the test;
        // only the channels are closed at the end.
        Channel first = Broker.channel();
        Channel second = Broker.channel();
        List<Channel> channels = Arrays.asList(first);
        RabbitMQCacheUtils.putChannel2Cache("host.queue", channels);
        // assertSame shows the host cache keeps the list object it was given, not a copy.
        assertSame(channels, RabbitMQCacheUtils.getCacheChannel("host.queue"));
        RabbitMQCacheUtils.removeCacheChannel("host.queue");
        assertNull(RabbitMQCacheUtils.getCacheChannel("host.queue"));

        RabbitMQCacheUtils.putChannel("local.queue", first);
        RabbitMQCacheUtils.putChannel("local.queue", second);
        // putChannel appends to a per-key local list, so two puts under "local.queue" read back in
        // put order as [first, second].
        assertEquals(Arrays.asList(first, second), RabbitMQCacheUtils.takeChanel("local.queue"));
        RabbitMQCacheUtils.removeChannel("local.queue");
        assertNull(RabbitMQCacheUtils.takeChanel("local.queue"));
        first.close();
        second.close();
    }

    @Test
    public void throughputFiguresReachHostCounter() {
        // The totals are read first because the counters are cumulative across every test in the
        // JVM. Receives add 5 + 3 (the three characters of "abc") + 7 (array length) = 15. Pushes
        // add 2 + 2 + 4 = 8.
        long received = ThroughputCountOpenApi.getReceiveTotal();
        long pushed = ThroughputCountOpenApi.getPushTotal();
        RabbitMQReflectInvokeUtils.consumerMsgHandcapacity(5L);
        RabbitMQReflectInvokeUtils.consumerMsgHandcapacity("abc");
        RabbitMQReflectInvokeUtils.consumerMsgHandcapacity(new byte[7]);
        RabbitMQReflectInvokeUtils.publishMsgHandcapacity(2L);
        RabbitMQReflectInvokeUtils.publishMsgHandcapacity("ab");
        RabbitMQReflectInvokeUtils.publishMsgHandcapacity(new byte[4]);
        assertEquals(received + 15, ThroughputCountOpenApi.getReceiveTotal());
        assertEquals(pushed + 8, ThroughputCountOpenApi.getPushTotal());
    }

    @Test
    public void connectionIsPooledPerKeyAndEachChannelIsNew() throws Exception {
        ConnectionEntity conn = ConfigManager.getConnection("local");
        Connection pooled = RabbitConnectionFactory.getConnection("guest.mq.server.pool", conn);
        // Connections are pooled by key string. The same key returns the same connection, and
        // another key opens a different one even for the same ConnectionEntity.
        assertSame(pooled, RabbitConnectionFactory.getConnection("guest.mq.server.pool", conn));
        assertNotSame(pooled, RabbitConnectionFactory.getConnection("guest.mq.server.elsewhere", conn));

        Channel first = ChannelFactory.getChannel("pool", conn);
        Channel second = ChannelFactory.getChannel("pool", conn);
        // Each getChannel call opens a fresh channel, shown by different channel numbers, on one
        // shared connection.
        assertNotEquals(first.getChannelNumber(), second.getChannelNumber());
        assertSame(first.getConnection(), second.getConnection());
        first.close();
        second.close();
    }

    @Test
    public void batchFactoryKeepsRabbitmqProductorsOnly() throws Exception {
        // Three names go in, and the private "list" field, read through reflection, holds one
        // entry: only the productor named "rabbitmq" is kept.
        MQBatchFactory batch = new MQBatchFactory(Arrays.asList("rabbitmq", "other", "nothing"));
        Field list = MQBatchFactory.class.getDeclaredField("list");
        list.setAccessible(true);
        assertEquals(1, ((List<?>) list.get(batch)).size());
    }

    @Test
    public void realQueueNameCarriesDebugTagAndCallback() {
        // Checks that the prefix written by hand in Broker matches what getRealQueueName derives
        // from user "guest" and password "guest" when callback is false and no debug tag is set.
        assertEquals(Broker.realQueue("r", "q"), QueueManager.getRealQueueName("guest", "guest", "r", "q", false));
        System.setProperty("mq.debug.queue.tag", "dbg");
        try {
            // With mq.debug.queue.tag set to "dbg" and callback true, the name gains
            // ".dbg.callback", giving the guest prefix plus "r.q.dbg.callback".
            assertEquals(Broker.realQueue("r", "q") + ".dbg.callback",
                QueueManager.getRealQueueName("guest", "guest", "r", "q", true));
        } finally {
            // The property is cleared in finally. Otherwise other tests in the same JVM would
            // derive tagged queue names and miss their queues.
            System.clearProperty("mq.debug.queue.tag");
        }
    }
}
