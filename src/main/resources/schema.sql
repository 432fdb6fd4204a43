-- 测试执行记录库：TestngListener 经 C3P0Util 写入（连接信息见 env_db.properties 的 DB_CCC_RECORDS）
CREATE DATABASE IF NOT EXISTS ccc_records DEFAULT CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'ccc_records'@'localhost' IDENTIFIED BY 'ccc_records';
CREATE USER IF NOT EXISTS 'ccc_records'@'127.0.0.1' IDENTIFIED BY 'ccc_records';
GRANT ALL PRIVILEGES ON ccc_records.* TO 'ccc_records'@'localhost';
GRANT ALL PRIVILEGES ON ccc_records.* TO 'ccc_records'@'127.0.0.1';

CREATE TABLE IF NOT EXISTS ccc_records.test_execution_record (
    id                BIGINT AUTO_INCREMENT PRIMARY KEY,
    unique_tag        VARCHAR(32),
    project_name      VARCHAR(255),
    suite_name        VARCHAR(255),
    class_name        VARCHAR(255),
    test_name         VARCHAR(255),
    assertion         VARCHAR(8),
    test_anno_info    VARCHAR(512),
    test_parameters   VARCHAR(1024),
    expect            VARCHAR(1024),
    error_msg         TEXT,
    stack_trace       VARCHAR(1024),
    inter_name        VARCHAR(255),
    method_name       VARCHAR(255),
    inter_path        VARCHAR(255),
    method_parameters VARCHAR(1024),
    test_result       VARCHAR(16),
    duration          BIGINT,
    start_time        DATETIME,
    finish_time       DATETIME
) DEFAULT CHARACTER SET utf8mb4;
