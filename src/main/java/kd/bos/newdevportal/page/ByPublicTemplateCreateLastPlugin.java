/*
 * Template picker for creating a new page: a listbox on the left selects a template category, and
 * setPageTemplate loads that category's templates into the "entryentity" card entry. Clicking a
 * row shows its preview image and description, which are looked up in the imageKeyAndDesc JSON
 * cached when the form is created. "next" opens a modal follow-up form with the selected template.
 * Its map result is passed to the parent, and this form then closes. The page cache carries the
 * pcOrMobile terminal, that JSON map and the last preview image key between these steps.
 */
package kd.bos.newdevportal.page;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ListboxItem;
import kd.bos.ext.form.control.Listbox;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.ListboxClickListener;
import kd.bos.form.control.events.ListboxEvent;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mservice.svc.picture.IImage;
import kd.bos.url.UrlService;

public class ByPublicTemplateCreateLastPlugin extends AbstractFormPlugin implements ListboxClickListener, RowClickEventListener {

    private static final String BTN_NEXT = "next";
    private static final String ID = "id";
    private static final String APP = "app";
    private static final String TYPE = "type";
    private static final String KEY_BLANKPAGE_ID = "blankpageid";
    private static final String BLANKPAGE_ID = "blankPageId";
    private static final String BLANKPAGE_DYNAMICFORM = "blankPageDynamicForm";
    private static final String PAGE_TYPE = "pageType";

    // 左侧的 业务对象、页面、报表、参数
    protected static final String BASE_DATA = "basedata"; //基础资料
    protected static final String BILL = "bill"; //单据
    private static final String LOG_MODEL = "logmodel"; //日志模板
    protected static final String DYNAMIC_FORM = "dynamicform";//动态表单
    protected static final String CARD = "card"; //卡片
    private static final String REPORT = "report";//报表
    private static final String PARAMETER = "parameter"; //参数
    protected static final String BTN_PC = "pc";
    private static final String BTN_MOBILE = "mobile";
    private static final String MODEL_TYPE = "modeltype";
    private static final String FUN_GROUP = "fungroup";
    private static final String ENTRY_ENTITY = "entryentity";
    private static final String PC_OR_MOBILE = "pcOrMobile";

    protected static final String BOS_DEVPORTAL_NEW_PLUGIN = "bos-devportal-new-plugin";


    @Override
    public void registerListener(EventObject e) {
        // Listbox clicks reload the templates and row clicks refresh the preview; both depend on
        // these registrations.
        this.addClickListeners(BTN_NEXT);
        Listbox listbox = this.getView().getControl("listboxap");
        listbox.addListboxClickListener(this);
        EntryGrid entryGrid = this.getControl(ENTRY_ENTITY);
        entryGrid.addRowClickListener(this);

    }

    /**
     * The clicked item's id is one of the category keys handled by setPageTemplate; the first row
     * is selected again because the rows have just been replaced.
     */
    public void listboxClick(ListboxEvent event) {
        setPageTemplate(event.getItemId());
        selectFirst();
    }

    /**
     * The category rows are built first, then the image and description map is serialized into the
     * page cache for entryRowClick to read.
     */
    public void afterCreateNewData(EventObject e) {
        //初始化左侧树，初始化模板列表
        this.initNewPage();
        Map<String, List<String>> imageKeyAndDesc = GetPageTemplatePlugin.getImageKeyAndDesc();
        getPageCache().put("imageKeyAndDesc", SerializationUtils.toJsonString(imageKeyAndDesc));

    }

    /**
     * Selecting row 0 after binding means "next" has a selection even if the user never clicks a
     * row.
     */
    public void afterBindData(EventObject e) {
        selectFirst();
    }

    private void selectFirst() {
        EntryGrid entryGrid = this.getControl(ENTRY_ENTITY);
        entryGrid.selectRows(0);
    }

    /**
     * The pageType parameter must not be null because it is lowercased before the switch. "0" and
     * "1" fill the listbox, "2" and "3" load report or parameter templates without listbox items,
     * and any other value leaves the grid empty.
     */
    private void initNewPage() {
        // 根据类型选择默认模板范围
        String parameter = (String)this.getView().getFormShowParameter().getCustomParam(PAGE_TYPE);
        String terminalType = (String) this.getView().getFormShowParameter().getCustomParam(PC_OR_MOBILE);
        // The terminal must be cached before setPageTemplate runs, because the dynamic-form branch
        // reads it from the page cache.
        getPageCache().put(PC_OR_MOBILE, terminalType);
        switch(parameter.toLowerCase(Locale.ENGLISH)) {
            case "0": //业务对象
                initBusinessObjListBox();
                break;
            case "1": //页面没有基础资料、单据，列表没有，日志没有
                initPageListBox(terminalType);
                break;
            case "2": //报表
                setPageTemplate(REPORT);
                break;
            case "3": //参数
                setPageTemplate(PARAMETER);
                break;
        }

    }

