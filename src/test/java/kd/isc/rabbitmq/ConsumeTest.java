/*
 * Consumers started from the XML file and from parameter objects, acks with callbacks, denies,
 * autoAck, and disabling and enabling a consumer.
 */
package kd.isc.rabbitmq;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;

import java.util.Collections;

import kd.isc.rabbitmq.entity.IERPConsumerParamEntity;
import kd.isc.rabbitmq.entity.IERPConsumerQueue;
import kd.isc.rabbitmq.initialize.ConfigManager;

import org.junit.BeforeClass;
import org.junit.Test;

public class ConsumeTest {

    /**
     * Real queue names built the way the library builds them: the guest prefix, then the region
     * "test", then the queue name. The tests publish straight to these names and expect the
     * consumers started from the test configuration to be reading them.
     */
    private static final String CONSUME = Broker.realQueue("test", "consume");
    private static final String AUTOACK = Broker.realQueue("test", "autoack");

    @BeforeClass
    public static void startConfiguredConsumers() throws Exception {
        // Deletes every queue this class touches, including the ".callback" queues that acks write
        // to, so a message left by an earlier run cannot satisfy an await or a message count. The
        // reset runs before any consumer starts, because deleting a queue drops the consumers
        // attached to it.
        Broker.reset(CONSUME, CONSUME + ".callback", AUTOACK, AUTOACK + ".callback", Broker.realQueue("ierp", "enable"),
            Broker.realQueue("ierp", "enable") + ".callback", Broker.realQueue("ierp", "subscribe") + ".callback",
            Broker.realQueue("ierp", "disable"), Broker.realQueue("ierp", "throws"));
        // The configuration has to be cached before initConsumer, since initConsumer starts the
        // consumers it finds there.
        Broker.useTestConfig();
        ConfigManager.initConsumer();
    }

    @Test
    public void configuredConsumerGetsDataAndExtendAndAckCallsBack() throws Exception {
        JSONObject extend = new JSONObject();
        extend.put("trace", "t1");
        // publishRaw writes the same {"data", "extend"} body that the library's publisher sends.
        // The consumer therefore gets {"trace": "t1"} as the context handed to initContext before
        // onMessage, and RecordingConsumer.await returns that context.
        Broker.publishRaw(CONSUME, "hello", extend);
        assertEquals("t1", RecordingConsumer.await("hello", false).getString("trace"));

        // An ack with callback text publishes "callback of hello" to the ".callback" queue. Its
        // extend carries "system": "test" rather than the trace sent with the message, so the
        // callback's extend is not copied from the incoming message.
        JSONObject callback = Broker.take(CONSUME + ".callback");
        assertEquals("callback of hello", callback.getString("data"));
        assertEquals("test", callback.getJSONObject("extend").getString("system"));
        // one unacked message at a time: the next one arrives only because the first was acked
        Broker.publishRaw(CONSUME, "after hello", null);
        RecordingConsumer.await("after hello", false);
    }

    @Test
    public void denyPutsMessageBackForRedelivery() throws Exception {
        // RecordingConsumer denies the first delivery of any text starting with "deny". The test
        // waits for that delivery (redelivered false) and then for the broker's second delivery
        // (redelivered true), which is acked.
        Broker.publishRaw(CONSUME, "deny once", null);
        RecordingConsumer.await("deny once", false);
        RecordingConsumer.await("deny once", true);
    }

    @Test
    public void autoAckTouchesNoBroker() throws Exception {
        Broker.publishRaw(AUTOACK, "auto one", null);
        Broker.publishRaw(AUTOACK, "auto two", null);
        RecordingConsumer.await("auto one", false);
        // an ack of an autoAck delivery would close the channel before the second message
        RecordingConsumer.await("auto two", false);
        // Broker.state declares the callback queue and reads its count. A count of 0 means no
        // callback was published for either autoAck message.
        assertEquals(0, Broker.state(AUTOACK + ".callback").getMessageCount());
    }

    @Test
    public void ierpConsumerCallsBackThroughHandedInProductor() throws Exception {
        // autoCallBack is true here, and the handed-in productor "rabbitmq" is where the
        // callback's "system": "test" extend comes from.
        IERPConsumerParamEntity param = ierpParam("enable", true);
        param.setAutoCallBackProductor(ConfigManager.getProductor("rabbitmq"));
        ConfigManager.ierpEnableConsumer(param);
        Broker.publishRaw(Broker.realQueue("ierp", "enable"), "ierp hello", null);
        RecordingConsumer.await("ierp hello", false);

        JSONObject callback = Broker.take(Broker.realQueue("ierp", "enable") + ".callback");
        assertEquals("callback of ierp hello", callback.getString("data"));
        assertEquals("test", callback.getJSONObject("extend").getString("system"));
    }

    @Test
    public void failingOnMessageDoesNotHoldBackTheNextDelivery() throws Exception {
        String queue = Broker.realQueue("ierp", "throws");
        // autoCallBack is false, and "throw first" makes onMessage throw. The test passes only if
        // the second message, published right after, still reaches the consumer.
        ConfigManager.ierpEnableConsumer(ierpParam("throws", false));
        Broker.publishRaw(queue, "throw first", null);
        Broker.publishRaw(queue, "after throw", null);
        RecordingConsumer.await("after throw", false);
    }

    @Test
    public void ierpAutoSubscribeConsumesCallbackQueue() throws Exception {
        // Per the assertion below, an auto-subscribe consumer reads the ".callback" queue of
        // region "ierp", queue "subscribe", not the queue itself.
        ConfigManager.ierpDealAutoSubscribeConsumer(ierpParam("subscribe", false));
        Broker.publishRaw(Broker.realQueue("ierp", "subscribe") + ".callback", "subscribed", null);
        RecordingConsumer.await("subscribed", false);
    }

    @Test
    public void disabledQueueReturnsMessageUntilEnabled() throws Exception {
        String queue = Broker.realQueue("ierp", "disable");
        IERPConsumerParamEntity param = ierpParam("disable", false);
        ConfigManager.ierpEnableConsumer(param);
        ConfigManager.ierpDisableConsumer(param);
        Broker.publishRaw(queue, "while disabled", null);
        // Polls until the broker reports no consumer and one waiting message. Each poll calls
        // Broker.state twice, and each call declares the queue again.
        Broker.await(() -> Broker.state(queue).getConsumerCount() == 0 && Broker.state(queue).getMessageCount() == 1);

        ConfigManager.ierpEnableConsumer(param);
        // The redelivered flag must be true. RabbitMQ sets it only for a message it has handed out
        // before, so the message was delivered once and put back before the consumer was enabled
        // again.
        RecordingConsumer.await("while disabled", true);
    }

    /**
     * Builds a single-queue parameter for region "ierp" on connection "local", with
     * RecordingConsumer as the consumer class. It sets no callback productor; the one test that
     * needs callbacks sets it afterwards.
     */
    private static IERPConsumerParamEntity ierpParam(String queueName, boolean autoCallBack) {
        IERPConsumerQueue queue = new IERPConsumerQueue();
        queue.setRegion("ierp");
        queue.setQueueName(queueName);
        queue.setConsumerClass(RecordingConsumer.class.getName());
        queue.setAutoCallBack(autoCallBack);
        IERPConsumerParamEntity param = new IERPConsumerParamEntity();
        param.setConnectionEntity(ConfigManager.getConnection("local"));
        param.setConsumerQueues(Collections.singletonList(queue));
        return param;
    }
}
