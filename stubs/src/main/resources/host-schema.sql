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
