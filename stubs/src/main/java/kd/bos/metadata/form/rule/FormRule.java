// Stand-in of the host platform: a page (client) rule of a form layout.
package kd.bos.metadata.form.rule;

import kd.bos.metadata.entity.rule.BizRule;

public class FormRule extends BizRule {
}
