// Stand-in of the host platform: a service rule run by an operation.
package kd.bos.metadata.entity.operation;

import kd.bos.metadata.AbstractElement;

public class OpBizRuleElement extends AbstractElement {
}
