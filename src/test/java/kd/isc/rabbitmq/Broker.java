/*
 * Test helpers that reach the broker directly, beside the library: real queue names written out
 * by hand, raw publishes, reads and counts on a queue, and bounded polls.
 */
package kd.isc.rabbitmq;

import static org.junit.Assert.fail;

import com.alibaba.fastjson.JSONObject;
import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.GetResponse;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import kd.isc.rabbitmq.initialize.InitConfig;
import kd.isc.rabbitmq.util.XmlParseUtil;

public final class Broker {

    public static final String TEST_XML = "/kd/isc/rabbitmq/test/mq-test.xml";

    /** user "guest", then the middle 16 hex characters of md5("guest_guest"). */
    private static final String GUEST_PREFIX = "guest.802e1ab90d3edf1a.";

    private static Connection connection;

    private Broker() {
    }

    public static void useTestConfig() throws Exception {
        InitConfig.cacheMQConfigInfo("", XmlParseUtil.execute(TEST_XML));
    }

    public static String realQueue(String region, String queue) {
        return GUEST_PREFIX + region + "." + queue;
    }

    public static synchronized Channel channel() throws Exception {
        if (connection == null) {
            ConnectionFactory factory = new ConnectionFactory();
            factory.setHost("localhost");
            connection = factory.newConnection();
        }
        return connection.createChannel();
    }

    /** Deletes the queues, so that a test starts from nothing left by an earlier run. */
    public static void reset(String... realQueues) throws Exception {
        Channel channel = channel();
        for (String queue : realQueues) {
            channel.queueDelete(queue);
        }
        channel.close();
    }

    public static void publishRaw(String realQueue, String data, JSONObject extend) throws Exception {
        JSONObject body = new JSONObject();
        body.put("data", data);
        body.put("extend", extend);
        Channel channel = channel();
        channel.queueDeclare(realQueue, false, false, false, null);
        channel.basicPublish("", realQueue, null, body.toJSONString().getBytes(StandardCharsets.UTF_8));
        channel.close();
    }

    /** Takes the next message off the queue, waiting for it; fails when none comes. */
    public static JSONObject take(String realQueue) throws Exception {
        Channel channel = channel();
        channel.queueDeclare(realQueue, false, false, false, null);
        GetResponse[] got = new GetResponse[1];
        await(() -> (got[0] = channel.basicGet(realQueue, true)) != null);
        channel.close();
        return JSONObject.parseObject(new String(got[0].getBody(), StandardCharsets.UTF_8));
    }

    /** Declares the queue as the library does, and returns what the broker holds for it. */
    public static AMQP.Queue.DeclareOk state(String realQueue) throws Exception {
        Channel channel = channel();
        AMQP.Queue.DeclareOk state = channel.queueDeclare(realQueue, false, false, false, null);
        channel.close();
        return state;
    }

    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("condition not met within 10 s");
    }
}
