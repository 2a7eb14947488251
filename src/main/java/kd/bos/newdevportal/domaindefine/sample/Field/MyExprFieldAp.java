/*
 * Layout element that renders the field as a custom control, adding its title from the element
 * name and schema info naming the client control to load.
 */
package kd.bos.newdevportal.domaindefine.sample.Field;

import java.util.Map;

import kd.bos.entity.CtlSchemaInfo;
import kd.bos.metadata.form.control.FieldAp;

public class MyExprFieldAp extends FieldAp {
    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> ctl = super.createControl();
        ctl.put("type", "customcontrol");
        String ctlSchema = "qhdfl_demo01";
        CtlSchemaInfo ctlSchemaInfo = new CtlSchemaInfo(ctlSchema, "demo",
                "kingdee", "bos");
        ctl.put("title", getName().toString());
        ctl.put("schemaInfo", ctlSchemaInfo);
        return ctl;
    }
}