    /**
     * Offers base data and bill; base data is loaded first to match the default selection.
     */
    protected void initBusinessObjListBox() {
        Listbox listbox = this.getView().getControl("listboxap");
        List<ListboxItem> listboxItems = new ArrayList<>(7);
        ListboxItem node = new ListboxItem();
        node.setId(BASE_DATA);
        node.setContent(ResManager.loadKDString("基础资料", "ByPublicTemplateCreateLastPlugin_0", "bos-devportal-new-plugin"));
        listboxItems.add(node);
        node = new ListboxItem();
        node.setId(BILL);
        node.setContent(ResManager.loadKDString("单据", "ByPublicTemplateCreateLastPlugin_1", "bos-devportal-new-plugin"));
        listboxItems.add(node);
        listbox.addItems(listboxItems);
        // 默认选择基础资料
        setPageTemplate(BASE_DATA);
    }

    protected void initPageListBox(String terminalType) {
        Listbox listbox = this.getView().getControl("listboxap");
        List<ListboxItem> listboxItems = new ArrayList<>(7);
        ListboxItem node = new ListboxItem();
        node.setId(DYNAMIC_FORM);
        node.setContent(ResManager.loadKDString("动态表单", "ByPublicTemplateCreateLastPlugin_2", "bos-devportal-new-plugin"));
        listboxItems.add(node);
        // Items reach the listbox only on the pc branch; for any other terminal the listbox stays
        // empty and only dynamic-form templates are shown.
        if (BTN_PC.equals(terminalType)) {
            node = new ListboxItem();
            node.setId(CARD);
            node.setContent(ResManager.loadKDString("卡片", "ByPublicTemplateCreateLastPlugin_3", "bos-devportal-new-plugin"));
            listboxItems.add(node);
            listbox.addItems(listboxItems);
        }
        setPageTemplate(DYNAMIC_FORM);
    }

    /**
     * Replaces the card rows with one row per template inside beginInit/endInit, then refreshes
     * the view; for example three templates produce rows 0 to 2. An unknown category leaves the
     * empty default set, so no rows are created.
     */
    protected void setPageTemplate(String pageType) {
        this.getModel().beginInit();
        this.getModel().deleteEntryData(ENTRY_ENTITY);
        // A LinkedHashSet keeps template order, so row indexes follow the order of the set.
        Set<Map<String, Object>> pageTemplate = new LinkedHashSet<>(7);
        switch(pageType) {
            case BASE_DATA: //基础资料
                pageTemplate = GetPageTemplatePlugin.getBaseDataTplType();
                break;
            case BILL: //单据
                pageTemplate = GetPageTemplatePlugin.getBillTplType();
                break;
            case LOG_MODEL: //日志模板
                pageTemplate = GetPageTemplatePlugin.getLogModelTplType();
                break;
            case DYNAMIC_FORM: //动态表单
                pageTemplate = GetPageTemplatePlugin.getDynamicFormPCTplType();
                // Mobile is matched case-insensitively here but case-sensitively in entryRowClick.
                String pcOrMobile = getPageCache().get(PC_OR_MOBILE);
                if (BTN_MOBILE.equalsIgnoreCase(pcOrMobile)) {
                    pageTemplate = GetPageTemplatePlugin.getDynamicFormMobileTplType();
                }
                break;
            case CARD: //卡片
                pageTemplate = GetPageTemplatePlugin.getCardTplType();
                break;
            case REPORT: //报表
                pageTemplate = GetPageTemplatePlugin.getReportTplType();
                break;
            case PARAMETER: //参数
                pageTemplate = GetPageTemplatePlugin.getParameterTplType();
                break;
        }

        this.getModel().batchCreateNewEntryRow(ENTRY_ENTITY, pageTemplate.size());
        CardEntry cardEntry = this.getControl(ENTRY_ENTITY);
        Iterator<Map<String, Object>> iterator = pageTemplate.iterator();

        int i = 0;
        for (; iterator.hasNext(); i++){
            Map<String, Object> next = iterator.next();
            this.getModel().setValue(TYPE, next.get(TYPE), i);
            this.getModel().setValue(ID, next.get(ID), i);
            this.getModel().setValue(MODEL_TYPE, next.get("modelType"), i);
            this.getModel().setValue(KEY_BLANKPAGE_ID, next.get(BLANKPAGE_ID), i);
            // Each card row gets its own small-image URL through a custom property keyed by row
            // index i.
            cardEntry.setCustomProperties(ENTRY_ENTITY, i, toImageKey((String) next.get("vectorap")));
        }

        this.getModel().endInit();
        this.getView().updateView(ENTRY_ENTITY);

    }
    /**
     * Produces {"smallimageap": {"imageKey": domain + key}}; for example a key "/img/a.png"
     * becomes the domain context URL followed by "/img/a.png".
     */
    private Map<String, Object> toImageKey(String imageKey) {
        Map<String, Object> root = new HashMap<>();
        Map<String, Object> map = new HashMap<>();
        String domainUrl = UrlService.getDomainContextUrl();
        map.put("imageKey", domainUrl+imageKey);
        root.put("smallimageap", map);
        return root;
    }

