/*
 * Parsing the XML file, loading the settings, looking configuration up by name, and caching and
 * refreshing it.
 */
package kd.isc.rabbitmq.initialize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

import kd.isc.cache.appcache.RabbitMQCacheManager;
import kd.isc.rabbitmq.Broker;
import kd.isc.rabbitmq.entity.MQConfInfoEntity;
import kd.isc.rabbitmq.entity.ProductorEntity;
import kd.isc.rabbitmq.entity.QueueDef;
import kd.isc.rabbitmq.thread.RefreshReadTask;
import kd.isc.rabbitmq.util.PropertiesUtils;
import kd.isc.rabbitmq.util.XmlParseUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void clearCache() throws Exception {
        // Resets the in-memory configuration before each test, so no test sees a configuration
        // left behind by another one, such as the refresh test or the caching test.
        InitConfig.cacheMQConfigInfo("", null);
    }

    @Test
    public void parsesBundledXmlAndFileOnDisk() throws Exception {
        MQConfInfoEntity config = XmlParseUtil.execute("/kd/isc/rabbitmq/isc-rabbitmq.xml");
        ProductorEntity productor = config.getProductors().getProductors().get(0);
        assertEquals("rabbitmq", productor.getType());
        assertEquals("local", productor.getConnection());
        assertEquals("demo", productor.getExtend().getExtendData().getString("source"));
        assertEquals("guest", config.getConnections().getConnections().get(0).getUserName());
        QueueDef queue = config.getConsumers().getConsumers().get(0).getRegionDefs().get(0).getQueues().get(0);
        assertEquals("rabbitmq", queue.getProductor());
        assertEquals("kd.isc.rabbitmq.consumer.DemoConsumer", queue.getConsumers().get(0).getClassName());
        assertEquals("demo", config.getPublishers().getPublisherList().get(0).getName());

        File file = folder.newFile("mq.xml");
        // Copies the classpath resource to a real file so that execute is also exercised with a
        // file-system path. REPLACE_EXISTING is needed because newFile has already created the
        // empty file, and Files.copy would otherwise fail with FileAlreadyExistsException.
        Files.copy(getClass().getResourceAsStream(Broker.TEST_XML), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        MQConfInfoEntity fromDisk = XmlParseUtil.execute(file.getPath());
        assertEquals("test", fromDisk.getProductors().getProductors().get(0).getExtend().getExtendData().getString("system"));
        // a productor with no extend element gets empty extend data
        assertTrue(fromDisk.getProductors().getProductors().get(1).getExtend().getExtendData().isEmpty());
    }

    @Test
    public void emptyPathAndMissingFileThrow() {
        // Both an empty path and a path to a file that does not exist are expected to end in a
        // RuntimeException or a subclass of it. Neither should return a partial entity.
        assertThrows(RuntimeException.class, () -> XmlParseUtil.execute(""));
        assertThrows(RuntimeException.class, () -> XmlParseUtil.execute(folder.getRoot() + "/missing.xml"));
    }

    @Test
    public void loadsSettings() {
        Properties properties = PropertiesUtils.loadProperties();
        // These values come from the settings that PropertiesUtils loads. A refresh value of "0"
        // is the default that the refresh test overrides.
        assertEquals("/kd/isc/rabbitmq/isc-rabbitmq.xml", properties.getProperty("mq.config.path"));
        assertEquals("kd.isc.rabbitmq.util.XmlParseUtil", properties.getProperty("mq.config.initclass"));
        assertEquals("0", properties.getProperty("mq.config.refresh"));
    }

    @Test
    public void looksUpByNameThroughConfiguredInitClass() {
        // ConfigManager goes through the class named by mq.config.initclass, so these values come
        // from the bundled file at mq.config.path. Here the productor's system is "isc", while the
        // test file gives "test".
        assertEquals("isc", ConfigManager.getProductor("rabbitmq").getExtend().getExtendData().getString("system"));
        assertEquals("localhost", ConfigManager.getConnection("local").getHost());
        assertEquals("rabbitmq", ConfigManager.getPublisherEntity("demo").getProductor());
    }

    @Test
    public void unknownNamesGiveNull() {
        // A name that matches no entry gives null rather than an exception, for each of the three
        // kinds of lookup.
        assertNull(ConfigManager.getProductor("nothing"));
        assertNull(ConfigManager.getConnection("nothing"));
        assertNull(ConfigManager.getPublisherEntity("nothing"));
    }

    @Test
    public void cachesInMemoryOrInHostCache() throws Exception {
        MQConfInfoEntity local = XmlParseUtil.execute(Broker.TEST_XML);
        // With an empty key the entity is kept in InitConfig's own memory and returned as the same
        // instance.
        InitConfig.cacheMQConfigInfo("", local);
        assertSame(local, InitConfig.getConfig());

        MQConfInfoEntity host = XmlParseUtil.execute(Broker.TEST_XML);
        // With the "ierp" key the entity goes to the host cache instead. The next line checks that
        // InitConfig's own copy from the empty-key call is left untouched.
        InitConfig.cacheMQConfigInfo("ierp", host);
        assertSame(host, RabbitMQCacheManager.getMQConfig());
        assertSame(local, InitConfig.getConfig());
    }

    @Test
    public void refreshTaskReloadsEveryInterval() throws Exception {
        Properties properties = PropertiesUtils.loadProperties();
        // Overrides the loaded "0" so that RefreshReadTask reloads periodically instead of staying
        // idle.
        properties.setProperty("mq.config.refresh", "1");
        Thread task = new Thread(new RefreshReadTask(properties));
        task.start();
        try {
            Broker.await(() -> InitConfig.getConfig() == InitConfig.getConfig());
            // Keeps a snapshot so the next wait passes only once a reload has stored a different
            // instance, not just modified this one.
            MQConfInfoEntity first = InitConfig.getConfig();
            Broker.await(() -> InitConfig.getConfig() != first);
            assertNotSame(first, InitConfig.getConfig());
        } finally {
            // Interrupts and joins the task so it cannot go on replacing the configuration while
            // later tests run, which resetting the cache alone would not prevent.
            task.interrupt();
            task.join();
        }
    }
}
