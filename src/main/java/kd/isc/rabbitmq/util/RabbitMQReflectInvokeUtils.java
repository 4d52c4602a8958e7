/*
 * Forwards handling-capacity figures through reflection to the class named by
 * MQConstantEnum.IERP_HAND_CAPACITY_CLASS. Consumer values go to its static
 * doCaculateReceivehandcapacity and publisher values go to doCaculatePushhandcapacity. Each
 * overload picks the target method by its own parameter type (long, String or byte[]), so the
 * target class must declare a matching method for each type used. The class and method are looked
 * up again on every call. Any failure, including an exception thrown by the target, is only
 * logged.
 */
package kd.isc.rabbitmq.util;

import java.lang.reflect.Method;

import kd.isc.rabbitmq.constant.MQConstantEnum;

import org.apache.log4j.Logger;

public class RabbitMQReflectInvokeUtils {
	
	private static Logger log = Logger.getLogger(RabbitMQReflectInvokeUtils.class.getName());
	
	/**
	 * RabbitMQ consumer receive data handling capacity
	 * @param receivehandcapacity hand capacity
	 */
	public static void consumerMsgHandcapacity(long receivehandcapacity){
		try{
			Class clazz = Class.forName(MQConstantEnum.IERP_HAND_CAPACITY_CLASS.getDesc());
			// getMethod matches exact parameter types, so the target must take a primitive long;
			// the boxed Long passed to invoke is unwrapped on the way in.
			Method m = clazz.getMethod("doCaculateReceivehandcapacity", long.class);
			// Passing the Class object as receiver works only because the target method is static,
			// in which case the receiver is ignored.
			m.invoke(clazz, receivehandcapacity);
		}catch(Exception e){
			log.error(new StringBuilder("IERP system invoke MQ consumer handling capacity operation, class is not find.exception class:").append(MQConstantEnum.IERP_HAND_CAPACITY_CLASS.getDesc()).toString(),e);
		}
	}
	
	
	/**
	 * RabbitMQ consumer receive data handling capacity
	 * @param receivehandcapacity hand capacity
	 */
	public static void consumerMsgHandcapacity(String receivehandcapacity){
		try{
			Class clazz = Class.forName(MQConstantEnum.IERP_HAND_CAPACITY_CLASS.getDesc());
			// A null String is passed through to the target as a null argument.
			Method m = clazz.getMethod("doCaculateReceivehandcapacity", String.class);
			m.invoke(clazz, receivehandcapacity);
		}catch(Exception e){
			log.error(new StringBuilder("IERP system invoke MQ consumer handling capacity operation, class is not find.exception class:").append(MQConstantEnum.IERP_HAND_CAPACITY_CLASS.getDesc()).toString(),e);
		}
	}
	
	
	/**
	 * RabbitMQ consumer receive data handling capacity
	 * @param receivehandcapacity hand capacity
	 */
	public static void consumerMsgHandcapacity(byte[] receivehandcapacity){
		try{
			Class clazz = Class.forName(MQConstantEnum.IERP_HAND_CAPACITY_CLASS.getDesc());
			Method m = clazz.getMethod("doCaculateReceivehandcapacity", byte[].class);
			// Wrapping in an Object array makes the byte array the single argument instead of
			// relying on varargs handling.
			m.invoke(clazz, new Object[]{receivehandcapacity});
		}catch(Exception e){
			log.error(new StringBuilder("IERP system invoke MQ consumer handling capacity operation, class is not find.exception class:").append(MQConstantEnum.IERP_HAND_CAPACITY_CLASS.getDesc()).toString(),e);
		}
	}
	
	
	/**
	 * RabbitMQ productor send msg to MQ handling capacity
	 * @param pushhandcapacity hand capacity
	 */
	public static void publishMsgHandcapacity(long pushhandcapacity){
		try{
			Class clazz = Class.forName(MQConstantEnum.IERP_HAND_CAPACITY_CLASS.getDesc());
			// Uses the same lookup as the consumer long overload but against the push method, so
			// receive and publish figures go to separate methods.
			Method m = clazz.getMethod("doCaculatePushhandcapacity", long.class);
			m.invoke(clazz, pushhandcapacity);
		}catch(Exception e){
			log.error(new StringBuilder("IERP system invoke MQ productor handling capacity operation, class is not find.exception class:").append(MQConstantEnum.IERP_HAND_CAPACITY_CLASS.getDesc()).toString(),e);	
		}
	}
	
	
	/**
	 * RabbitMQ productor send msg to MQ handling capacity
	 * @param pushhandcapacity hand capacity
	 */
	public static void publishMsgHandcapacity(String pushhandcapacity){
		try{
			Class clazz = Class.forName(MQConstantEnum.IERP_HAND_CAPACITY_CLASS.getDesc());
			Method m = clazz.getMethod("doCaculatePushhandcapacity", String.class);
			m.invoke(clazz, pushhandcapacity);
		}catch(Exception e){
			log.error(new StringBuilder("IERP system invoke MQ productor handling capacity operation, class is not find.exception class:").append(MQConstantEnum.IERP_HAND_CAPACITY_CLASS.getDesc()).toString(),e);
		}
	}
	
	
	/**
	 * RabbitMQ productor send msg  to MQ handling capacity
	 * @param pushhandcapacity hand capacity
	 */
	public static void publishMsgHandcapacity(byte[] pushhandcapacity){
		try{
			Class clazz = Class.forName(MQConstantEnum.IERP_HAND_CAPACITY_CLASS.getDesc());
			Method m = clazz.getMethod("doCaculatePushhandcapacity", byte[].class);
			m.invoke(clazz, new Object[]{pushhandcapacity});
		}catch(Exception e){
			// Errors go to the log only; the caller cannot tell whether the figure was recorded.
			log.error(new StringBuilder("IERP system invoke MQ productor handling capacity operation, class is not find.exception class:").append(MQConstantEnum.IERP_HAND_CAPACITY_CLASS.getDesc()).toString(),e);
		}
	}
	
}
