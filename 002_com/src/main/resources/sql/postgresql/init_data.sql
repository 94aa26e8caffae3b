-- Rows the portal needs before its first boot. No TYPE 2 (current version) row: the first start finds
-- no recorded version, takes the bootstrap lock and records the version itself.
-- Protected thing ids (< 1000): 1 admin user, 2 root folder, 3 root topic, 4 everyone group, 10-29 xtypes.

INSERT INTO TBLPORTALVERSION (TYPE, NAME, CREATED, SOURCE) VALUES (1, '0', 0, 'MWS');

-- The rows below hold what the core install leaves behind (the system directory), so the database
-- counts as installed: PortalBootManager refuses a database without a current version (TYPE 2)
-- that has more than 20 xtypes. Must match config/default/buildVersion.xml up to the last segment.
INSERT INTO TBLPORTALVERSION (TYPE, NAME, CREATED, SOURCE) VALUES (2, '1.0.0.1', 0, 'MWS');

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

-- The system directory: xtypes of its service, users and groups (30-32), the directory service
-- container (40) holding the service "system" (41), the user (42) and group (43) storage folders,
-- the guest user "Guest" (44) and the portal user thing kept for its directory URI (45).
INSERT INTO TBLXTYPE (IDTHING, IDTYPE, FACTORY) VALUES
    (30, 52, 'com.talrero.portal.service.meta2.storage.impl.FormFactory'),
    (31, 52, 'com.talrero.portal.portlet.wm_xt_sysdiruser.SysdiruserFactory'),
    (32, 52, 'com.talrero.portal.portlet.wm_xt_sysdirgroup.SysdirgroupFactory');

INSERT INTO TBLTHING (IDTHING, IDTYPE, IDTHINGXTYPE, IDTHINGOWNER, CREATED, MODIFIED) VALUES
    (30, 50, 10, 1, 0, 0), (31, 50, 10, 1, 0, 0), (32, 50, 10, 1, 0, 0),
    (40, 2, 12, 1, 0, 0), (41, 52, 30, 1, 0, 0), (42, 2, 12, 1, 0, 0), (43, 2, 12, 1, 0, 0),
    (44, 52, 31, 1, 0, 0), (45, 5, 15, 1, 0, 0);

INSERT INTO TBLTHINGNAME (IDTHING, ITEMNAME, IDLANG) VALUES
    (30, 'wm_xt_sysdirsvc', 'en'), (31, 'wm_xt_sysdiruser', 'en'), (32, 'wm_xt_sysdirgroup', 'en'),
    (40, 'Directory Services', 'en'), (41, 'system', 'en'), (42, 'System Directory Users', 'en'),
    (43, 'System Directory Groups', 'en'), (44, 'Guest', 'en'), (45, 'Guest', 'en');

INSERT INTO TBLFOLDER (IDTHING, FOLDERTYPE) VALUES (40, 0), (42, 0), (43, 0);

-- relation 5: primary child of a folder
INSERT INTO TBLREL_CONTAINER (IDTHINGCONTAINER, IDTHINGITEM, IDTHINGREL, IDTHINGXTYPEITEM) VALUES
    (40, 41, 5, 30), (42, 44, 5, 31);

-- The portal user of the guest is found by its directory URI (DirectoryTools.constructDirectoryURI:
-- service name, principal type, URL-encoded normalized DN).
INSERT INTO TBLUSER (IDTHING, DN) VALUES (45, '/directory/system/user/uid%3Dguest');

INSERT INTO T_WM_XT_SYSDIRUSER (ID, FIRSTNAME, LASTNAME, EMAIL, PASSWORD, SALT, DN, DISABLED, PASSWORDVALIDUNTIL)
    VALUES (44, 'Guest', '', '', '', 0, 'uid=guest', 0, -1);

