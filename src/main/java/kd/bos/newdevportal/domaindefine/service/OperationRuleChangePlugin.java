/*
 * Once the operation's transaction has executed, clears OpBizRuleTypeLoader's cache, so the next
 * load of business rule types does not use entries cached before the change.
 */
package kd.bos.newdevportal.domaindefine.service;

import kd.bos.entity.operate.bizrule.OpBizRuleTypeLoader;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.AfterOperationArgs;

/**
 * 操作校验器刷新缓存的插件
 */
public class OperationRuleChangePlugin extends AbstractOperationServicePlugIn{
    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        OpBizRuleTypeLoader.resetCache();
    }
}
