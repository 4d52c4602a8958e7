/*
 * A caller's MessageConsumer for the tests: records each delivery with the extend context that
 * came before it, denies a first delivery whose text starts with "deny", throws on one that starts
 * with "throw", acks everything else with the callback text "callback of <message>".
 */
package kd.isc.rabbitmq;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kd.isc.rabbitmq.consumer.ack.MessageAcker;
import kd.isc.rabbitmq.consumer.subscribe.MessageConsumer;

public class RecordingConsumer extends MessageConsumer {

    private static final List<Object[]> DELIVERIES = new CopyOnWriteArrayList<Object[]>();

    private JSONObject context;

    @Override
    public void initContext(JSONObject context, String messageId, boolean redelivered, MessageAcker acker) {
        this.context = context;
    }

    @Override
    public void onMessage(String message, String messageId, boolean redelivered, MessageAcker acker) {
        DELIVERIES.add(new Object[] {message, context, redelivered});
        if (message.startsWith("throw")) {
            throw new IllegalStateException("failed on " + message);
        }
        if (message.startsWith("deny") && !redelivered) {
            acker.deny(messageId);
        } else {
            acker.ack(messageId, "callback of " + message);
        }
    }

    /** Waits for a delivery of message with the given redelivered flag; returns its context. */
    public static JSONObject await(String message, boolean redelivered) throws Exception {
        Object[][] found = new Object[1][];
        Broker.await(() -> {
            for (Object[] d : DELIVERIES) {
                if (d[0].equals(message) && d[2].equals(redelivered)) {
                    found[0] = d;
                }
            }
            return found[0] != null;
        });
        return (JSONObject) found[0][1];
    }
}
