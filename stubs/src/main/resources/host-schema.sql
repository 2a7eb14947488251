-- Stand-in of the host platform: schema of the host tables (H2), run by kd.bos.db.DB on first use.

CREATE TABLE IF NOT EXISTS app_menu (
	id VARCHAR(64) NOT NULL,
	appid VARCHAR(64) NOT NULL,
	name VARCHAR(255),
	formid VARCHAR(255),
	paramtype VARCHAR(64),
	params CLOB,
	opentype VARCHAR(64),
	permission VARCHAR(255),
	parentid VARCHAR(64),
	PRIMARY KEY (appid, id)
);

CREATE TABLE IF NOT EXISTS operation_type (
	id VARCHAR(64) NOT NULL PRIMARY KEY,
	name VARCHAR(255),
	opserviceclass VARCHAR(255),
	bizapp VARCHAR(64)
);

CREATE TABLE IF NOT EXISTS op_bizrule_type (
	id VARCHAR(64) NOT NULL PRIMARY KEY,
	name VARCHAR(255),
	ruleclass VARCHAR(255)
);

-- Form records (the designer's forms and layouts); t_meta_formdesign and t_meta_formdesign_l are its views.
CREATE TABLE IF NOT EXISTS bos_formmeta (
	id VARCHAR(64) NOT NULL PRIMARY KEY,
	number VARCHAR(255),
	name VARCHAR(1000),
	type VARCHAR(64),
	modeltype VARCHAR(64),
	isv VARCHAR(64),
	bizappid VARCHAR(64),
	bizunitid VARCHAR(64),
	parentid VARCHAR(64),
	masterid VARCHAR(64),
	entityid VARCHAR(64),
	isinherit BOOLEAN DEFAULT TRUE,
	modifierid VARCHAR(64),
	basedatafield VARCHAR(64) COMMENT 'ref:bos_formmeta'
);

CREATE OR REPLACE VIEW t_meta_formdesign AS
	SELECT id fid, number fnumber, modeltype fmodeltype, type ftype, isv fisv, entityid fentityid FROM bos_formmeta;

CREATE OR REPLACE VIEW t_meta_formdesign_l AS
	SELECT id fid, l.flocaleid, name fname FROM bos_formmeta, (VALUES ('zh_CN'), ('en_US'), ('zh_TW')) l(flocaleid);

-- Apps and their function groups.
CREATE TABLE IF NOT EXISTS bos_devportal_bizapp (
	id VARCHAR(64) NOT NULL PRIMARY KEY,
	number VARCHAR(255),
	name VARCHAR(1000),
	isv VARCHAR(64),
	bizcloud VARCHAR(64)
);

CREATE TABLE IF NOT EXISTS bos_devportal_bizunit (
	id VARCHAR(64) NOT NULL PRIMARY KEY,
	name VARCHAR(1000),
	bizappid VARCHAR(64),
	seq INT
);

-- Common extension lock rules: a null model type or operation type matches any.
CREATE TABLE IF NOT EXISTS ext_lock_rule (
	elementtype VARCHAR(64),
	modeltype VARCHAR(64),
	optype VARCHAR(64),
	propname VARCHAR(64),
	locktype VARCHAR(32)
);

CREATE TABLE IF NOT EXISTS validation_type (
	id VARCHAR(64) NOT NULL PRIMARY KEY,
	name VARCHAR(255),
	validatorclass VARCHAR(255)
);

-- Business objects as basedata, keyed by their form number.
CREATE OR REPLACE VIEW bos_entityobject AS SELECT number id, number, name FROM bos_formmeta;

-- Light-analysis menus of an app's menu tree (parentid: an app_menu id, or null at the top).
CREATE TABLE IF NOT EXISTS qing_menu (
	id VARCHAR(64) NOT NULL,
	appid VARCHAR(64) NOT NULL,
	parentid VARCHAR(64),
	name VARCHAR(255),
	formnumber VARCHAR(255),
	formparams CLOB,
	PRIMARY KEY (appid, id)
);

-- Users (the designer shows a modifier's true name), generic extension cases, script plug-ins.
CREATE TABLE IF NOT EXISTS t_sec_user (
	fid BIGINT NOT NULL PRIMARY KEY,
	ftruename VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS bos_genextcase (
	id VARCHAR(64) NOT NULL PRIMARY KEY,
	number VARCHAR(255),
	name VARCHAR(1000),
	interface VARCHAR(255),
	lifeevent VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS ide_pluginscript (
	id VARCHAR(64) NOT NULL PRIMARY KEY,
	txt_scriptname VARCHAR(1000)
);
