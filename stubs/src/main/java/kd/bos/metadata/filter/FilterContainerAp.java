// Stand-in of the host platform: the filter container of a list.
package kd.bos.metadata.filter;

import kd.bos.form.control.Control;
import kd.bos.metadata.form.ControlAp;

public class FilterContainerAp extends ControlAp<Control> {
}
