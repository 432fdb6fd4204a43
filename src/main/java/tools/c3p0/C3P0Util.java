/*
 * Builds c3p0 connection pools keyed by database identifier and runs insert-style statements read
 * from a classpath XML file, binding bean properties as parameters. init must run for a db before
 * executeInsertByJavaBean uses it, and setXmlConfig must name the mapping resource; both write
 * static state shared by every caller. Each execution rereads and parses the XML, turns each
 * #{name} into a JDBC ?, and binds the bean's getter results in placeholder order.
 */
package tools.c3p0;

import com.mchange.v2.c3p0.ComboPooledDataSource;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import tools.c3p0.database.DBConnectionManager;
import tools.config.SystemConfig;

/**
 * 按配置创建c3p0连接池，并执行映射XML中的SQL语句
 */
public class C3P0Util {
    private static final Logger LOGGER = LoggerFactory.getLogger(C3P0Util.class);

    // SQL中的 #{属性名} 占位符
    private static final Pattern PROPERTY_PLACEHOLDER = Pattern.compile("#\\{(\\w+)\\}");

    // [KEY,VALUE] ==> [DB标识, 连接池]
    public static Map<String, ComboPooledDataSource> dbMap = new ConcurrentHashMap<>();

    // classpath上的映射XML
    private static String xmlConfig = "";

    /**
     * @param configName  配置文件名，不含.properties
     * @param dbInfoGroup 配置文件中的DB标识
     */
    public static void init(String configName, String[] dbInfoGroup) {
        // Switching the config name also clears SystemConfig's cached properties, so the next
        // lookup loads the new file.
        SystemConfig.setConfigName(configName);
        for (String dbInfo : dbInfoGroup) {
            dbMap.put(dbInfo, DBConnectionManager.init(dbInfo));
            LOGGER.info("连接池 {} 初始化完成。", dbInfo);
        }
    }

    public static void setXmlConfig(String resource) {
        xmlConfig = resource;
    }

    /**
     * 执行映射XML中编号为id的语句，#{属性名} 以bean的同名属性值作为参数绑定
     */
    public static void executeInsertByJavaBean(String db, String id, Object bean) throws Exception {
        // Placeholders are collected in text order, and a repeated name is bound once per
        // occurrence. Example: VALUES(#{projectName}, #{testName}) gives [projectName, testName]
        // and becomes VALUES(?, ?).
        Matcher matcher = PROPERTY_PLACEHOLDER.matcher(getStatement(id));
        List<String> propertyList = new ArrayList<>();
        while (matcher.find()) {
            propertyList.add(matcher.group(1));
        }
        Map<String, Method> getterMap = new HashMap<>();
        // Introspector names properties after their getters, so getTestName maps to testName. A
        // property without a read method maps to null and is rejected below, as is a name the bean
        // lacks.
        for (PropertyDescriptor descriptor : Introspector.getBeanInfo(bean.getClass()).getPropertyDescriptors()) {
            getterMap.put(descriptor.getName(), descriptor.getReadMethod());
        }
        // dbMap.get(db) is null for an identifier init never received, so the call fails at this
        // point; replaceAll resets the matcher and rewrites every placeholder.
        try (Connection connection = dbMap.get(db).getConnection();
             PreparedStatement statement = connection.prepareStatement(matcher.replaceAll("?"))) {
            for (int i = 0; i < propertyList.size(); i++) {
                Method getter = getterMap.get(propertyList.get(i));
                if (getter == null) {
                    throw new IllegalArgumentException(bean.getClass().getName() + " 没有属性 " + propertyList.get(i));
                }
                // JDBC parameter indexes start at 1, hence i + 1.
                statement.setObject(i + 1, getter.invoke(bean));
            }
            LOGGER.info("语句 {} 影响 {} 行。", id, statement.executeUpdate());
        }
    }

    private static String getStatement(String id) throws Exception {
        try (InputStream in = C3P0Util.class.getClassLoader().getResourceAsStream(xmlConfig)) {
            if (in == null) {
                throw new IllegalArgumentException("映射文件 " + xmlConfig + " 不存在。");
            }
            NodeList nodeList = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                    .getDocumentElement().getChildNodes();
            for (int i = 0; i < nodeList.getLength(); i++) {
                Node node = nodeList.item(i);
                // Only direct children of the root element are checked, and the first whose id
                // attribute matches wins; its whole text content, trimmed, is the SQL.
                if (node instanceof Element && id.equals(((Element) node).getAttribute("id"))) {
                    return node.getTextContent().trim();
                }
            }
        }
        // This is reached when no child matches; a missing resource fails earlier with its own
        // message.
        throw new IllegalArgumentException("映射文件 " + xmlConfig + " 中没有语句 " + id);
    }
}
