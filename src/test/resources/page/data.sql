DELETE FROM bos_devportal_bizapp WHERE id LIKE 'pg%' OR id = '2HGKTA7HH43C';
DELETE FROM bos_devportal_bizunit WHERE id LIKE 'pg%';
DELETE FROM bos_formmeta WHERE id LIKE 'pg%' OR bizappid LIKE 'pg%';
INSERT INTO bos_devportal_bizapp (id, name, isv, bizcloud) VALUES ('pga1', '{"zh_CN":"销售"}', 'pgv', 'c1'),
 ('pga2', '旧云', 'kingdee', '2HGKCE94QELW'), ('2HGKTA7HH43C', '排除', 'kingdee', 'c1'), ('pga3', '财务', 'kingdee', 'c1'),
 ('pga4', '无', NULL, 'c1'), ('pga5', '空', ' ', 'c1'), ('pga6', '他人', 'xyz', 'c1');
INSERT INTO bos_devportal_bizunit (id, name, bizappid, seq) VALUES ('pgu1', '首页', 'pga1', 1), ('pgu2', '订单', 'pga1', 2),
 ('pgu3', '首页', 'pga3', 1);
INSERT INTO bos_formmeta (id, number, name, type, modeltype, bizappid, masterid, isinherit, basedatafield) VALUES
 ('pgt1', 'bos_devpn_tpl_bill', '标准单据', '0', 'BillFormModel', 'pgtpl', NULL, TRUE, NULL),
 ('pgt2', 'bos_devpn_tpl_moblist', '移动列表页', '2', 'MobileFormModel', 'pgtpl', NULL, TRUE, NULL),
 ('pgf1', 'pg_a_cust', '{"zh_CN":"客户"}', '0', 'BaseFormModel', 'pga1', NULL, TRUE, 'pgf1'),
 ('pgf2', 'pg_b_order', '订单', NULL, 'MobileBillFormModel', 'pga1', NULL, FALSE, NULL),
 ('pgf3', 'pg_c_ext', '扩展', '2', 'BillFormModel', 'pga1', NULL, TRUE, NULL),
 ('pgf4', 'pg_d_slave', '从属', '0', 'BillFormModel', 'pga1', 'pgf2', TRUE, NULL),
 ('pgf5', 'pgv_report', '报表', '1', 'ReportFormModel', 'pga1', NULL, TRUE, NULL);
