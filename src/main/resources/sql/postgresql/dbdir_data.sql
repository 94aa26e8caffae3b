-- the second database "portaldir" (datasource "portaldir" in config/default/db.xml) that a database
-- directory service (wm_xt_dbdirsvc) and the database role and attribute providers query: two users, a
-- group holding both, and a role column. .ci/database creates the database and loads this file.
CREATE TABLE DIR_USER (
    USERID     VARCHAR(64) NOT NULL PRIMARY KEY,
    FIRSTNAME  VARCHAR(255),
    LASTNAME   VARCHAR(255),
    EMAIL      VARCHAR(255),
    PASSWORD   VARCHAR(255),
    DISABLED   VARCHAR(5),
    DEPARTMENT VARCHAR(255)
);
CREATE TABLE DIR_GROUP (
    GROUPID    VARCHAR(64) NOT NULL PRIMARY KEY,
    GROUPNAME  VARCHAR(255),
    EMAIL      VARCHAR(255)
);
CREATE TABLE DIR_MEMBER (
    GROUPID    VARCHAR(64) NOT NULL REFERENCES DIR_GROUP (GROUPID),
    USERID     VARCHAR(64) NOT NULL REFERENCES DIR_USER (USERID),
    PRIMARY KEY (GROUPID, USERID)
);
INSERT INTO DIR_USER VALUES
    ('erin', 'Erin', 'Moss', 'erin@example.com', 'erin1', 'false', 'finance'),
    ('frank', 'Frank', 'Lee', 'frank@example.com', 'frank1', 'true', 'support');
INSERT INTO DIR_GROUP VALUES ('ops', 'Operations', 'ops@example.com');
INSERT INTO DIR_MEMBER VALUES ('ops', 'erin'), ('ops', 'frank');
