/*
 * Builds a list of MQ factories from producer config names. Each name is looked up through
 * ConfigManager, and a RabbitMQFactory is added for each config whose type matches the RabbitMQ
 * type, ignoring case.
 */
package kd.isc.rabbitmq.productor.mqfactory;

import java.util.ArrayList;
import java.util.List;

import kd.isc.rabbitmq.constant.MQConstantEnum;
import kd.isc.rabbitmq.entity.ProductorEntity;
import kd.isc.rabbitmq.initialize.ConfigManager;
import kd.isc.rabbitmq.util.CollectionUtils;
import kd.isc.rabbitmq.util.StringUtils;

public class MQBatchFactory {

	private List<MQFactory>	list = new ArrayList<MQFactory>();

	public MQBatchFactory(List<String> names) {
		if (CollectionUtils.isEmpty(names)) {
			// A null or empty name list leaves the factory list empty.
			return;
		}
		
		ProductorEntity configInfo = null;
		for (String name : names) {
			configInfo = ConfigManager.getProductor(name);
			// Names with no producer config are skipped instead of failing the batch.
			if (StringUtils.isNullObj(configInfo)) {
				continue;
			}

			if (MQConstantEnum.RABBITMQ_TYPE.getDesc().equalsIgnoreCase(configInfo.getType())) {
				list.add(new RabbitMQFactory());
			}
		}
	}

}
