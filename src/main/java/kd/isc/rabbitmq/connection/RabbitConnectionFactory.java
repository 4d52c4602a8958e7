/*
 * Keeps one RabbitMQ connection per server key in a static map and creates connections on first
 * request. Each new connection has automatic recovery and topology recovery turned on. Each also
 * gets its own fixed pool of 10 threads. Before use, that pool is passed to a lifecycle wrapper: a
 * reflective one when the loaded properties mark the system as ierp, otherwise the local
 * ThreadLifeCycleManager.
 */
package kd.isc.rabbitmq.connection;

import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;

import java.lang.reflect.Method;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import kd.isc.rabbitmq.constant.MQConstantEnum;
import kd.isc.rabbitmq.entity.ConnectionEntity;
import kd.isc.rabbitmq.thread.ThreadLifeCycleManager;
import kd.isc.rabbitmq.util.PropertiesUtils;
import kd.isc.rabbitmq.util.StringUtils;

import org.apache.log4j.Logger;

/**
 * rabbitMQ connect factory
 */
public class RabbitConnectionFactory
{
    private static Logger logger = Logger.getLogger(RabbitConnectionFactory.class.getName());
    /**
     * Maps each server key to its connection; the first connection stored for a key is reused for
     * every later caller, even if their connection details differ.
     */
    private static ConcurrentHashMap<String, Connection> poolMap = new ConcurrentHashMap<String, Connection>();
    private static final int DEFAULT_THREAD_NUM = 10;

    private RabbitConnectionFactory()
    {

    }

    /**
     * Double-checked lookup: the unlocked check serves cached connections cheaply, and the check
     * repeated under the class lock stops two threads creating two connections for one key.
     */
    public static Connection getConnection(final String serverKey, final ConnectionEntity xmlConInfo)
    {
        if (poolMap.containsKey(serverKey))
        {
            return poolMap.get(serverKey);
        }

        Connection client = null;
        synchronized (RabbitConnectionFactory.class)
        {
            if (poolMap.containsKey(serverKey))
            {
                return poolMap.get(serverKey);
            }

            try
            {
                // A null entity makes createConnection return null, which ConcurrentHashMap.put
                // rejects with NullPointerException, so it surfaces as the RuntimeException below.
                client = createConnection(xmlConInfo);

                poolMap.put(serverKey, client);
                return client;
            }
            catch (Exception e)
            {
                logger.error(e.getMessage());
                throw new RuntimeException(e.getMessage());
            }
        }
    }

    /**
     * 创建一个MQ连接，连接信息为空时返回null。
     */
    private static Connection createConnection(final ConnectionEntity xmlConInfo)
    {
        Connection connection = null;

        if (StringUtils.isNullObj(xmlConInfo))
        {
            return connection;
        }

        try
        {
            ConnectionFactory factory = new ConnectionFactory();
            factory.setUsername(xmlConInfo.getUserName());
            factory.setPassword(xmlConInfo.getPassword());
            factory.setHost(xmlConInfo.getHost());
            // An empty port falls back to 5672; a non-numeric port throws NumberFormatException,
            // which the catch below turns into a RuntimeException.
            factory.setPort(StringUtils.isEmpty(xmlConInfo.getPort()) ? Integer.parseInt(MQConstantEnum.RABBITMQ_DEF_PORT.getDesc()) : Integer.parseInt(xmlConInfo.getPort()));

            // Every connection created here gets a new pool, so pools are not shared between
            // server keys.
            ExecutorService es = getExecutorService();

            // 自动重连
            factory.setAutomaticRecoveryEnabled(true);
            // 每3分钟进行一次重连
            factory.setNetworkRecoveryInterval(180000);
            // 恢复拓扑
            factory.setTopologyRecoveryEnabled(true);

            connection = factory.newConnection(es);
        }
        catch (Exception e)
        {
            logger.error(e.getMessage());
            throw new RuntimeException(e.getMessage());
        }

        return wrap(connection);

    }

    /**
     * Threads are named MQ-rabbit-pool-1, MQ-rabbit-pool-2 and so on, counted per pool.
     */
    private static ExecutorService getExecutorService()
    {
        ExecutorService es = Executors.newFixedThreadPool(DEFAULT_THREAD_NUM, new ThreadFactory()
        {
            private AtomicInteger atomicInteger = new AtomicInteger(0);

            @Override
            public Thread newThread(final Runnable r)
            {
                return new Thread(r, new StringBuilder("MQ-rabbit-pool-").append(atomicInteger.incrementAndGet()).toString());
            }
        });

        Properties prop = PropertiesUtils.loadProperties();

        String sysType = prop.getProperty(MQConstantEnum.MQ_SERVER_TYPE.getDesc());

        // On the ierp path, any reflective failure (class missing, no such method, instantiation
        // error) is logged as a warning, and the code falls back to the local wrapper.
        if (MQConstantEnum.IERP_SYSTME.getDesc().equals(sysType))
        {
            try
            {
                Class clazz = Class.forName("kd.bos.thread.ThreadLifeCycleManager");
                Method method = clazz.getMethod("wrapExecutorService", ExecutorService.class);
                return (ExecutorService) method.invoke(clazz.newInstance(), es);
            }
            catch (Exception e)
            {
                logger.warn(new StringBuilder("ierp system don't exist class:").append(e.getMessage()).toString());
            }
        }

        return ThreadLifeCycleManager.wrapExecutorService(es);
    }

    /**
     * Returns the connection unchanged.
     */
    private static Connection wrap(final Connection connection)
    {
        return connection;
    }
}
