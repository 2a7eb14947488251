// Stand-in of the host platform: the common filter of a list.
package kd.bos.metadata.filter;

import kd.bos.form.control.Control;
import kd.bos.metadata.form.ControlAp;

public class FilterGridViewAp extends ControlAp<Control> {
}
