DELETE FROM bos_formmeta WHERE id IN ('xo1', 'xo1_l2', 'xo1_m', 'xo1_a', 'xo1x');
INSERT INTO bos_formmeta (id, number, name, type, modeltype, isv, entityid, modifierid) VALUES
 ('xo1', 'ext_ord', '订单', '0', 'BillFormModel', 'kingdee', 'xo1', '1001'),
 ('xo1_l2', 'ext_ord_l2', '订单简版', '0', 'BillFormModel', 'kingdee', 'xo1', '1001'),
 ('xo1_m', 'ext_ord_m', '', '0', 'MobileBillFormModel', 'kingdee', 'xo1', '1001'),
 ('xo1_a', 'abc_ord_a', '订单(abc)', '0', 'BillFormModel', 'abc', 'xo1', '1002'),
 ('xo1x', 'abc_ord_ext', '订单扩展', '2', 'BillFormModel', 'abc', 'xo1x', '1002');
MERGE INTO t_sec_user KEY (fid) VALUES (1001, '张三'), (1002, '李四');
MERGE INTO operation_type (id, name, opserviceclass) KEY (id) VALUES ('save', '保存', 'kd.bos.op.SaveOp'),
 ('audit', '审核', 'kd.bos.op.AuditOp'), ('submit', '提交', 'kd.bos.op.SubmitOp'), ('donothing', '空操作', NULL);
MERGE INTO bos_genextcase KEY (id) VALUES ('g1', 'GE1', '保存前校验扩展', 'kd.sdk.IBeforeSave', 'beforeSave'),
 ('g2', 'GE2', '审核后通知扩展', 'kd.sdk.IAfterAudit', 'afterAudit');
MERGE INTO ide_pluginscript KEY (id) VALUES ('js1', '{"zh_CN":"订单脚本"}');
DELETE FROM ext_lock_rule WHERE elementtype = 'Operation' AND propname IN ('repetition', 'parameter');
INSERT INTO ext_lock_rule VALUES ('Operation', NULL, NULL, 'repetition', 'lock'), ('Operation', 'BillFormModel', 'audit', 'parameter', 'lock');
