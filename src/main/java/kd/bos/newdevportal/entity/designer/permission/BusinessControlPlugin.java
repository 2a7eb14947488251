/*
 * Shows and saves the business control switches of an entity's main entity in the designer.
 * afterCreateNewData caches the entity type and copies the BusinessControl flags into the form
 * model. afterBindData reads that cached type to hide bill-only switches for base entities, then
 * disables switches that the base metadata has locked. Clicking save writes the form values into
 * metadata read again from storage and persists it. mergeModel folds the same values into a shared
 * BusinessControl map in the main entity context, writing each key only when its value is the one
 * kept for that key.
 */
package kd.bos.newdevportal.entity.designer.permission;

import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Button;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.dao.MetadataWriter;
import kd.bos.metadata.entity.BillEntity;
import kd.bos.metadata.entity.BusinessControl;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.MainEntity;
import kd.bos.metadata.extensible.ExtLockTypeEnum;
import kd.bos.metadata.extensible.ExtensibleDao;
import kd.bos.newdevportal.entity.AbstractEntityDesignerSubPagePlugin;

/**
 * 业务控制
 */
public class BusinessControlPlugin extends AbstractEntityDesignerSubPagePlugin {
    /**
     * Keys of the form controls: the save button, then the switch fields, which
     * lockNotEditableBizControl also uses as prefixes in its value strings.
     */
    private static final String SAVE = "save";
    private static final String ENABLE_IMPORT = "enableimport";
    private static final String BOTP = "botp";
    private static final String IS_PRINT = "isprint";
    private static final String CODE_NUMBER = "codenumber";
    private static final String WORK_FLOW = "workflow";
    private static final String BILL_TYPE = "billtype";
    private static final String VOUCHER = "voucher";
    private static final String IS_QING_ANALYSIS = "isqinganalysis";
    private static final String NO_SEARCH_ENABLED = "nosearchenabled";
    private static final String ALLOW_FRONT_ACCESS = "allowfrontaccess";

    /**
     * Key names inside the BusinessControl map that mergeModel edits; each one is removed and then
     * put back only for its kept value.
     */
    private static final String KEY_ENABLE_IMPORT = "EnableImport";
    private static final String KEY_IS_QING_ANALYSIS = "IsQingAnalysis";
    private static final String KEY_NO_SEARCH_ENABLED = "NoSearchEnabled";
    private static final String KEY_VOUCHER = "Voucher";
    private static final String KEY_BOTP = "BOTP";
    private static final String KEY_BILL_TYPE = "BillType";
    private static final String KEY_CODE_NUMBER = "CodeNumber";
    private static final String KEY_WORK_FLOW = "WorkFlow";
    private static final String KEY_IS_PRINT = "IsPrint";

    @Override
    public void registerListener(EventObject e) {
        // Only the save button is registered, so click handles just that key.
        this.addClickListeners(BusinessControlPlugin.SAVE);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        EntityMetadata metadata = this.getEntityMetadata();
        // 获取实体类型并缓存
        String entityType = (String) metadata.getItems().get(0).createTreeNode().get("Type");
        // afterBindData reads this entry later and calls equals on it, so it relies on this put
        // having run during creation.
        this.getPageCache().put("entityType", entityType);
        // When there is no BusinessControl object, the switches keep whatever defaults the model
        // gives them.
        BusinessControl businessControl = ((MainEntity) metadata.getItems().get(0)).getBusinessControl();
        if (businessControl == null) {
            return;
        }
        // Each flag is copied to the field of the same name; workflow and allowfrontaccess are not
        // loaded here.
        this.getModel().setValue("enableimport", businessControl.isEnableImport());
        this.getModel().setValue("botp", businessControl.isBotp());
        this.getModel().setValue("isprint", businessControl.isIsprint());
        this.getModel().setValue("codenumber", businessControl.isCodeNumber());
        this.getModel().setValue("billtype", businessControl.isBillType());
        this.getModel().setValue("voucher", businessControl.isVoucher());
        this.getModel().setValue("isqinganalysis", businessControl.isQingAnalysis());
        this.getModel().setValue("nosearchenabled", businessControl.isNoSearchEnabled());
    }

    @Override
    public void afterBindData(EventObject e) {
        String type = this.getPageCache().get("entityType");
        // For base entities the bill type and voucher switches are hidden, along with the labels
        // labelap23 and labelap24.
        if(type.equals("BaseEntity")){
            this.getView().setVisible(false, "billtype", "voucher", "labelap23", "labelap24");
        }
        // 锁定扩展控制:不可编辑业务控制
        lockNotEditableBizControl();
    }

