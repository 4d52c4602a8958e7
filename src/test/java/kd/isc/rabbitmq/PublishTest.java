/*
 * Publishing through a productor, a publisher entry, a parameter entity and a connection handed
 * in, and the checks on their input.
 */
package kd.isc.rabbitmq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;

import com.alibaba.fastjson.JSONObject;

import kd.isc.base.model.openapi.ThroughputCountOpenApi;
import kd.isc.rabbitmq.entity.ProductorParamEntity;
import kd.isc.rabbitmq.initialize.ConfigManager;
import kd.isc.rabbitmq.productor.mqfactory.DemoProductor;
import kd.isc.rabbitmq.productor.mqfactory.MQFactory;
import kd.isc.rabbitmq.productor.mqfactory.MQProductor;
import kd.isc.rabbitmq.productor.publish.MessagePublisher;

import org.junit.BeforeClass;
import org.junit.Test;

public class PublishTest {

    @BeforeClass
    public static void useTestConfig() throws Exception {
        Broker.useTestConfig();
    }

    @Test
    public void demoProductorPublishesAndStartsCallbackConsumer() throws Exception {
        String queue = Broker.realQueue("kingdee", "test_1");
        // Both queues are deleted first, so the message taken and the consumer count below come
        // only from this run.
        Broker.reset(queue, queue + ".callback");
        DemoProductor.rabbitDemoProductor();

        JSONObject message = Broker.take(queue);
        assertNotNull(message.getString("data"));
        assertEquals("test", message.getJSONObject("extend").getString("system"));
        // DemoProductor also starts a consumer on the ".callback" queue, and the broker reports
        // exactly one.
        assertEquals(1, Broker.state(queue + ".callback").getConsumerCount());
    }

    @Test
    public void factoryKeepsItsProductorAfterAnotherLookup() throws Exception {
        String queue = Broker.realQueue("param", "kept");
        Broker.reset(queue);
        MQFactory factory = MQFactory.get("rabbitmq");
        // This second lookup must not change the productor held by the factory from the first
        // lookup; the extend "system": "test" below shows "rabbitmq" is still used.
        MQFactory.get("other");
        MessagePublisher publisher = factory.createSimplePublisher("param", "kept", null);
        publisher.publish("kept");
        // close closes the publisher's channel; the message is already on the broker and stays in
        // the queue.
        publisher.close();
        assertEquals("test", Broker.take(queue).getJSONObject("extend").getString("system"));
    }

    @Test
    public void publisherEntrySendsToEveryListedQueue() throws Exception {
        String[] queues = {Broker.realQueue("pa", "one"), Broker.realQueue("pa", "two"), Broker.realQueue("pb", "one")};
        Broker.reset(queues);
        // The publisher entry "fanout" sends the one message to three queues across regions "pa"
        // and "pb", and each queue gets its own copy.
        MQProductor.publish("fanout", "to all");
        for (String queue : queues) {
            assertEquals("to all", Broker.take(queue).getString("data"));
        }
    }

    @Test
    public void parameterEntityPublishesThroughNamedProductor() throws Exception {
        String queue = Broker.realQueue("param", "entity");
        Broker.reset(queue);
        // The entity names the productor "rabbitmq", region "param" and queue "entity", and
        // carries the message text.
        MQProductor.publish(new ProductorParamEntity("rabbitmq", "param", "entity", null, "by entity"));

        JSONObject message = Broker.take(queue);
        assertEquals("by entity", message.getString("data"));
        assertEquals("test", message.getJSONObject("extend").getString("system"));
    }

    @Test
    public void handedInConnectionCarriesExtendAndCountsBytes() throws Exception {
        String queue = Broker.realQueue("handed", "in");
        Broker.reset(queue);
        JSONObject extend = new JSONObject();
        extend.put("tenant", "t9");
        long pushed = ThroughputCountOpenApi.getPushTotal();
        ProductorParamEntity param = new ProductorParamEntity(ConfigManager.getConnection("local"), "handed", "in", null);
        // The connection is handed in instead of named by a productor, so the extend passed with
        // the call ({"tenant": "t9"}) is the one that arrives.
        MQProductor.publish(param, "h\u00e9llo", extend);

        JSONObject message = Broker.take(queue);
        assertEquals("h\u00e9llo", message.getString("data"));
        assertEquals("t9", message.getJSONObject("extend").getString("tenant"));
        // The push counter grows by the message's byte length. Under a UTF-8 default charset that
        // is 6, because é takes two bytes.
        assertEquals(pushed + "h\u00e9llo".getBytes().length, ThroughputCountOpenApi.getPushTotal());
    }

    @Test
    public void rejectsMissingInput() {
        ProductorParamEntity param = new ProductorParamEntity(ConfigManager.getConnection("local"), "handed", "in", null);
        // Each case must throw: an empty message, an unknown publisher name, a null entity, and a
        // handed-in connection with a null extend.
        assertThrows(RuntimeException.class, () -> MQProductor.publish("fanout", ""));
        assertThrows(RuntimeException.class, () -> MQProductor.publish("no such publisher", "m"));
        assertThrows(RuntimeException.class, () -> MQProductor.publish((ProductorParamEntity) null));
        assertThrows(RuntimeException.class, () -> MQProductor.publish(param, "m", null));
    }
}
