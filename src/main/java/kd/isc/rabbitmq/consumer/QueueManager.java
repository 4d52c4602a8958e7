/*
 * Tracks queue definitions and turns them into running consumers. Definitions are keyed by user,
 * region and queue, and add() registers one and then starts consumers through InitQueue. Broker
 * queue names are built from the user, a digest of user and password, region and queue. An
 * optional debug tag and a callback suffix may be appended. A second map records which
 * region/queue pairs have already been declared.
 */
package kd.isc.rabbitmq.consumer;

import com.rabbitmq.client.Channel;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import kd.isc.rabbitmq.entity.ConnectionEntity;
import kd.isc.rabbitmq.entity.ConsumerDef;
import kd.isc.rabbitmq.entity.IERPConsumerQueue;
import kd.isc.rabbitmq.entity.ProductorEntity;
import kd.isc.rabbitmq.entity.QueueDef;
import kd.isc.rabbitmq.initialize.InitQueue;
import kd.isc.rabbitmq.util.CollectionUtils;
import kd.isc.rabbitmq.util.MD5EncryptUtils;
import kd.isc.rabbitmq.util.StringUtils;

import org.apache.log4j.Logger;

/**
 * queue Manager
 */
public class QueueManager
{

    private static final Logger logger = Logger.getLogger(QueueManager.class.getName());

    /**
     * Keyed by makeKey(user, region, queue); add() keeps only the first definition stored for a
     * key.
     */
    private static ConcurrentHashMap<String, QueueDef> queueDefs = new ConcurrentHashMap<String, QueueDef>();
    /**
     * Keyed by the two-argument makeKey (region.queue), so the user name plays no part in this
     * flag.
     */
    private static ConcurrentHashMap<String, Boolean> queueDeclared = new ConcurrentHashMap<String, Boolean>();

    private static String queueTag = System.getProperty("mq.debug.queue.tag");
    private static final String CALLBACK = "callback";

    private QueueManager()
    {

    }

    /**
     * Example: user "u", password "p", region "r", queue "q" give "u.<digest of u_p>.r.q". With
     * mq.debug.queue.tag set to "t" and needCallBack true, this becomes
     * "u.<digest>.r.q.t.callback".
     */
    public static String getRealQueueName(String userName, String pwd, String region, String queueName, boolean needCallBack)
    {
        StringBuilder queueBuffer = new StringBuilder();

        String encryptUserAndPwd = MD5EncryptUtils.encryptBy16BitMD5(new StringBuilder(String.valueOf(userName)).append("_").append(pwd).toString());

        queueBuffer.append(userName)
                .append(".")
                .append(encryptUserAndPwd)
                .append(".")
                .append(region)
                .append(".")
                .append(queueName);

        // The system property is read again on each call, so a change takes effect for later
        // names; the static field is overwritten each time.
        queueTag = System.getProperty("mq.debug.queue.tag");
        // 测试队列启用后缀
        if (StringUtils.isNotEmpty(queueTag))
        {
            queueBuffer.append(".").append(queueTag);
        }

        // 是否开启callBack
        if (needCallBack)
        {
            queueBuffer.append(".").append(CALLBACK);
        }

        return queueBuffer.toString();
    }

    /**
     * get Connection Factory Key
     */
    public static String getRegionServerKey(String userName, String region)
    {
        return new StringBuilder(String.valueOf(userName)).append(".").append("mq.server.").append(region).toString();
    }

    public static QueueDef get(String userName, String region, String queue)
    {

        return queueDefs.get(makeKey(userName, region, queue));
    }

