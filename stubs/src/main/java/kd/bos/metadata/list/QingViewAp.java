// Stand-in of the host platform: the light analysis view of a list.
package kd.bos.metadata.list;

import kd.bos.form.control.Control;
import kd.bos.metadata.form.ControlAp;

public class QingViewAp extends ControlAp<Control> {
}
