/*
 * Contract for sending text messages to one queue, and for releasing what the publisher holds
 * once it is no longer needed.
 */
package kd.isc.rabbitmq.productor.publish;

public interface MessagePublisher {

	public void publish(String message);

	public void close();

}