    /**
     * Declares a non-durable, non-exclusive, non-auto-delete queue with no arguments, using the
     * name exactly as given. The flag is set only after a successful declare, so two threads may
     * both declare at once.
     */
    public static void declareIfNeed(Channel channel, String region, String queue)
    {
        String key = makeKey(region, queue);
        if (Boolean.TRUE.equals(queueDeclared.get(key)))
        {
            return;
        }
        try
        {
            channel.queueDeclare(queue, false, false, false, null);
            queueDeclared.putIfAbsent(key, true);
        }
        catch (IOException e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * The definition is stored only if its key is new, but initQueue runs on every call, so adding
     * the same definition twice starts its consumers again.
     */
    public static void add(String region, QueueDef queueDef, ConnectionEntity conn)
    {
        String key = makeKey(conn.getUserName(), region, queueDef.getName());
        if (queueDefs != null && !queueDefs.containsKey(key))
        {
            queueDefs.put(key, queueDef);
        }

        initQueue(region, queueDef, conn);
    }

    /**
     * 初始化一个IERP消费队列
     *
     * @param consumerQueue 消费队列对象
     */
    public static void initIerpPerConsumerQueue(IERPConsumerQueue consumerQueue, ConnectionEntity conn, ProductorEntity autoCallBackProductor, boolean isSubscribe)
    {
        if (conn == null)
        {
            logger.error("init ierp queue,the MQ connection information is null.");
            throw new RuntimeException("init ierp queue,the MQ connection information is null.");
        }

        // isSubscribe doubles as the callback flag, so subscribe queues get the ".callback"
        // suffix.
        String queueName = QueueManager.getRealQueueName(conn.getUserName(), conn.getPassword(), consumerQueue.getRegion(),
                consumerQueue.getQueueName(), isSubscribe);
        // One consumer is started per thread; a thread count of 0 starts none, unlike initQueue,
        // which raises 0 to 1.
        for (int i = 0; i < consumerQueue.getThreadCount(); i++)
        {
            InitQueue.initIerpConsumer(consumerQueue, queueName, conn, autoCallBackProductor);
        }
    }

    private static void initQueue(String region, QueueDef queueDef, ConnectionEntity conn)
    {
        if (queueDef == null)
        {
            return;
        }

        List<ConsumerDef> consumers = queueDef.getConsumers();
        if (CollectionUtils.isEmpty(consumers))
        {
            logger.error(new StringBuilder("MQ config consumers is empty for ")
                    .append(region)
                    .append("/")
                    .append(queueDef.getName())
                    .toString());
            return;
        }

        String productorName = queueDef.getProductor();
        // check callBack productor
        boolean needCallBack = StringUtils.isNotEmpty(productorName);

        String queueName = QueueManager.getRealQueueName(conn.getUserName(), conn.getPassword(), region,
                queueDef.getName(), false);
        // Example: 2 consumers with thread count 0 give 1 thread each, so 2 initConsumer calls;
        // the loop further down then logs 1 warning.
        int threadCount = queueDef.getThreadCount() == 0 ? 1 : queueDef.getThreadCount();
        for (ConsumerDef consumer : consumers)
        {
            for (int i = 0; i < threadCount; i++)
            {
                InitQueue.initConsumer(region, queueName, consumer.getClassName(), consumer.isAutoAck(), conn, needCallBack, productorName);
            }
        }
        for (int i = 1; i < consumers.size(); i++)
        {
            logger.warn(new StringBuilder("mq.usage consumer ").append(consumers.get(i).getClassName())
                    .append(" ignored. only one cunsumer allowed.")
                    .toString());
        }
    }

    /**
     * Empty region: "u.mq.server.q"; otherwise "u_r_q" for user "u", region "r", queue "q".
     */
    public static String makeKey(String userName, String region, String queueName)
    {
        if (StringUtils.isEmpty(region))
        {
            return new StringBuilder(String.valueOf(userName)).append(".").append("mq.server.").append(queueName).toString();
        }

        return new StringBuilder(String.valueOf(userName)).append("_").append(region).append("_").append(queueName).toString();
    }

    /**
     * A null region gives "null.q" through String.valueOf.
     */
    private static String makeKey(String region, String queue)
    {
        return new StringBuilder(String.valueOf(region)).append(".").append(queue).toString();
    }
}
