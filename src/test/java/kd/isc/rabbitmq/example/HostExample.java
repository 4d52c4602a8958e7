/*
 * Example of the host system's part: starts the configured consumers, sends one message with
 * DemoProductor and one through the publisher "demo" of isc-rabbitmq.xml, waits for the
 * deliveries and their callbacks, then exits.
 */
package kd.isc.rabbitmq.example;

import kd.isc.rabbitmq.initialize.ConfigManager;
import kd.isc.rabbitmq.productor.mqfactory.DemoProductor;
import kd.isc.rabbitmq.productor.mqfactory.MQProductor;

public class HostExample {

    public static void main(String[] args) throws Exception {
        ConfigManager.initConsumer();
        DemoProductor.rabbitDemoProductor();
        MQProductor.publish("demo", args.length > 0 ? String.join(" ", args) : "hello from the host example");
        Thread.sleep(5000);
        // The pooled connections keep non-daemon threads alive, so the example ends the JVM itself.
        System.exit(0);
    }
}