    /**
     * 锁定扩展控制:不可编辑业务控制
     */
    private void lockNotEditableBizControl() {
        // The lock check uses the stored metadata of the root entity, not the designer copy; if
        // nothing is stored yet, no switch is disabled.
        String entityId = getEntityMetadata().getRootEntity().getId();
        EntityMetadata entityMetadata = (EntityMetadata) MetadataDao.readMeta(entityId, MetaCategory.Entity);
        if (entityMetadata == null) {
            return;
        }
        // This is the lock type of the BusinessControl property for this entity; only speciallock
        // leads to disabling below.
        ExtLockTypeEnum lockType = ExtensibleDao.getExtLockType(entityMetadata, "Field",
                entityMetadata.getModelType(), entityId, "BusinessControl");

        // 获取基础元数据中各业务控制属性的取值，格式为 "属性标识_取值"
        Set<String> businessControl = ExtensibleDao.getBasePropIds(this.getPageCache(), MetaCategory.Entity, entityId,
                entityMetadata.getParentId(), "BusinessControl", false,
                object -> {
                    // Example: a base BusinessControl with import enabled and BOTP off gives
                    // enableimport_true and botp_false. nosearchenabled is not added, so it is
                    // never disabled here.
                    Set<String> strings = new HashSet<>(8);
                    strings.add(String.format("%1$s_%2$s", ENABLE_IMPORT, String.valueOf(((BusinessControl)object).isEnableImport())));
                    strings.add(String.format("%1$s_%2$s", BOTP, String.valueOf(((BusinessControl)object).isBotp())));
                    strings.add(String.format("%1$s_%2$s", IS_PRINT, String.valueOf(((BusinessControl)object).isIsprint())));
                    strings.add(String.format("%1$s_%2$s", CODE_NUMBER, String.valueOf(((BusinessControl)object).isCodeNumber())));
                    strings.add(String.format("%1$s_%2$s", BILL_TYPE, String.valueOf(((BusinessControl)object).isBillType())));
                    strings.add(String.format("%1$s_%2$s", VOUCHER, String.valueOf(((BusinessControl)object).isVoucher())));
                    strings.add(String.format("%1$s_%2$s", IS_QING_ANALYSIS, String.valueOf(((BusinessControl)object).isQingAnalysis())));
                    return strings;
                });

        // 特殊锁控时，基础元数据中已启用的业务控制不可编辑
        if (ExtLockTypeEnum.speciallock.equals(lockType)) {
            for (String bc : businessControl) {
                // The entry is matched on the text "true", and its prefix before the first
                // underscore is the field key: isprint_true disables field isprint. None of the
                // field keys contains an underscore, so the split is exact.
                if (bc.contains("true")) {
                    this.getView().setEnable(Boolean.FALSE, bc.split("_")[0]);
                }
            }
        }
    }


    @Override
    public void click(EventObject evt) {
        Button btn = (Button) evt.getSource();
        // The key is compared ignoring case, so a button keyed SAVE also saves.
        if (BusinessControlPlugin.SAVE.equalsIgnoreCase(btn.getKey())) {
            IDataModel model = this.getModel();
            // The entity id comes from the show parameter, and the metadata is read again, so only
            // the business control flags of the stored version are overwritten.
            String entityId = (String) this.getView().getFormShowParameter().getCustomParam("entityId");
            // 读取最新的数据
            EntityMetadata metadata = (EntityMetadata) MetadataDao.readMeta(entityId, MetaCategory.Entity);
            BusinessControl businessControl = ((BillEntity) metadata.getItems().get(0)).getBusinessControl();
            // A main entity stored without business controls gets them here.
            if (businessControl == null) {
                businessControl = new BusinessControl();
                ((BillEntity) metadata.getItems().get(0)).setBusinessControl(businessControl);
            }
            // Each cast unboxes the model value, so every switch must hold a non-null Boolean at
            // save time.
            businessControl.setEnableImport((boolean) model.getValue("enableimport"));
            businessControl.setBotp((boolean) model.getValue("botp"));
            businessControl.setIsprint((boolean) model.getValue("isprint"));
            businessControl.setCodeNumber((boolean) model.getValue("codenumber"));
            businessControl.setBillType((boolean) model.getValue("billtype"));
            businessControl.setVoucher((boolean) model.getValue("voucher"));
            businessControl.setQingAnalysis((boolean) model.getValue("isqinganalysis"));
            businessControl.setNoSearchEnabled((boolean) model.getValue("nosearchenabled"));
            // The writer is built for the entity's model type; the success flag in its result map
            // picks a success or an error notification, each showing the returned message.
            MetadataWriter writer = new MetadataWriter(metadata.getModelType());
            Map<String, Object> saveInfo = writer.save(metadata);
            if (Boolean.TRUE.equals(saveInfo.get("success"))) {
                this.getView().showSuccessNotification(saveInfo.get("message").toString());
            } else {
                this.getView().showErrorNotification(saveInfo.get("message").toString());
            }
        }
    }

