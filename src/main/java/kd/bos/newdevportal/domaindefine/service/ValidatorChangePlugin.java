/*
 * Once the operation's transaction has executed, clears ValidationTypeLoader's cache, so the next
 * load of validation types does not use entries cached before the change.
 */
package kd.bos.newdevportal.domaindefine.service;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.metadata.entity.validation.ValidationTypeLoader;

/**
 * 保存校验器后刷新缓存的插件
 */
public class ValidatorChangePlugin extends AbstractOperationServicePlugIn {

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        ValidationTypeLoader.resetCache();
    }

}
