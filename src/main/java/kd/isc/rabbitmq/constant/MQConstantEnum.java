/*
 * Holds the string constants for MQ configuration: XML node and attribute names, property keys,
 * default values and fully qualified class names. Each constant's text comes from getDesc().
 * Callers compare against getDesc(), not name(). Because DEFAULT_MQ_NAME and RABBITMQ_TYPE both
 * hold "rabbitmq", a lookup by text cannot tell those two apart.
 */
package kd.isc.rabbitmq.constant;

/**
 * description: constant fields
 */
public enum MQConstantEnum {

    /**
     * providers node
     */
    PRODUCTOR_NODE("productor"),

    CONNECTION_NODE("connection"),

    ATTR_NAME("name"),

    ATTR_TYPE("type"),

    ATTR_CLASS("class"),

    ATTR_EXTEND("extend"),

    USERNAME_NODE("username"),

    PWD_NODE("password"),

    HOST_NODE("host"),

    PORT_NODE("port"),

    SUBSERVICE_NODE("subservice"),

    DEFAULT_MQ_NAME("rabbitmq"),

    RABBITMQ_TYPE("rabbitmq"), // MQ type

    /**
     * Kept as text; RabbitConnectionFactory parses it with Integer.parseInt when no port is
     * configured.
     */
    RABBITMQ_DEF_PORT("5672"),

    JSONOBJ_DATA_ATTR("data"), // jsonobj data param

    IERP_SYSTME("ierp"),

    MQ_CONFIG_PATH("mq.config.path"), //mq 配置文件

    MQ_CONFIG_REFRESH("mq.config.refresh"), // mq 是否刷新加载配置

    MQ_CONFIG_INITCLASS("mq.config.initclass"), // mq 配置初始化实现扩展

    MQ_SERVER_TYPE("mq.server.type"),

    IERP_CACHE_REFLECT_CLASS("kd.isc.cache.appcache.RabbitMQCacheManager"), // 缓存反射调用类

    IERP_HAND_CAPACITY_CLASS("kd.isc.base.model.openapi.ThroughputCountOpenApi"); // 调用量统计反射调用类

    /**
     * description field
     */
    private String desc;

    private MQConstantEnum(String desc)
    {
        this.desc = desc;
    }

    public String getDesc()
    {
        return desc;
    }

    /**
     * Prints "ATTR_EXTEND  toString: extend" and then true, showing the difference between name()
     * and getDesc().
     */
    public static void main(String[] args)
    {
        System.out.println(new StringBuilder(ATTR_EXTEND.name()).append("  toString: ").append(ATTR_EXTEND.getDesc()).toString());

        if (ATTR_EXTEND.getDesc().equals("extend"))
        {
            System.out.println(true);
        }
    }
}
