/*
 * Periodic reload of the MQ configuration, started by InitConfig when mq.config.refresh is a
 * positive number of seconds. Each round loads the file through the class named by
 * mq.config.initclass and stores the result for mq.server.type; a failed round is logged and the
 * next one tries again.
 */
package kd.isc.rabbitmq.thread;

import java.util.Properties;

import kd.isc.rabbitmq.constant.MQConstantEnum;
import kd.isc.rabbitmq.initialize.InitConfig;

import org.apache.log4j.Logger;

public class RefreshReadTask implements Runnable {

	private static Logger log = Logger.getLogger(RefreshReadTask.class.getName());

	private Properties sysProperties;

	public RefreshReadTask(Properties sysProperties) {
		this.sysProperties = sysProperties;
	}

	@Override
	public void run() {
		String dealClass = sysProperties.getProperty(MQConstantEnum.MQ_CONFIG_INITCLASS.getDesc());
		String path = sysProperties.getProperty(MQConstantEnum.MQ_CONFIG_PATH.getDesc());
		String sysType = sysProperties.getProperty(MQConstantEnum.MQ_SERVER_TYPE.getDesc());
		long refreshMillis = Long.parseLong(sysProperties.getProperty(MQConstantEnum.MQ_CONFIG_REFRESH.getDesc())) * 1000L;
		while (true) {
			try {
				InitConfig.cacheMQConfigInfo(sysType, InitConfig.loadMQConfigInfo(dealClass, path));
			} catch (Exception e) {
				log.error(new StringBuilder("refresh MQ config information failed.").append(e.getMessage()).toString(), e);
			}
			try {
				Thread.sleep(refreshMillis);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

}