    public void click(EventObject evt) {
        String key = ((Control)evt.getSource()).getKey();
        if (BTN_NEXT.equals(key)) {
            this.next();
        }
    }

    /**
     * Requires at least one selected row; the values are read from the model's current row, not
     * from selectRows. imageKey_cache is written only by entryRowClick, so it can still be unset
     * if no row was clicked.
     */
    private void next() {
        EntryGrid entryGrid = this.getControl(ENTRY_ENTITY);
        int[] selectRows = entryGrid.getSelectRows();
        if(selectRows.length ==0){
            this.getView().showTipNotification(ResManager.loadKDString("请先选择模板类型。", "ByPublicTemplateCreateLastPlugin_4", "bos-devportal-new-plugin"));
            return;
        }
        FormShowParameter parameter = this.getView().getFormShowParameter();
        String appId = (String)parameter.getCustomParam(APP);
        String funGroup = (String)parameter.getCustomParam(FUN_GROUP);
        String modelType = (String)this.getModel().getValue(MODEL_TYPE);
        String id = (String)this.getModel().getValue(ID);
        String type = (String)this.getModel().getValue(TYPE);

        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId(getNextFormId());
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setCustomParam(APP, appId);
        formShowParameter.setCustomParam(FUN_GROUP, funGroup);
        formShowParameter.setCustomParam(MODEL_TYPE, modelType);
        formShowParameter.setCustomParam(ID, id);
        formShowParameter.setCustomParam(TYPE, type);
        formShowParameter.setCustomParam(PC_OR_MOBILE, getPageCache().get(PC_OR_MOBILE));
        formShowParameter.setCustomParam("imageKey", getPageCache().get("imageKey_cache"));
        // Subclass hook that runs after the standard parameters are set, so it can add parameters
        // or overwrite them.
        setCustomParam(formShowParameter);
        formShowParameter.setCloseCallBack(new CloseCallBack(this,"next_closeCallBack"));
        this.getView().showForm(formShowParameter);
    }

    protected String getNextFormId() {
        return "bos_devpn_pubtplnext";
    }

    protected void setCustomParam(FormShowParameter fsp) {
    }

    /**
     * The lookup key is blankDescKey when id is blank or "blankPage", otherwise id. The blank
     * dynamic-form page gets a terminal suffix, for example "blankPageDynamicForm_mobile" on
     * mobile and "blankPageDynamicForm_pc" otherwise. Element 0 of the found list is the image key
     * and element 1 is the description; if no list is found, both become "".
     */
    @Override
    public void entryRowClick(RowClickEvent evt) {
        String id = (String)this.getModel().getValue(ID);
        // 获取空白页，BLANKPAGE_ID
        String blankPageId = (String) this.getModel().getValue(KEY_BLANKPAGE_ID);
        String blankDescKey = blankPageId;
        if(StringUtils.isNotBlank(blankPageId) && BLANKPAGE_DYNAMICFORM.equals(blankPageId)){
            if (BTN_MOBILE.equals(getPageCache().get(PC_OR_MOBILE))) {
                blankDescKey = blankDescKey + "_mobile";
            }else{
                blankDescKey = blankDescKey + "_pc";
            }
        }

        List<String> list = new ArrayList<>(2);
        String imageKeyAndDesc = getPageCache().get("imageKeyAndDesc");
        Map<String, List<String>> map =  SerializationUtils.fromJsonString(imageKeyAndDesc, Map.class);
        if(StringUtils.isBlank(id) || "blankPage".equals(id)){
            list = map.get(blankDescKey);
        }else{
            list = map.get(id);
        }

        String imageKey = list == null ? "" : list.get(0);
        // The chosen image key is cached so next() can forward the preview shown to the follow-up
        // form.
        getPageCache().put("imageKey_cache", imageKey);
        IImage image = this.getControl("imageap");
        image.setUrl(imageKey);

        String desc = list == null ? "" : list.get(1);
        this.getModel().setValue("textareafield",desc);
    }

    /**
     * The action id is not checked: null return data closes this form, a map is forwarded to the
     * parent before closing, and any other type is ignored.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        Object returnData = closedCallBackEvent.getReturnData();
        if(returnData == null){
            this.getView().close();
        } else if(returnData instanceof Map){
            this.getView().returnDataToParent(returnData);
            this.getView().close();
        }
    }
}
