// Stand-in of the host platform: the fast search filter of a list.
package kd.bos.metadata.filter;

import kd.bos.form.control.Control;
import kd.bos.metadata.form.ControlAp;

public class FastSearchGridViewAp extends ControlAp<Control> {
}
