-- Rows the portal needs before its first boot. No TYPE 2 (current version) row: the first start finds
-- no recorded version, takes the bootstrap lock and records the version itself.
-- Protected thing ids (< 1000): 1 admin user, 2 root folder, 3 root topic, 4 everyone group, 10-29 xtypes.

INSERT INTO TBLPORTALVERSION (TYPE, NAME, CREATED, SOURCE) VALUES (1, '0', 0, 'MWS');

-- must equal dbComponentLevel in config/default/startup.properties
INSERT INTO COMPONENT_EVENT (COMPONENT_CD, COMPONENT_EVENT, COMPONENT_LEVEL) VALUES ('MWS', 'INSTALL', 1);

INSERT INTO TBLLANG (IDLANG, NAME) VALUES ('en', 'English');

INSERT INTO TBLTYPE (IDTYPE, NAME, IDTHINGXTYPE) VALUES
    (1, 'basic', 11), (2, 'folder', 12), (3, 'topic', 13), (4, 'content', 14), (5, 'user', 15),
    (6, 'group', 16), (7, 'workspace', 17), (9, 'portlet', 18), (10, 'link', 19), (11, 'template', 20),
    (12, 'service', 21), (13, 'archived', 22), (14, 'subscription', 23), (16, 'schedule', 24),
    (17, 'relationship', 25), (50, 'xtype', 10), (51, 'style', 26), (52, 'form', 27), (56, 'role', 28),
    (57, 'task', 29);

INSERT INTO TBLXTYPE (IDTHING, IDTYPE, FACTORY) VALUES
    (10, 50, 'com.talrero.portal.service.meta2.type.impl.XTypeFactory'),
    (11,  1, 'com.talrero.portal.service.meta2.thing.impl.BasicThingFactory'),
    (12,  2, 'com.talrero.portal.service.meta2.storage.impl.FolderFactory'),
    (13,  3, 'com.talrero.portal.service.meta2.storage.impl.TopicFactory'),
    (14,  4, 'com.talrero.portal.service.meta2.storage.impl.ContentFactory'),
    (15,  5, 'com.talrero.portal.service.meta2.directory.impl.UserFactory'),
    (16,  6, 'com.talrero.portal.service.meta2.directory.impl.GroupFactory'),
    (17,  7, 'com.talrero.portal.service.meta2.storage.impl.WorkspaceFactory'),
    (18,  9, 'com.talrero.portal.service.meta2.portlet.impl.PortletFactory'),
    (19, 10, 'com.talrero.portal.service.meta2.storage.impl.LinkFactory'),
    (20, 11, 'com.talrero.portal.service.meta2.storage.impl.TemplateFactory'),
    (21, 12, 'com.talrero.portal.service.meta2.system.impl.ServiceThingFactory'),
    (22, 13, 'com.talrero.portal.service.meta2.system.impl.ArchiveFactory'),
    (23, 14, 'com.talrero.portal.service.meta2.subscription.impl.SubscriptionFactory'),
    (24, 16, 'com.talrero.portal.service.meta2.system.impl.ScheduleFactory'),
    (25, 17, 'com.talrero.portal.service.meta2.system.impl.RelationFactory'),
    (26, 51, 'com.talrero.portal.service.meta2.system.impl.StyleFactory'),
    (27, 52, 'com.talrero.portal.service.meta2.storage.impl.FormFactory'),
    (28, 56, 'com.talrero.portal.service.meta2.directory.impl.RoleFactory'),
    (29, 57, 'com.talrero.portal.service.task.impl.TaskThingFactory');

-- the xtypes are things of type 50 owned by the admin user
INSERT INTO TBLTHING (IDTHING, IDTYPE, IDTHINGXTYPE, IDTHINGOWNER, CREATED, MODIFIED)
    SELECT X.IDTHING, 50, 10, 1, 0, 0 FROM TBLXTYPE X;

INSERT INTO TBLTHINGNAME (IDTHING, ITEMNAME, IDLANG)
    SELECT T.IDTHINGXTYPE, T.NAME, 'en' FROM TBLTYPE T;

INSERT INTO TBLTHING (IDTHING, IDTYPE, IDTHINGXTYPE, IDTHINGOWNER, CREATED, MODIFIED) VALUES
    (1, 5, 15, 1, 0, 0),
    (2, 2, 12, 1, 0, 0),
    (3, 3, 13, 1, 0, 0),
    (4, 6, 16, 1, 0, 0);

INSERT INTO TBLTHINGNAME (IDTHING, ITEMNAME, IDLANG) VALUES
    (1, 'sysadmin', 'en'), (2, 'Root Folder', 'en'), (3, 'Root Topic', 'en'), (4, 'Everyone', 'en');

INSERT INTO TBLUSER (IDTHING, DN) VALUES (1, 'sysadmin');
INSERT INTO TBLGROUP (IDTHING, DN) VALUES (4, 'Everyone');
INSERT INTO TBLREL_USER_GROUP (IDTHINGUSER, IDTHINGGROUP) VALUES (1, 4);
INSERT INTO TBLFOLDER (IDTHING, FOLDERTYPE) VALUES (2, 0);