-- The descriptor of the wm_xt_sysdiruser xtype, kept as the xtype's info in the form
-- PortletProvider.loadPortletDescriptor reads: the length of the portlet.xml text, a line break,
-- the portlet.xml text, a line break, the wm-portlet-app text.
INSERT INTO TBLINFO (IDTHING, INFO) VALUES (31, '861
<?xml version="1.0" encoding="UTF-8"?><portlet-app xmlns="http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" version="1.0"><portlet><portlet-name>wm_xt_sysdiruser</portlet-name><supports><mime-type>text/html</mime-type></supports><portlet-info><title>System Directory User</title></portlet-info><portlet-preferences><preference><name>firstName</name><value></value></preference><preference><name>lastName</name><value></value></preference><preference><name>email</name><value></value></preference><preference><name>password</name><value></value></preference><preference><name>salt</name><value>0</value></preference><preference><name>dn</name><value></value></preference><preference><name>disabled</name><value>false</value></preference><preference><name>passwordValidUntil</name><value>-1</value></preference></portlet-preferences></portlet></portlet-app>
<?xml version="1.0" encoding="UTF-8"?><wm-portlet-app><wm-portlet><portlet-name>wm_xt_sysdiruser</portlet-name><xtype type="managed"><factory-class>com.talrero.portal.portlet.wm_xt_sysdiruser.SysdiruserFactory</factory-class><base-type>form</base-type></xtype><portlet-preferences><preference><name>firstName</name><scope>system</scope><dbo-type><data-type>0</data-type><data-length>255</data-length></dbo-type></preference><preference><name>lastName</name><scope>system</scope><dbo-type><data-type>0</data-type><data-length>255</data-length></dbo-type></preference><preference><name>email</name><scope>system</scope><dbo-type><data-type>0</data-type><data-length>255</data-length></dbo-type></preference><preference><name>password</name><scope>system</scope><dbo-type><data-type>0</data-type><data-length>255</data-length></dbo-type></preference><preference><name>salt</name><scope>system</scope><dbo-type><data-type>2</data-type></dbo-type></preference><preference><name>dn</name><scope>system</scope><dbo-type><data-type>0</data-type><data-length>255</data-length></dbo-type></preference><preference><name>disabled</name><scope>system</scope><dbo-type><data-type>1</data-type></dbo-type></preference><preference><name>passwordValidUntil</name><scope>system</scope><dbo-type><data-type>3</data-type></dbo-type></preference></portlet-preferences></wm-portlet></wm-portlet-app>');

-- Aliases (cache type 2). DATA is a serialized service.cache.impl.AliasValue pointing at a thing
-- id (type 2, system alias), written as hex: the bytes were made by running the project's own
-- AliasValue.writeExternal (through ObjectOutputStream.writeObject) in a throwaway program.
INSERT INTO TBLCACHEHASH (PRIMARYKEY, SECONDKEY, KEYA, KEYB, KEYNAME, IDCACHETYPE, LASTMODIFIED, ISVALID, DATA) VALUES
    (0, 0, 0, 0, 'dir.svc.container', 2, 0, 1,
     decode('aced000573720030636f6d2e74616c7265726f2e706f7274616c2e736572766963652e63616368652e696d706c2e416c69617356616c75658c9cce225b0695f00c000078707708000000010000000273720033636f6d2e74616c7265726f2e706f7274616c2e736572766963652e6d657461322e7468696e672e696d706c2e5468696e674944b52424929a3e11f502000349000c64617461736f757263654944490007787479706549444c0004646249447400134c6a6176612f6c616e672f496e74656765723b7872001d636f6d2e74616c7265726f2e706f7274616c2e73797374656d2e555249d78f441f5889fa260200014c00056d5f7572697400124c6a6176612f6c616e672f537472696e673b787070000000000000000c737200116a6176612e6c616e672e496e746567657212e2a0a4f781873802000149000576616c7565787200106a6176612e6c616e672e4e756d62657286ac951d0b94e08b0200007870000000287702010078', 'hex')),
    (0, 0, 0, 0, 'system.directory.service', 2, 0, 1,
     decode('aced000573720030636f6d2e74616c7265726f2e706f7274616c2e736572766963652e63616368652e696d706c2e416c69617356616c75658c9cce225b0695f00c000078707708000000010000000273720033636f6d2e74616c7265726f2e706f7274616c2e736572766963652e6d657461322e7468696e672e696d706c2e5468696e674944b52424929a3e11f502000349000c64617461736f757263654944490007787479706549444c0004646249447400134c6a6176612f6c616e672f496e74656765723b7872001d636f6d2e74616c7265726f2e706f7274616c2e73797374656d2e555249d78f441f5889fa260200014c00056d5f7572697400124c6a6176612f6c616e672f537472696e673b787070000000000000001e737200116a6176612e6c616e672e496e746567657212e2a0a4f781873802000149000576616c7565787200106a6176612e6c616e672e4e756d62657286ac951d0b94e08b0200007870000000297702010078', 'hex')),
    (0, 0, 0, 0, 'system.directory.user.storage', 2, 0, 1,
     decode('aced000573720030636f6d2e74616c7265726f2e706f7274616c2e736572766963652e63616368652e696d706c2e416c69617356616c75658c9cce225b0695f00c000078707708000000010000000273720033636f6d2e74616c7265726f2e706f7274616c2e736572766963652e6d657461322e7468696e672e696d706c2e5468696e674944b52424929a3e11f502000349000c64617461736f757263654944490007787479706549444c0004646249447400134c6a6176612f6c616e672f496e74656765723b7872001d636f6d2e74616c7265726f2e706f7274616c2e73797374656d2e555249d78f441f5889fa260200014c00056d5f7572697400124c6a6176612f6c616e672f537472696e673b787070000000000000000c737200116a6176612e6c616e672e496e746567657212e2a0a4f781873802000149000576616c7565787200106a6176612e6c616e672e4e756d62657286ac951d0b94e08b02000078700000002a7702010078', 'hex')),
    (0, 0, 0, 0, 'system.directory.group.storage', 2, 0, 1,
     decode('aced000573720030636f6d2e74616c7265726f2e706f7274616c2e736572766963652e63616368652e696d706c2e416c69617356616c75658c9cce225b0695f00c000078707708000000010000000273720033636f6d2e74616c7265726f2e706f7274616c2e736572766963652e6d657461322e7468696e672e696d706c2e5468696e674944b52424929a3e11f502000349000c64617461736f757263654944490007787479706549444c0004646249447400134c6a6176612f6c616e672f496e74656765723b7872001d636f6d2e74616c7265726f2e706f7274616c2e73797374656d2e555249d78f441f5889fa260200014c00056d5f7572697400124c6a6176612f6c616e672f537472696e673b787070000000000000000c737200116a6176612e6c616e672e496e746567657212e2a0a4f781873802000149000576616c7565787200106a6176612e6c616e672e4e756d62657286ac951d0b94e08b02000078700000002b7702010078', 'hex')),
    (0, 0, 0, 0, 'dir.guest.user', 2, 0, 1,
     decode('aced000573720030636f6d2e74616c7265726f2e706f7274616c2e736572766963652e63616368652e696d706c2e416c69617356616c75658c9cce225b0695f00c000078707708000000010000000273720033636f6d2e74616c7265726f2e706f7274616c2e736572766963652e6d657461322e7468696e672e696d706c2e5468696e674944b52424929a3e11f502000349000c64617461736f757263654944490007787479706549444c0004646249447400134c6a6176612f6c616e672f496e74656765723b7872001d636f6d2e74616c7265726f2e706f7274616c2e73797374656d2e555249d78f441f5889fa260200014c00056d5f7572697400124c6a6176612f6c616e672f537472696e673b787070000000000000001f737200116a6176612e6c616e672e496e746567657212e2a0a4f781873802000149000576616c7565787200106a6176612e6c616e672e4e756d62657286ac951d0b94e08b02000078700000002c7702010078', 'hex'));

-- The other containers of the directory system (DirSystem.getDirectoryServiceRoot), empty: directory
-- service types (46), user/group/role attribute providers (47-49), role providers (50), roles (51),
-- security services (52).
INSERT INTO TBLTHING (IDTHING, IDTYPE, IDTHINGXTYPE, IDTHINGOWNER, CREATED, MODIFIED) VALUES
    (46, 2, 12, 1, 0, 0),
    (47, 2, 12, 1, 0, 0),
    (48, 2, 12, 1, 0, 0),
    (49, 2, 12, 1, 0, 0),
    (50, 2, 12, 1, 0, 0),
    (51, 2, 12, 1, 0, 0),
    (52, 2, 12, 1, 0, 0);
INSERT INTO TBLTHINGNAME (IDTHING, ITEMNAME, IDLANG) VALUES
    (46, 'Directory Service Types', 'en'),
    (47, 'User Attribute Providers', 'en'),
    (48, 'Group Attribute Providers', 'en'),
    (49, 'Role Attribute Providers', 'en'),
    (50, 'Role Providers', 'en'),
    (51, 'Roles', 'en'),
    (52, 'Security Services', 'en');
INSERT INTO TBLFOLDER (IDTHING, FOLDERTYPE) VALUES (46, 0), (47, 0), (48, 0), (49, 0), (50, 0), (51, 0), (52, 0);
-- their aliases, made like the ones above (AliasValue.writeExternal in a throwaway program)
INSERT INTO TBLCACHEHASH (PRIMARYKEY, SECONDKEY, KEYA, KEYB, KEYNAME, IDCACHETYPE, LASTMODIFIED, ISVALID, DATA) VALUES
    (0, 0, 0, 0, 'dir.svc.type.container', 2, 0, 1,
     decode('aced000573720030636f6d2e74616c7265726f2e706f7274616c2e736572766963652e63616368652e696d706c2e416c69617356616c75658c9cce225b0695f00c000078707708000000010000000273720033636f6d2e74616c7265726f2e706f7274616c2e736572766963652e6d657461322e7468696e672e696d706c2e5468696e674944b52424929a3e11f502000349000c64617461736f757263654944490007787479706549444c0004646249447400134c6a6176612f6c616e672f496e74656765723b7872001d636f6d2e74616c7265726f2e706f7274616c2e73797374656d2e555249d78f441f5889fa260200014c00056d5f7572697400124c6a6176612f6c616e672f537472696e673b787070000000000000000c737200116a6176612e6c616e672e496e746567657212e2a0a4f781873802000149000576616c7565787200106a6176612e6c616e672e4e756d62657286ac951d0b94e08b02000078700000002e7702010078', 'hex')),
    (0, 0, 0, 0, 'pap.user.type.container', 2, 0, 1,
     decode('aced000573720030636f6d2e74616c7265726f2e706f7274616c2e736572766963652e63616368652e696d706c2e416c69617356616c75658c9cce225b0695f00c000078707708000000010000000273720033636f6d2e74616c7265726f2e706f7274616c2e736572766963652e6d657461322e7468696e672e696d706c2e5468696e674944b52424929a3e11f502000349000c64617461736f757263654944490007787479706549444c0004646249447400134c6a6176612f6c616e672f496e74656765723b7872001d636f6d2e74616c7265726f2e706f7274616c2e73797374656d2e555249d78f441f5889fa260200014c00056d5f7572697400124c6a6176612f6c616e672f537472696e673b787070000000000000000c737200116a6176612e6c616e672e496e746567657212e2a0a4f781873802000149000576616c7565787200106a6176612e6c616e672e4e756d62657286ac951d0b94e08b02000078700000002f7702010078', 'hex')),
    (0, 0, 0, 0, 'pap.group.type.container', 2, 0, 1,
     decode('aced000573720030636f6d2e74616c7265726f2e706f7274616c2e736572766963652e63616368652e696d706c2e416c69617356616c75658c9cce225b0695f00c000078707708000000010000000273720033636f6d2e74616c7265726f2e706f7274616c2e736572766963652e6d657461322e7468696e672e696d706c2e5468696e674944b52424929a3e11f502000349000c64617461736f757263654944490007787479706549444c0004646249447400134c6a6176612f6c616e672f496e74656765723b7872001d636f6d2e74616c7265726f2e706f7274616c2e73797374656d2e555249d78f441f5889fa260200014c00056d5f7572697400124c6a6176612f6c616e672f537472696e673b787070000000000000000c737200116a6176612e6c616e672e496e746567657212e2a0a4f781873802000149000576616c7565787200106a6176612e6c616e672e4e756d62657286ac951d0b94e08b0200007870000000307702010078', 'hex')),
    (0, 0, 0, 0, 'pap.role.type.container', 2, 0, 1,
     decode('aced000573720030636f6d2e74616c7265726f2e706f7274616c2e736572766963652e63616368652e696d706c2e416c69617356616c75658c9cce225b0695f00c000078707708000000010000000273720033636f6d2e74616c7265726f2e706f7274616c2e736572766963652e6d657461322e7468696e672e696d706c2e5468696e674944b52424929a3e11f502000349000c64617461736f757263654944490007787479706549444c0004646249447400134c6a6176612f6c616e672f496e74656765723b7872001d636f6d2e74616c7265726f2e706f7274616c2e73797374656d2e555249d78f441f5889fa260200014c00056d5f7572697400124c6a6176612f6c616e672f537472696e673b787070000000000000000c737200116a6176612e6c616e672e496e746567657212e2a0a4f781873802000149000576616c7565787200106a6176612e6c616e672e4e756d62657286ac951d0b94e08b0200007870000000317702010078', 'hex')),
    (0, 0, 0, 0, 'role.provider.container', 2, 0, 1,
     decode('aced000573720030636f6d2e74616c7265726f2e706f7274616c2e736572766963652e63616368652e696d706c2e416c69617356616c75658c9cce225b0695f00c000078707708000000010000000273720033636f6d2e74616c7265726f2e706f7274616c2e736572766963652e6d657461322e7468696e672e696d706c2e5468696e674944b52424929a3e11f502000349000c64617461736f757263654944490007787479706549444c0004646249447400134c6a6176612f6c616e672f496e74656765723b7872001d636f6d2e74616c7265726f2e706f7274616c2e73797374656d2e555249d78f441f5889fa260200014c00056d5f7572697400124c6a6176612f6c616e672f537472696e673b787070000000000000000c737200116a6176612e6c616e672e496e746567657212e2a0a4f781873802000149000576616c7565787200106a6176612e6c616e672e4e756d62657286ac951d0b94e08b0200007870000000327702010078', 'hex')),
    (0, 0, 0, 0, 'role.provider.roles', 2, 0, 1,
     decode('aced000573720030636f6d2e74616c7265726f2e706f7274616c2e736572766963652e63616368652e696d706c2e416c69617356616c75658c9cce225b0695f00c000078707708000000010000000273720033636f6d2e74616c7265726f2e706f7274616c2e736572766963652e6d657461322e7468696e672e696d706c2e5468696e674944b52424929a3e11f502000349000c64617461736f757263654944490007787479706549444c0004646249447400134c6a6176612f6c616e672f496e74656765723b7872001d636f6d2e74616c7265726f2e706f7274616c2e73797374656d2e555249d78f441f5889fa260200014c00056d5f7572697400124c6a6176612f6c616e672f537472696e673b787070000000000000000c737200116a6176612e6c616e672e496e746567657212e2a0a4f781873802000149000576616c7565787200106a6176612e6c616e672e4e756d62657286ac951d0b94e08b0200007870000000337702010078', 'hex')),
    (0, 0, 0, 0, 'security.svc.container', 2, 0, 1,
     decode('aced000573720030636f6d2e74616c7265726f2e706f7274616c2e736572766963652e63616368652e696d706c2e416c69617356616c75658c9cce225b0695f00c000078707708000000010000000273720033636f6d2e74616c7265726f2e706f7274616c2e736572766963652e6d657461322e7468696e672e696d706c2e5468696e674944b52424929a3e11f502000349000c64617461736f757263654944490007787479706549444c0004646249447400134c6a6176612f6c616e672f496e74656765723b7872001d636f6d2e74616c7265726f2e706f7274616c2e73797374656d2e555249d78f441f5889fa260200014c00056d5f7572697400124c6a6176612f6c616e672f537472696e673b787070000000000000000c737200116a6176612e6c616e672e496e746567657212e2a0a4f781873802000149000576616c7565787200106a6176612e6c616e672e4e756d62657286ac951d0b94e08b0200007870000000347702010078', 'hex'));

-- The base skin: the wm_xt_skin xtype (53, its descriptor in the same form as wm_xt_sysdiruser's),
-- the skin "base" (54, alias skin.base, the last resort of SkinMechanics.getCurrentSkinID) and an
-- empty skin rule folder (55, alias skin.rule.folder: no rule picks another skin).
INSERT INTO TBLXTYPE (IDTHING, IDTYPE, FACTORY) VALUES
    (53, 52, 'com.talrero.portal.portlet.impl.wm_xt_skin.SkinFactory');
INSERT INTO TBLTHING (IDTHING, IDTYPE, IDTHINGXTYPE, IDTHINGOWNER, CREATED, MODIFIED) VALUES
    (53, 50, 10, 1, 0, 0), (54, 52, 53, 1, 0, 0), (55, 2, 12, 1, 0, 0);
INSERT INTO TBLTHINGNAME (IDTHING, ITEMNAME, IDLANG) VALUES
    (53, 'wm_xt_skin', 'en'), (54, 'base', 'en'), (55, 'Skin Rules', 'en');
INSERT INTO TBLFOLDER (IDTHING, FOLDERTYPE) VALUES (55, 0);
INSERT INTO TBLINFO (IDTHING, INFO) VALUES (53, '557
<?xml version="1.0" encoding="UTF-8"?><portlet-app xmlns="http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" version="1.0"><portlet><portlet-name>wm_xt_skin</portlet-name><supports><mime-type>text/html</mime-type></supports><portlet-info><title>Skin</title></portlet-info><portlet-preferences><preference><name>serversideResourcePath</name><value></value></preference><preference><name>clientsideResourcePath</name><value></value></preference><preference><name>cssPreview</name><value></value></preference></portlet-preferences></portlet></portlet-app>
<?xml version="1.0" encoding="UTF-8"?><wm-portlet-app><wm-portlet><portlet-name>wm_xt_skin</portlet-name><xtype type="managed"><factory-class>com.talrero.portal.portlet.impl.wm_xt_skin.SkinFactory</factory-class><base-type>form</base-type></xtype><portlet-preferences><preference><name>serversideResourcePath</name><scope>system</scope><dbo-type><data-type>0</data-type><data-length>255</data-length></dbo-type></preference><preference><name>clientsideResourcePath</name><scope>system</scope><dbo-type><data-type>0</data-type><data-length>255</data-length></dbo-type></preference><preference><name>cssPreview</name><scope>system</scope><dbo-type><data-type>0</data-type><data-length>255</data-length></dbo-type></preference></portlet-preferences></wm-portlet></wm-portlet-app>');
INSERT INTO T_WM_XT_SKIN (ID, SERVERSIDERESOURCEPATH, CLIENTSIDERESOURCEPATH, CSSPREVIEW)
    VALUES (54, '/skins/base/', '/skins/base/', '');
INSERT INTO TBLCACHEHASH (PRIMARYKEY, SECONDKEY, KEYA, KEYB, KEYNAME, IDCACHETYPE, LASTMODIFIED, ISVALID, DATA) VALUES
    (0, 0, 0, 0, 'skin.base', 2, 0, 1,
     decode('aced000573720030636f6d2e74616c7265726f2e706f7274616c2e736572766963652e63616368652e696d706c2e416c69617356616c75658c9cce225b0695f00c000078707708000000010000000273720033636f6d2e74616c7265726f2e706f7274616c2e736572766963652e6d657461322e7468696e672e696d706c2e5468696e674944b52424929a3e11f502000349000c64617461736f757263654944490007787479706549444c0004646249447400134c6a6176612f6c616e672f496e74656765723b7872001d636f6d2e74616c7265726f2e706f7274616c2e73797374656d2e555249d78f441f5889fa260200014c00056d5f7572697400124c6a6176612f6c616e672f537472696e673b7870700000000000000035737200116a6176612e6c616e672e496e746567657212e2a0a4f781873802000149000576616c7565787200106a6176612e6c616e672e4e756d62657286ac951d0b94e08b0200007870000000367702010078', 'hex')),
    (0, 0, 0, 0, 'skin.rule.folder', 2, 0, 1,
     decode('aced000573720030636f6d2e74616c7265726f2e706f7274616c2e736572766963652e63616368652e696d706c2e416c69617356616c75658c9cce225b0695f00c000078707708000000010000000273720033636f6d2e74616c7265726f2e706f7274616c2e736572766963652e6d657461322e7468696e672e696d706c2e5468696e674944b52424929a3e11f502000349000c64617461736f757263654944490007787479706549444c0004646249447400134c6a6176612f6c616e672f496e74656765723b7872001d636f6d2e74616c7265726f2e706f7274616c2e73797374656d2e555249d78f441f5889fa260200014c00056d5f7572697400124c6a6176612f6c616e672f537472696e673b787070000000000000000c737200116a6176612e6c616e672e496e746567657212e2a0a4f781873802000149000576616c7565787200106a6176612e6c616e672e4e756d62657286ac951d0b94e08b0200007870000000377702010078', 'hex'));
