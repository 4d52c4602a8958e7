/*
 * Reads the MQ XML configuration from a classpath resource or a file and turns it into an
 * MQConfInfoEntity with JAXB. It then parses the same text a second time with dom4j to build the
 * productors section by hand and attach it to that entity. execute drives this: it loads the text
 * as UTF-8, calls parse, and only when parse yields an entity does it call parseRootSonNode and
 * set the result. Load and parse failures become RuntimeExceptions, while an absent productors
 * element leaves whatever JAXB produced in place.
 */
package kd.isc.rabbitmq.util;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXSource;

import kd.isc.rabbitmq.entity.ExtendEntity;
import kd.isc.rabbitmq.entity.MQConfInfoEntity;
import kd.isc.rabbitmq.entity.ProductorEntity;
import kd.isc.rabbitmq.entity.ProductorsEntity;

import org.apache.log4j.Logger;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class XmlParseUtil {

	private static Logger log = Logger.getLogger(XmlParseUtil.class.getName());

	private static final String ENCODING = "UTF-8";

	/**
	 * Static synchronized, so concurrent calls read and parse one at a time.
	 */
	public static synchronized MQConfInfoEntity execute(String path) {
		if (StringUtils.isEmpty(path)) {
			log.error("the config file path isn't exist.");
			throw new RuntimeException("read the config file,this path isn't exist");
		}
		MQConfInfoEntity config = null;
		String xml = null;
		// Only a path starting with /kd/isc counts as a classpath resource. For example,
		// /kd/isc/rabbitmq/isc-rabbitmq.xml is read from the classpath, while /opt/mq.xml or
		// kd/isc/a.xml is read from the file system.
		if (path.indexOf("/kd/isc") == 0) {// inner file
			log.info("read inner jar xml config file begin...");
			InputStream in = null;
			try {
				in = MQConfInfoEntity.class.getResourceAsStream(path);
				xml = StringUtils.fromInputStream(in, ENCODING);
			} catch (IOException e) {
				log.error(new StringBuilder("Can't load file:").append(path).toString(), e);
				throw new RuntimeException("Can't load xml config file", e);
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						log.error("InputStream close failed.", e);
					}
				}
			}
		} else {// out file
			FileInputStream fileIn = null;
			try {
				fileIn = new FileInputStream(new File(path));
				xml = StringUtils.fromInputStream(fileIn, ENCODING);
			} catch (Exception e) {
				// A missing file (FileNotFoundException) lands here as well and becomes the
				// RuntimeException.
				log.error(new StringBuilder("Can't load file:").append(path).toString(), e);
				throw new RuntimeException("Can't load xml config file", e);
			} finally {
				if (fileIn != null) {
					try {
						fileIn.close();
					} catch (IOException e) {
						log.error("InputStream close failed.", e);
					}
				}
			}
		}
		if (xml == null) {
			log.error("read xml config file information faild.");
			return null;
		}
		config = parse(xml);
		// If StringUtils.isNullObj flags the parsed config, it is returned as is and the
		// productors pass is skipped.
		if (StringUtils.isNullObj(config)) {
			return config;
		}
		ProductorsEntity productorsEntity = parseRootSonNode(xml, ProductorsEntity.class);
		if (productorsEntity != null) {
			// Replaces the productors set by JAXB only when a productors element was found.
			config.setProductors(productorsEntity);
		}
		return config;
	}

	/**
	 * conversion xml string to config Object
	 */
	private static MQConfInfoEntity parse(String xml) {
		return parse(new StringReader(xml));
	}

	/**
	 * conversion xml reader to config Object
	 */
	private static MQConfInfoEntity parse(Reader reader) {
		try {
			// A new JAXBContext is built on every parse, and the unmarshaller reads through the
			// SAX reader configured below rather than its default one.
			JAXBContext jaxbContext = JAXBContext.newInstance(MQConfInfoEntity.class);
			Unmarshaller un = jaxbContext.createUnmarshaller();
			// external entities and DTDs are not resolved
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			XMLReader xmlReader = spf.newSAXParser().getXMLReader();
			return (MQConfInfoEntity) un.unmarshal(new SAXSource(xmlReader, new InputSource(reader)));
		} catch (Exception e) {
			// Any JAXB or SAX failure, including malformed XML, is rethrown unchecked with the
			// cause kept.
			throw new RuntimeException("mq config infomation parse error.", e);
		}
	}

	/**
	 * Scans the root's direct children for the first element named productors, ignoring case, and
	 * maps each of its child elements to a ProductorEntity. Returns null when no such element
	 * exists or the input is missing.
	 */
	private static <T> T parseRootSonNode(String xml, Class<T> clazz) {
		if (StringUtils.isEmpty(xml) || clazz == null) {
			log.error("parser config xml file param is not exist.");
			return null;
		}
		SAXReader reader = new SAXReader();
		ProductorsEntity productorsEntity = null;
		try {
			// external entities and DTDs are not resolved
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			// Re-encodes the text as UTF-8 bytes for dom4j's stream input.
			Document doc = reader.read(new ByteArrayInputStream(xml.getBytes(ENCODING)));
			Element root = doc.getRootElement();
			Iterator<Element> proElementsIt = root.elementIterator();
			Element productorNode = null;
			Iterator<Element> sonNode = null;
			while (proElementsIt.hasNext()) {
				productorNode = proElementsIt.next();
				if (!"productors".equalsIgnoreCase(productorNode.getName())) {
					continue;
				}
				log.info("parse xml <productors> node begin...");
				productorsEntity = (ProductorsEntity) clazz.newInstance();
				List<ProductorEntity> productorList = new ArrayList<ProductorEntity>();
				productorsEntity.setProductors(productorList);
				sonNode = productorNode.elementIterator();
				while (sonNode.hasNext()) {
					Element proEle = sonNode.next();
					ProductorEntity productorEntity = new ProductorEntity();
					List<Attribute> attrs = proEle.attributes();
					for (Attribute attr : attrs) {
						// type is matched ignoring case, but name and connection must match
						// exactly; e.g. TYPE="direct" sets the type, while Name="q1" is ignored.
						if ("type".equalsIgnoreCase(attr.getName())) {
							productorEntity.setType(attr.getValue());
						} else if ("name".equals(attr.getName())) {
							productorEntity.setName(attr.getValue());
						} else if ("connection".equals(attr.getName())) {
							productorEntity.setConnection(attr.getValue());
						}
					}
					List<Element> list = proEle.elements();
					// Only the first child element is taken as the extend data; any later children
					// are ignored, and a productor without one gets empty extend data.
					Element extendEle = list.isEmpty() ? proEle : list.get(0);
					ExtendEntity extendEntity = new ExtendEntity();
					JSONObject extendAttr = new JSONObject();
					extendEntity.setExtendData(extendAttr);
					Iterator<Element> sonExtendIt = extendEle.elementIterator();
					while (sonExtendIt.hasNext()) {
						Element element = sonExtendIt.next();
						// Each child becomes a key with its text as the value. A repeated child
						// name keeps the last text, e.g. two host elements leave only the second.
						extendAttr.put(element.getName(), element.getText());
					}
					productorEntity.setExtend(extendEntity);
					productorList.add(productorEntity);
				}
				// Stops after the first matching element, so later productors elements are never
				// read.
				break;
			}
			return (T) productorsEntity;
		} catch (Exception e) {
			log.error("Dom4j parse xml config node failed.");
			throw new RuntimeException("Dom4j parse xml config node failed.", e);
		}
	}

	public static void main(String[] args) {
		MQConfInfoEntity mq = execute("/kd/isc/rabbitmq/isc-rabbitmq.xml");
		System.out.println(mq);
	}

}
