/*
 * Local thread lifecycle wrapper that RabbitConnectionFactory falls back on outside the host
 * system: it hands back the executor it gets, as RabbitConnectionFactory.wrap does for
 * connections.
 */
package kd.isc.rabbitmq.thread;

import java.util.concurrent.ExecutorService;

public class ThreadLifeCycleManager {

	public static ExecutorService wrapExecutorService(ExecutorService es) {
		return es;
	}

}
