/*
 * Fills a dialog that lists the validations and service plugins of one operation, then returns the
 * chosen lock type for each row to the parent view. afterCreateNewData finds the operation by the
 * opId parameter in freshly read entity metadata. It creates one entry row per validation and per
 * business rule, and presets each row's lock type from the parent page's cached lock
 * configuration. When the commit operation finishes, afterDoOperation collects id-to-lock-type
 * maps from both grids, adds the opId, and hands them back before closing.
 */
package kd.bos.newdevportal.extensible;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.operation.OpBizRuleElement;
import kd.bos.metadata.entity.operation.Operation;
import kd.bos.metadata.entity.validation.Validation;
import kd.bos.metadata.extensible.ExtLockTypeEnum;
import kd.bos.metadata.extensible.Item;

/**
 * 锁定扩展控制：操作明细配置
 *
 */
public class OperationControlDetailPlugin extends AbstractFormPlugin {

    @SuppressWarnings("unchecked")
	@Override
    public void afterCreateNewData(EventObject e) {

        super.afterCreateNewData(e);

        String opId = (String)this.getView().getFormShowParameter().getCustomParam("opId");
        String entityId = (String)this.getView().getFormShowParameter().getCustomParam("entityId");

        EntityMetadata entityMetadata = (EntityMetadata) MetadataDao.readMeta(entityId, MetaCategory.Entity);
        List<Operation> operations = entityMetadata.getRootEntity().getOperations();

        List<Validation> validations = new ArrayList<>(10);
        List<OpBizRuleElement> opBizRules = new ArrayList<>(10);

        // 拿到此操作操作校验集合和操作服务插件集合
        for (Operation operation : operations) {
            // If no operation matches opId, both lists stay empty, so no rows are created.
            if (opId.equals(operation.getId())) {
                validations = operation.getValidations();
                opBizRules = operation.getOpBizRules();
                break;
            }
        }

        // 从父页面缓存中获取此操作的锁定配置
        Item opItem = null;
        List<Item> lockOperationsRelated = new ArrayList<>(10);
        if (this.getView().getParentView() != null) {
            // The parent keeps the lock items as JSON under lockOpRelated_cache. With no parent
            // view or a blank value, opItem stays null, so no lock type is preset and no tab is
            // hidden.
            String cacheJson = this.getView().getParentView().getPageCache().get("lockOpRelated_cache");
            if (StringUtils.isNotBlank(cacheJson)) {
                lockOperationsRelated = SerializationUtils.fromJsonStringToList(cacheJson, Item.class);
                for (Item item : lockOperationsRelated) {
                    if (StringUtils.equals(opId, item.getId())) {
                        opItem = item;
                        break;
                    }
                }
            }
        }

        // 加载操作校验分录
        if(!validations.isEmpty()){
            // Rows are created in one batch first, so setValue can address them by index i, which
            // follows the order of the validation list.
            this.getModel().batchCreateNewEntryRow("entryentity1", validations.size());
            for (int i=0; i<validations.size(); i++) {
                this.getModel().setValue("ruledesc", validations.get(i).getDescription().toString(), i);
                String validationId = validations.get(i).getId();
                this.getModel().setValue("ruleid", validationId ,i);
                // 锁定行
                if (opItem != null) {
                    String propExtLockType = opItem.getPropExtLockType(validationId);
                    // A defaults lock type is shown as lock, so a validation row never displays
                    // defaults.
                    if (ExtLockTypeEnum.defaults.name().equals(propExtLockType)) {
                        propExtLockType = ExtLockTypeEnum.lock.name();
                    }
                    // This value is returned unchanged on commit, so a stored defaults comes back
                    // to the parent as lock.
                    this.getModel().setValue("extcontrol1", propExtLockType, i);
                }
            }
        }

        // 加载操作服务插件分录
        if(!opBizRules.isEmpty()){
            // Works the same way as the validation grid, but keyed by the service plugin id and
            // using the extcontrol2 column.
            this.getModel().batchCreateNewEntryRow("entryentity2", opBizRules.size());
            for (int i=0; i<opBizRules.size(); i++) {
                this.getModel().setValue("serverdesc", opBizRules.get(i).getName().toString(), i);
                String serverId = opBizRules.get(i).getId();
                this.getModel().setValue("serverid", serverId ,i);
                if (opItem != null) {
                    String propExtLockType = opItem.getPropExtLockType(serverId);
                    if (ExtLockTypeEnum.defaults.name().equals(propExtLockType)) {
                        propExtLockType = ExtLockTypeEnum.lock.name();
                    }
                    this.getModel().setValue("extcontrol2", propExtLockType, i);
                }
            }
        }

        // 是否锁定tab页
        if (opItem != null) {
            String validationLockType = opItem.getPropExtLockType("validation");
            String serverLockType = opItem.getPropExtLockType("serverservice");
            // A tab stays visible only when its own lock type is defaults. For example, a
            // validation lock type of lock hides the validation tab, although its rows were still
            // filled above.
            if (!ExtLockTypeEnum.defaults.name().equals(validationLockType)) {
                this.getView().setVisible(Boolean.FALSE, "validation");
            }
            if (!ExtLockTypeEnum.defaults.name().equals(serverLockType)) {
                this.getView().setVisible(Boolean.FALSE, "serverservice");
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        FormOperate op = (FormOperate)args.getSource();
        // Only commit returns data and closes the view; any other operation leaves the dialog
        // open.
        if (StringUtils.equals(op.getOperateKey(), "commit")) {
            Map<String, Object> map = new HashMap<>(3);

            Map<String,String> validationMap = new HashMap<>(16);
            DynamicObjectCollection entryEntity1 = this.getModel().getEntryEntity("entryentity1");
            if (entryEntity1 != null) {
                for (DynamicObject dynamicObject : entryEntity1) {
                    String ruleLockType = dynamicObject.getString("extcontrol1");
                    // The map is keyed by rule id, so if two rows share an id, the later row's
                    // lock type wins.
                    validationMap.put(dynamicObject.getString("ruleid"), ruleLockType);
                }
            }
            Map<String,String> serverserviceMap = new HashMap<>(16);
            DynamicObjectCollection entryEntity2 = this.getModel().getEntryEntity("entryentity2");
            if (entryEntity2 != null) {
                for (DynamicObject dynamicObject : entryEntity2) {
                    String serverLockType = dynamicObject.getString("extcontrol2");
                    serverserviceMap.put(dynamicObject.getString("serverid"), serverLockType);
                }
            }

            // The parent receives three keys: validation, serverservice, and opId, which tells it
            // which operation the two maps belong to.
            map.put("validation", validationMap);
            map.put("serverservice", serverserviceMap);
            String opId = (String)this.getView().getFormShowParameter().getCustomParam("opId");
            map.put("opId", opId);
            this.getView().returnDataToParent(map);
            this.getView().close();
        }
    }
}
