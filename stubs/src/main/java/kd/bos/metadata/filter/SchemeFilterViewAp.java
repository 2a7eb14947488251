// Stand-in of the host platform: the filter scheme view of a list.
package kd.bos.metadata.filter;

import kd.bos.form.control.Control;
import kd.bos.metadata.form.ControlAp;

public class SchemeFilterViewAp extends ControlAp<Control> {
}
