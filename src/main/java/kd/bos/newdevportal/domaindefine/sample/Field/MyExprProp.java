/*
 * Text property type of the expression field, registered under its class name with no added
 * behaviour.
 */
package kd.bos.newdevportal.domaindefine.sample.Field;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.entity.property.TextProp;

@DataEntityTypeAttribute(name = "kd.bos.newdevportal.domaindefine.sample.Field.MyExprProp")
public class MyExprProp extends TextProp {
}