    @Override
    public Map<String, Object> mergeModel(IDataModel subModel, Map<String, Object> mainEntityContext, Map<String, Object> entityMeta) {
        // result is returned empty; the merge works only by changing the map inside
        // mainEntityContext.
        Map<String, Object> result = new HashMap<>(16);
        //合并视图模型
        Map<String, Object> businessControl = (Map<String, Object>) mainEntityContext.get("BusinessControl");
        // The map is created and attached when it is absent, so the puts below land in the context
        // that is passed in.
        if (businessControl == null) {
            businessControl = new HashMap<>(16);
            mainEntityContext.put("BusinessControl", businessControl);
        }

        // Each block removes the key, then puts it back only for one value: EnableImport and
        // IsQingAnalysis are stored only as false, and the other keys only as true. For example,
        // import unchecked and botp checked leave {EnableImport=false, BOTP=true}; the opposite
        // states leave neither key.
        Boolean enableImport = (Boolean) subModel.getValue("enableimport");
        if (businessControl.containsKey(KEY_ENABLE_IMPORT)) {
            businessControl.remove(KEY_ENABLE_IMPORT);
        }
        // A null field value would throw when unboxed, so every switch read here must have a value
        // in the sub model.
        if (!enableImport) {
            businessControl.put("EnableImport", false);
        }

        Boolean isQingAnalysis = (Boolean) subModel.getValue("isqinganalysis");
        if (businessControl.containsKey(KEY_IS_QING_ANALYSIS)) {
            businessControl.remove(KEY_IS_QING_ANALYSIS);
        }
        if (!isQingAnalysis) {
            businessControl.put("IsQingAnalysis", false);
        }

        Boolean noSearchEnabled = (Boolean) subModel.getValue("nosearchenabled");
        if (businessControl.containsKey(KEY_NO_SEARCH_ENABLED)) {
            businessControl.remove(KEY_NO_SEARCH_ENABLED);
        }
        if (noSearchEnabled) {
            businessControl.put("NoSearchEnabled", true);
        }

        Boolean isVoucher = (Boolean) subModel.getValue("voucher");
        if (businessControl.containsKey(KEY_VOUCHER)) {
            businessControl.remove(KEY_VOUCHER);
        }
        if (isVoucher) {
            businessControl.put("Voucher", true);
        }

        Boolean isBotp = (Boolean) subModel.getValue("botp");
        if (businessControl.containsKey(KEY_BOTP)) {
            businessControl.remove(KEY_BOTP);
        }
        if (isBotp) {
            businessControl.put("BOTP", true);
        }

        Boolean isBillType = (Boolean) subModel.getValue("billtype");
        if (businessControl.containsKey(KEY_BILL_TYPE)) {
            businessControl.remove(KEY_BILL_TYPE);
        }
        if (isBillType) {
            businessControl.put("BillType", true);
        }

        Boolean isCodeNumber = (Boolean) subModel.getValue("codenumber");
        if (businessControl.containsKey(KEY_CODE_NUMBER)) {
            businessControl.remove(KEY_CODE_NUMBER);
        }
        if (isCodeNumber) {
            businessControl.put("CodeNumber", true);
        }

        // workflow is merged even though afterCreateNewData never sets it, so it carries whatever
        // value the sub model holds.
        Boolean isWorkFlow = (Boolean) subModel.getValue("workflow");
        if (businessControl.containsKey(KEY_WORK_FLOW)) {
            businessControl.remove(KEY_WORK_FLOW);
        }
        if (isWorkFlow) {
            businessControl.put("WorkFlow", true);
        }

        Boolean isPrint = (Boolean) subModel.getValue("isprint");
        if (businessControl.containsKey(KEY_IS_PRINT)) {
            businessControl.remove(KEY_IS_PRINT);
        }
        if (isPrint) {
            businessControl.put("IsPrint", true);
        }
        return result;
    }

}
