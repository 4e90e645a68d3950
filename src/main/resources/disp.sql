-- Schema of the business data that DMS reads and writes: the disp database, its members and crm
-- tables, and the Java user that DMS logs in with. Safe to load again: mysql < disp.sql
CREATE DATABASE IF NOT EXISTS disp;
USE disp;

-- Columns in the order DMS reads them by position.
CREATE TABLE IF NOT EXISTS members (
    CustomerRefNum INT AUTO_INCREMENT PRIMARY KEY,
    Name VARCHAR(255),
    Address VARCHAR(255),
    Postcode VARCHAR(32),
    Email VARCHAR(255),
    VIPStatus BOOLEAN,
    LastVIPMembership DATE NOT NULL,
    VIPExpiration DATE
);

CREATE TABLE IF NOT EXISTS crm (
    ID INT AUTO_INCREMENT PRIMARY KEY,
    Address VARCHAR(255),
    State VARCHAR(64),
    VIP BOOLEAN
);

CREATE USER IF NOT EXISTS 'Java'@'localhost' IDENTIFIED BY '<DB_PASSWORD>';
GRANT ALL PRIVILEGES ON disp.* TO 'Java'@'localhost';
