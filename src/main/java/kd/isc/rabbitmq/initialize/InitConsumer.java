/*
 * Turns consumer definitions into queue registrations with QueueManager. The file-driven path
 * walks each consumer and resolves its connection by name through ConfigManager. For RabbitMQ-type
 * consumers it registers every queue of every region; other types are skipped. The ierp paths take
 * a parameter object and hand each queue to QueueManager.initIerpPerConsumerQueue, either with the
 * auto-callback producer or without one.
 */
package kd.isc.rabbitmq.initialize;

import java.util.List;

import kd.isc.rabbitmq.constant.MQConstantEnum;
import kd.isc.rabbitmq.consumer.QueueManager;
import kd.isc.rabbitmq.entity.ConnectionEntity;
import kd.isc.rabbitmq.entity.ConsumerEntity;
import kd.isc.rabbitmq.entity.ConsumersEntity;
import kd.isc.rabbitmq.entity.IERPConsumerParamEntity;
import kd.isc.rabbitmq.entity.IERPConsumerQueue;
import kd.isc.rabbitmq.entity.ProductorEntity;
import kd.isc.rabbitmq.entity.QueueDef;
import kd.isc.rabbitmq.entity.RegionDef;
import kd.isc.rabbitmq.util.StringUtils;

import org.apache.log4j.Logger;

public class InitConsumer {
	private static Logger log = Logger.getLogger(InitConsumer.class.getName());
	
	/**
	 * <p>Description:初始化消费端</p>
	 * @param consumers  void
	 */
	protected static void initConsumer(ConsumersEntity consumers) {
		// 处理每个消费端信息。
		List<ConsumerEntity> consumerList = consumers.getConsumers();
		for (ConsumerEntity consumer : consumerList) {
			dealPerConsumer(consumer);
		}
	}
	
	protected static void ierpDealPerConsumerServer(IERPConsumerParamEntity consumerParam) {
		ConnectionEntity mqConn = consumerParam.getConnectionEntity();
		ProductorEntity autoCallBackProductor = consumerParam.getAutoCallBackProductor();
		for (IERPConsumerQueue consumerQueue : consumerParam.getConsumerQueues()) {
			// Passes false and the callback producer; the auto-subscribe path below passes true
			// with no producer.
			QueueManager.initIerpPerConsumerQueue(consumerQueue,mqConn, autoCallBackProductor, false);
		}
	}
	
	protected static void ierpDealPerAutoSubscribeConsumer(IERPConsumerParamEntity consumerParam) {
		ConnectionEntity mqConn = consumerParam.getConnectionEntity();
		for (IERPConsumerQueue consumerQueue : consumerParam.getConsumerQueues()) {
			QueueManager.initIerpPerConsumerQueue(consumerQueue,mqConn, null, true);
		}
	}
	
	
	/**
	 * <p>Description:遍历消费端需要订阅的region信息并启动消费端线程</p>
	 * @param consumer  void
	 */
	private static void dealPerConsumer(ConsumerEntity consumer) {	
		String mqType = consumer.getType();
		// A blank type defaults to RabbitMQ, so blank-typed consumers always take the registration
		// branch below.
		if (StringUtils.isEmpty(mqType)) {
			mqType = MQConstantEnum.RABBITMQ_TYPE.getDesc();
		}

		String connectionName = consumer.getConnection();
		// The result is null when no connection matches the name, and it is passed on to
		// QueueManager unchanged.
		ConnectionEntity conn = ConfigManager.getConnection(connectionName);
		if (!StringUtils.isEmpty(mqType)
				&& MQConstantEnum.RABBITMQ_TYPE.getDesc().equalsIgnoreCase(mqType)) {
			List<RegionDef> regionDefs = consumer.getRegionDefs();
			for (RegionDef region : regionDefs) {
				// Each region has its own try block, so a failing region is logged and the
				// remaining regions are still registered.
				try {
					initRegion(region, conn);
				} catch (Exception e) {
					log.error(new StringBuilder("init mq for region ").append(region).append("error").toString(), e);
				}
			}	
		} else {
			return;// other MQ
		}
	}
	
	
	/***
	 * <p>Description:初始化region信息</p> 
	 * @param region
	 * @param conn
	 */
	private static void initRegion(RegionDef region, ConnectionEntity conn) {
	    // A null region is logged as a warning and skipped, while a null queue list is skipped
	    // without logging.
	    if(region==null){
	    	log.warn("the other systme get region information failed.");
	    	return;
	    }
		String name = region.getName();
		List<QueueDef> queues = region.getQueues();
		if(queues==null){
			return;
		}
		for (QueueDef queue : queues) {
			initQueue(name, queue,conn);
		}
	}
	

	/**
	 * <p>Description:将队列加入队列管理</p>
	 * @param region
	 * @param queueDef
	 * @param conn
	 */
	private static void initQueue(String region,
			QueueDef queueDef, ConnectionEntity conn) {
		QueueManager.add( region, queueDef,conn);

	}
	
	
}
