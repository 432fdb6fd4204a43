package tools.c3p0.database;

/**
 * 数据库访问的日志标识，DBConnectionManager的日志以此类命名
 */
public class DatabaseAccessImpl {
}
